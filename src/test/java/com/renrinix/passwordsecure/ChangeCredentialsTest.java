/*
 * Robolectric tests for changing the master password, the unlock pattern and the security
 * questions on the credentials screen reached from the dashboard drawer. The screen has three
 * tabs: password (0), pattern (1) and questions (2). Pattern and question changes must be
 * confirmed by the current password, typed into a sheet tagged "SuccessBottomSheet" inside that
 * tab's page fragment. The same tag then holds the success or error text. Most tests check the
 * outcome by starting the app again and logging in, or by decoding the stored password.
 */
package com.renrinix.passwordsecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.hardware.biometrics.BiometricManager;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.renrinix.passwordsecure.interaction.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

import app.db.PasswordDatabaseHelper;
import app.model2.Base64Codec;
import app.storage.PasswordSettings;

/** Changing the master password, the unlock pattern and the security questions (drawer: credentials). */
@RunWith(RobolectricTestRunner.class)
public class ChangeCredentialsTest {
    /**
     * The new password each change test sets and then logs in with.
     */
    private static final String NEW_PASSWORD = "n3w-pass";

    /** Logs in and opens the credentials screen from the dashboard's drawer, as a user does. */
    private static DashboardActivity openChangeCredentials() {
        DashboardActivity activity = AppTestSupport.startLoggedIn().get();
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        // Fires the drawer's credentials item, then asserts the screen was reached before any test
        // step runs.
        drawer.getMenu().performIdentifierAction(R.id.item_credentials, 0);
        AppTestSupport.idle();
        assertEquals(R.id.changeCredentialsFragment, AppTestSupport.navController(activity).getCurrentDestination().getId());
        return activity;
    }

    private static void selectTab(DashboardActivity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(position).select();
        AppTestSupport.idle();
    }

    private static void type(DashboardActivity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Fills in the current, new and confirmation fields and presses change. The result shows up as
     * a toast or in the stored login.
     */
    private static void changePassword(DashboardActivity activity, String current, String pwd, String confirm) {
        type(activity, R.id.edtTxtCurrentPwd, current);
        type(activity, R.id.edtTxtPwd, pwd);
        type(activity, R.id.edtTxtConfirmPwd, confirm);
        activity.findViewById(R.id.btnChangePassword).performClick();
        AppTestSupport.idle();
    }

    /** Starts the app again and logs in on its login screen; returns where it ends up. */
    private static int loginWith(String password) {
        // start() launches the app without logging in. The returned destination is
        // dashboardFragment when the login succeeds and loginSignupFragment when it is refused.
        DashboardActivity activity = AppTestSupport.start().get();
        type(activity, R.id.editUsername, AppTestSupport.USER);
        type(activity, R.id.editPassword, password);
        activity.findViewById(R.id.btnSubmit).performClick();
        AppTestSupport.idle();
        return AppTestSupport.navController(activity).getCurrentDestination().getId();
    }

    private static String storedPassword() {
        // Reads the first login record queried with 1 and decodes its password with Base64Codec,
        // so tests can check the password is unchanged.
        return new Base64Codec().decode(new PasswordDatabaseHelper(
                androidx.test.core.app.ApplicationProvider.getApplicationContext()).getLogins(1).get(0).getPassword());
    }

    /** Draws a pattern (icons 0 to 8) and confirms it with the screen's button. */
    private static void drawPattern(DashboardActivity activity, int... icons) {
        // The same helper draws on both the credentials screen and the pattern login, since both
        // use patternLayout and btnUpdate.
        AppTestSupport.drawPattern(activity, R.id.patternLayout, icons);
        activity.findViewById(R.id.btnUpdate).performClick();
        AppTestSupport.idle();
    }

    /** The current-password sheet that a pattern or questions change asks for: types and confirms. */
    private static void confirmWithPassword(Fragment host, String password) {
        // assertNotNull makes the test fail here if the sheet never opened.
        DialogFragment sheet = (DialogFragment) host.getChildFragmentManager().findFragmentByTag("SuccessBottomSheet");
        assertNotNull(sheet);
        ((TextView) sheet.requireView().findViewById(R.id.passwordInput)).setText(password);
        sheet.requireView().findViewById(R.id.validateButton).performClick();
        AppTestSupport.idle();
    }

    private static Fragment page(DashboardActivity activity, int position) {
        Fragment credentials = AppTestSupport.currentFragment(activity);
        // Tab pages carry ViewPager2's "f" plus position tag inside the credentials fragment.
        return credentials.getChildFragmentManager().findFragmentByTag("f" + position);
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneNoLonger() {
        DashboardActivity activity = openChangeCredentials();
        changePassword(activity, AppTestSupport.PASSWORD, NEW_PASSWORD, NEW_PASSWORD);
        assertEquals(activity.getString(R.string.msg_pwd_updated), ShadowToast.getTextOfLatestToast());
        // The change button turns disabled after a successful change.
        assertFalse(activity.findViewById(R.id.btnChangePassword).isEnabled());

        assertEquals(R.id.dashboardFragment, loginWith(NEW_PASSWORD));
        // The old password now leaves the user on the login screen.
        assertEquals(R.id.loginSignupFragment, loginWith(AppTestSupport.PASSWORD));
    }

    @Test
    public void wrongCurrentPasswordChangesNothing() {
        DashboardActivity activity = openChangeCredentials();
        changePassword(activity, "not-it", NEW_PASSWORD, NEW_PASSWORD);
        // A wrong current password shows error_login9 and does not store the new password.
        assertEquals(activity.getString(R.string.error_login9), ShadowToast.getTextOfLatestToast());
        assertEquals(AppTestSupport.PASSWORD, storedPassword());
    }

    @Test
    public void emptyOrMismatchedNewPasswordIsRefused() {
        DashboardActivity activity = openChangeCredentials();
        // Three refusals, each with its own message: an empty new password gives error_login2, an
        // empty confirmation gives error_login4, and a mismatched confirmation gives error_login5.
        changePassword(activity, AppTestSupport.PASSWORD, "", "");
        assertEquals(activity.getString(R.string.error_login2), ShadowToast.getTextOfLatestToast());
        changePassword(activity, AppTestSupport.PASSWORD, NEW_PASSWORD, "");
        assertEquals(activity.getString(R.string.error_login4), ShadowToast.getTextOfLatestToast());
        changePassword(activity, AppTestSupport.PASSWORD, NEW_PASSWORD, "other");
        assertEquals(activity.getString(R.string.error_login5), ShadowToast.getTextOfLatestToast());
        // None of the three attempts changed the stored password.
        assertEquals(AppTestSupport.PASSWORD, storedPassword());
    }

    @Test
    public void failedFingerprintConfirmationChangesNothing() {
        DashboardActivity activity = openChangeCredentials();
        // The shadow sensor reports that it can authenticate, and the setting is switched on, so
        // changing the password goes through the fingerprint prompt.
        ShadowBiometricManager sensor = Shadow.extract(activity.getSystemService(BiometricManager.class));
        sensor.setCanAuthenticate(true);
        PasswordSettings.getInstance(activity).setFingerPrintEnabled(true);
        // With the setting on, the fingerprint prompt replaces the current password.
        changePassword(activity, "", NEW_PASSWORD, NEW_PASSWORD);
        // One failed scan followed by a cancel must leave the password stored as before and the
        // button still enabled.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        ShadowBiometricPrompt.cancelCurrentSession();
        AppTestSupport.idle();
        assertEquals(AppTestSupport.PASSWORD, storedPassword());
        assertTrue(activity.findViewById(R.id.btnChangePassword).isEnabled());
    }

    @Test
    public void tabsShowABadgeWhereNoPatternOrQuestionsAreSaved() {
        DashboardActivity activity = openChangeCredentials();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // The password tab has no badge. The pattern and questions tabs show one because the
        // seeded login has neither saved.
        assertEquals(null, tabs.getTabAt(0).getBadge());
        assertTrue(tabs.getTabAt(1).getBadge().isVisible());
        assertTrue(tabs.getTabAt(2).getBadge().isVisible());
    }

    @Test
    public void newPatternConfirmedByCurrentPasswordLogsIn() {
        DashboardActivity activity = openChangeCredentials();
        selectTab(activity, 1);
        // Drawn twice: once to enter the pattern and once to confirm it.
        drawPattern(activity, 0, 1, 2, 5);
        drawPattern(activity, 0, 1, 2, 5);
        confirmWithPassword(page(activity, 1), AppTestSupport.PASSWORD);
        // After the sheet accepts the password, the fragment under the same tag shows
        // text_pattern_updated.
        DialogFragment done = (DialogFragment) page(activity, 1).getChildFragmentManager().findFragmentByTag("SuccessBottomSheet");
        assertEquals(activity.getString(R.string.text_pattern_updated),
                ((TextView) done.requireView().findViewById(R.id.txtMessage)).getText().toString());

        activity = AppTestSupport.start().get();
        // On a fresh start, layoutPatternLogin switches the login screen to pattern input.
        activity.findViewById(R.id.layoutPatternLogin).performClick();
        AppTestSupport.idle();
        // Drawing the saved pattern must reach the dashboard.
        drawPattern(activity, 0, 1, 2, 5);
        assertEquals(R.id.dashboardFragment, AppTestSupport.navController(activity).getCurrentDestination().getId());
    }

    @Test
    public void wrongPasswordInTheConfirmationSheetSavesNoPattern() {
        DashboardActivity activity = openChangeCredentials();
        selectTab(activity, 1);
        drawPattern(activity, 0, 4, 8);
        drawPattern(activity, 0, 4, 8);
        // The sheet is kept before confirming, so its errorText can be read from the same instance
        // after the wrong password.
        DialogFragment sheet = (DialogFragment) page(activity, 1).getChildFragmentManager().findFragmentByTag("SuccessBottomSheet");
        confirmWithPassword(page(activity, 1), "not-it");
        assertEquals(activity.getString(R.string.error_login9),
                ((TextView) sheet.requireView().findViewById(R.id.errorText)).getText().toString());
        // Nothing is stored for logins queried with 2 when the confirmation fails.
        assertEquals(null, new PasswordDatabaseHelper(activity).getLogins(2));
    }

    @Test
    public void changedSecurityQuestionLogsIn() {
        DashboardActivity activity = openChangeCredentials();
        selectTab(activity, 2);
        ((Spinner) activity.findViewById(R.id.spinnerQues1)).setSelection(3);
        type(activity, R.id.edtTxtAns1, "rex");
        activity.findViewById(R.id.btnSubmit).performClick();
        AppTestSupport.idle();
        confirmWithPassword(page(activity, 2), AppTestSupport.PASSWORD);
        assertEquals(activity.getString(R.string.txt_ques_updated), ShadowToast.getTextOfLatestToast());

        activity = AppTestSupport.start().get();
        activity.findViewById(R.id.layoutQuesLogin).performClick();
        AppTestSupport.idle();
        assertEquals(3, ((Spinner) activity.findViewById(R.id.spinnerQues1)).getSelectedItemPosition());
        type(activity, R.id.edtTxtAns1, "rex");
        activity.findViewById(R.id.btnSubmit).performClick();
        AppTestSupport.idle();
        assertEquals(R.id.dashboardFragment, AppTestSupport.navController(activity).getCurrentDestination().getId());
    }
}
