/*
 * Drives the newer dashboard's navigation drawer under Robolectric, and every test begins with a
 * DashboardActivity already logged in through AppTestSupport.startLoggedIn. A test picks a drawer
 * item with open, which fires the item's menu action and then idles the main looper so that
 * fragment transactions and posted work finish before any assertion runs. After that, screen reads
 * the fragment now shown, and started pops the intents the activity launched, one at a time. A
 * test may restart the app mid-way, which replaces both the controller and activity fields. The
 * After hook puts the process-wide night mode back to light so a dark choice cannot leak into
 * later tests.
 */
package com.renrinix.passwordsecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.renrinix.passwordsecure.fragments.DashboardFragment;
import com.renrinix.passwordsecure.interaction.DashboardActivity;
import com.valnetra.lib.commonlibrary.fragments.LibAboutUsFragment;
import com.valnetra.lib.commonlibrary.fragments.LibFeedbackFragment;
import com.valnetra.lib.commonlibrary.fragments.LibHelpFeaturesFragment;
import com.valnetra.lib.commonlibrary.fragments.LibOurAppsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGradientDrawable;
import org.robolectric.shadows.ShadowDialog;

import app.db.PasswordDatabaseHelper;
import app.model2.Base64Codec;
import app.model2.CredentialRecord;
import app.storage.PasswordSettings;
import app.ui3.ThemeSelectionSheet;


/** The newer dashboard's drawer: each item as a user opens it after logging in. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Kept alongside the activity so tests can drive lifecycle steps such as pause, resume and
     * destroy, and swap in a fresh controller when the app is restarted.
     */
    private ActivityController<DashboardActivity> controller;
    private DashboardActivity activity;

    @Before
    public void logIn() {
        controller = AppTestSupport.startLoggedIn();
        activity = controller.get();
    }

    @After
    public void lightAgain() {
        // AppCompatDelegate's default night mode is static and outlives a single test in the same
        // JVM, so it is reset after every test whatever that test chose.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    private PasswordSettings settings() {
        // Looked up on each call rather than cached, because the activity field is replaced when a
        // test restarts the app.
        return PasswordSettings.getInstance(activity);
    }

    private void open(int itemId) {
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        // Runs the item's selection handler as a tap would, without a real touch; the idle call
        // that follows lets the resulting fragment change or intent start complete.
        drawer.getMenu().performIdentifierAction(itemId, 0);
        AppTestSupport.idle();
    }

    private Fragment screen() {
        return AppTestSupport.currentFragment(activity);
    }

    private Intent started() {
        // Robolectric removes the intent it returns, so successive calls yield intents in the
        // order they were started, and a call with none pending returns null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The toolbar's up arrow, as ViewHelper.setupToolbar sets it. */
    private void tapUp() {
        // The toolbar is searched inside the current fragment's own view, so this only works while
        // the shown fragment has a toolbar with that id.
        Toolbar toolbar = screen().requireView().findViewById(R.id.toolbar);
        // The navigation (up) button is added to the Toolbar as an ImageButton child; every
        // ImageButton child is clicked, which hits only the up arrow when it is the sole one.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        AppTestSupport.idle();
    }

    private ThemeSelectionSheet themeSheet() {
        // The sheet is a child fragment of the screen, not of the activity; a missing sheet fails
        // the test at once instead of causing a null dereference later.
        for (Fragment f : screen().getChildFragmentManager().getFragments())
            if (f instanceof ThemeSelectionSheet) return (ThemeSelectionSheet) f;
        throw new AssertionError("no theme sheet");
    }

    @Test
    public void darkThemePickedInTheSheetIsSavedAndAppliedAgainOnTheNextStart() {
        open(R.id.item_themes);
        ThemeSelectionSheet sheet = themeSheet();
        sheet.requireView().findViewById(R.id.darkThemeOption).performClick();
        sheet.requireView().findViewById(R.id.applyThemeButton).performClick();
        AppTestSupport.idle();
        // Applying the dark option switches the global night mode right away and stores light as
        // false; visiting the item also clears its theme marker.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertFalse(settings().isLightTheme());
        assertFalse(settings().isThemeMarker());

        // The activity is torn down fully, and night mode is then set to follow the system, so the
        // MODE_NIGHT_YES seen after the restart can only come from the saved setting.
        controller.pause().stop().destroy();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        controller = AppTestSupport.startLoggedIn();
        activity = controller.get();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // The sheet starts from the saved choice: applying it unchanged keeps the dark theme.
        open(R.id.item_themes);
        // Apply is pressed without touching an option, so the result depends only on which option
        // the sheet preselected from storage.
        themeSheet().requireView().findViewById(R.id.applyThemeButton).performClick();
        AppTestSupport.idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void helpAndFeaturesScreenOpensItsWebPagesAndReturnsToTheDashboard() {
        open(R.id.item_help_features);
        assertTrue(screen() instanceof LibHelpFeaturesFragment);
        View view = screen().requireView();
        view.findViewById(R.id.featuresLayout).performClick();
        // Each row starts its own view intent; because started pops them, each assertion sees only
        // the intent from the click just before it.
        assertEquals("http://www.examplestudio.example/passwordsecure.html#features9-3n", started().getDataString());
        view.findViewById(R.id.helpLayout).performClick();
        assertEquals("http://www.examplestudio.example/help_pws_v4.html", started().getDataString());
        view.findViewById(R.id.websiteLayout).performClick();
        assertEquals("http://www.examplestudio.example/", started().getDataString());

        // Opening this screen from the drawer has already cleared its help marker.
        assertFalse(settings().isHelpMarker());

        // The up arrow must pop the help screen and bring back the dashboard fragment, not leave a
        // blank container.
        tapUp();
        assertTrue(screen() instanceof DashboardFragment);
    }

    @Test
    public void webHelpAndWebsiteItemsOpenTheBrowser() {
        // These two items launch a browser intent directly and show no fragment, but they still
        // clear their markers.
        open(R.id.item_help);
        Intent help = started();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://www.vaultapps.example/help_pws_v4.html", help.getDataString());
        open(R.id.item_website);
        assertEquals("http://www.vaultapps.example/", started().getDataString());
        assertFalse(settings().isHelpMarker());
        assertFalse(settings().isWebsiteMarker());
    }

    @Test
    public void feedbackSendsAnEmailWhoseSubjectIsTheChosenSubject() {
        open(R.id.item_feedback);
        assertTrue(screen() instanceof LibFeedbackFragment);
        assertFalse(settings().isFeedbackMarker());
        View view = screen().requireView();
        assertEquals(activity.getString(R.string.feedback_text_pwd_sec),
                ((TextView) view.findViewById(R.id.feedbackText)).getText().toString());
        ((Spinner) view.findViewById(R.id.subjectSpinner)).setSelection(1);
        view.findViewById(R.id.sendButton).performClick();

        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent goes out wrapped in a chooser, so the real email intent is read from the
        // chooser's EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(activity.getString(R.string.supportEmail), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(activity.getResources().getStringArray(R.array.feedback_subjects)[1] + " "
                + activity.getString(R.string.about_pwd_sec_mail_subject2), email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aboutUsShowsTheVersionOpensItsLinksAndBackReturnsToTheDashboard() {
        open(R.id.item_about_us);
        assertTrue(screen() instanceof LibAboutUsFragment);
        View view = screen().requireView();
        // The version line is the about_version label, one space, and the version name that this
        // screen reports.
        assertEquals(activity.getString(R.string.about_version) + " 5.0.10",
                ((TextView) view.findViewById(R.id.appVersionText)).getText().toString());
        view.findViewById(R.id.websiteLink).performClick();
        assertEquals("http://www.examplestudio.example/", started().getDataString());
        view.findViewById(R.id.privacyPolicyLink).performClick();
        assertTrue(started().getDataString().contains("privacy_policy_pwd_sec.html"));
        view.findViewById(R.id.emailLink).performClick();
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());

        // Back is sent through the dispatcher, as the system back gesture would send it, so any
        // Back callback a screen registered is exercised.
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppTestSupport.idle();
        assertTrue(screen() instanceof DashboardFragment);
    }

    @Test
    public void ourAppsListsTheAppsAndTheDetailsDialogOpensTheStoreAndShares() {
        open(R.id.item_more_apps);
        assertTrue(screen() instanceof LibOurAppsFragment);
        assertFalse(settings().isOurAppsMarker());
        GridView grid = screen().requireView().findViewById(R.id.appsGrid);
        // The grid lists eight apps; the click at position 4 (id 4, with no row view) opens that
        // app's details dialog.
        assertEquals(8, grid.getAdapter().getCount());
        grid.performItemClick(null, 4, 4);

        // getLatestDialog returns the dialog shown most recently, which is the details dialog
        // opened by the item click.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.pwdSecureAppName),
                ((TextView) dialog.findViewById(R.id.textViewAppTitle)).getText().toString());
        dialog.findViewById(R.id.buttonOpen).performClick();
        assertEquals("market://details?id=com.example.passwordsecure.interaction&hl=en", started().getDataString());
        dialog.findViewById(R.id.buttonShare).performClick();
        // Sharing is launched as a chooser too, so the send intent is the chooser's EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://bit.ly/31D2ng5"));
    }

    @Test
    public void shareSendsThePosterWithTheLinkAndRateOpensTheStore() {
        open(R.id.item_share_app);
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the share string, a newline, and then the link.
        assertEquals(activity.getString(R.string.share_pwd_secure_app) + "\nhttp://bit.ly/31D2ng5",
                share.getStringExtra(Intent.EXTRA_TEXT));
        Uri poster = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The poster goes out as a content uri from the app's FileProvider authority, not as a raw
        // file path.
        assertEquals("com.example.passwordsecure.interaction.fileprovider", poster.getAuthority());

        open(R.id.item_rate_us);
        // The rate link is built from the running package name, so it follows whatever application
        // id the build uses.
        assertEquals("market://details?id=" + activity.getPackageName(), started().getDataString());
    }

    /**
     * Each drawer item carries an action view used as its "new" dot; this returns that view's
     * visibility, VISIBLE or GONE.
     */
    private int dot(int itemId) {
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        return drawer.getMenu().findItem(itemId).getActionView().getVisibility();
    }

    @Test
    public void aNewDotShowsUntilItsItemIsVisited() {
        int[] items = {R.id.item_themes, R.id.item_help_features, R.id.item_help, R.id.item_website,
                R.id.item_feedback, R.id.item_share_app, R.id.item_rate_us, R.id.item_more_apps, R.id.item_about_us};
        // On a fresh login all nine items still show their dot.
        for (int item : items) assertEquals(View.VISIBLE, dot(item));

        open(R.id.item_about_us);
        tapUp();
        open(R.id.item_rate_us);
        open(R.id.item_share_app);
        // The dots are checked only after a pause and resume, so the assertions cover what the
        // drawer shows when the activity comes back to the front.
        controller.pause().resume();
        AppTestSupport.idle();
        assertEquals(View.GONE, dot(R.id.item_about_us));
        assertEquals(View.GONE, dot(R.id.item_rate_us));
        assertEquals(View.GONE, dot(R.id.item_share_app));
        // Items never opened keep their dot, so visiting one item clears only its own marker.
        assertEquals(View.VISIBLE, dot(R.id.item_feedback));
        assertEquals(View.VISIBLE, dot(R.id.item_themes));
    }

    // Issue 24: a drawer screen leaves no Back handler behind once it is left
    @Test
    public void backOnThePatternLoginAfterAboutUsAndLoggingOutReturnsToTheLoginScreen() {
        // A pattern credential is stored with its value Base64-encoded, so that after logout the
        // app has a pattern login to show.
        new PasswordDatabaseHelper(activity).insertLogin(new CredentialRecord(2, "2a", "Pattern", new Base64Codec().encode("0#4#8#")));
        open(R.id.item_about_us);
        tapUp();
        // The helper's result is compared with the login/signup fragment id, so Back from the
        // pattern login must land on that screen and not reopen About Us.
        assertEquals(R.id.loginSignupFragment, AppTestSupport.backOutThroughThePatternLogin(activity));
    }

    // Issue 24: with the dark theme stored, the sheet marks the dark option and not the light one
    @Test
    public void themeSheetMarksTheStoredDarkTheme() {
        // The dark choice is written before the sheet opens, so the sheet must read it from
        // storage.
        settings().setLightTheme(false);
        open(R.id.item_themes);
        View sheet = themeSheet().requireView();
        // The selected option is outlined in the app theme colour and the other option in the hint
        // colour.
        assertEquals(ContextCompat.getColor(activity, R.color.app_theme_color), strokeColor(sheet, R.id.darkThemeLayout));
        assertEquals(ContextCompat.getColor(activity, R.color.hint_color), strokeColor(sheet, R.id.lightThemeLayout));
    }

    private static int strokeColor(View sheet, int layoutId) {
        // The background must be a GradientDrawable, or this cast fails; Robolectric's shadow
        // records the stroke colour that was set on it so it can be read back.
        return ((ShadowGradientDrawable) Shadow.extract(sheet.findViewById(layoutId).getBackground())).getStrokeColor();
    }
}
