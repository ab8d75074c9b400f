/*
 * Robolectric tests drive DashboardActivity through its navigation graph. A new user skips the
 * first-run screen, signs up, and then sets or skips a pattern and security questions. A returning
 * user logs in by password, pattern, answer or fingerprint. The helpers type into views, click and
 * then idle the main looper, and read the NavController's current destination, so every assertion
 * sees the screen after its posted work has run. Records are written to and read from
 * PasswordDatabaseHelper by type: 1 for the username and password, 2 for the pattern and 3 for
 * answers, as the assertions use them.
 */
package com.renrinix.passwordsecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.biometrics.BiometricManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.test.core.app.ApplicationProvider;

import com.renrinix.passwordsecure.interaction.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import app.db.PasswordDatabaseHelper;
import app.model2.Base64Codec;
import app.model2.CredentialRecord;
import app.storage.PasswordSettings;
import app.ui3.BiometricBottomSheet;
import app.ui3.MessageBottomSheet;

/** Sign-up, the pattern and questions steps, the four ways to log in, Back and the 5-minute lock. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /**
     * Built on the application context, so it sees the records the screens under test write, which
     * the stored-record assertions depend on.
     */
    private final PasswordDatabaseHelper DB = new PasswordDatabaseHelper(ApplicationProvider.getApplicationContext());

    /**
     * Identifies the current screen by the NavController's destination id, which the assertions
     * compare with the graph's R.id values.
     */
    private static int destination(DashboardActivity activity) {
        return AppTestSupport.navController(activity).getCurrentDestination().getId();
    }

    private static void type(DashboardActivity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Idles after the click so that navigation, snackbars and toasts posted by the handler are in
     * place before the caller asserts.
     */
    private static void click(DashboardActivity activity, int id) {
        activity.findViewById(id).performClick();
        AppTestSupport.idle();
    }

    /**
     * Searches every visible text from the decor view down, so it finds snackbar and sheet
     * messages as well as the current fragment's views.
     */
    private static boolean shows(DashboardActivity activity, int stringId) {
        return AppTestSupport.visibleTexts(activity.getWindow().getDecorView()).contains(activity.getString(stringId));
    }

    /** A new user: past the first-run splash to the sign-up screen, then signs up with the given fields. */
    private static DashboardActivity signUp(String user, String pwd, String confirm) {
        DashboardActivity activity = AppTestSupport.start().get();
        click(activity, R.id.textViewSkip);
        type(activity, R.id.editUsername, user);
        type(activity, R.id.editPassword, pwd);
        type(activity, R.id.editConfirmPassword, confirm);
        // Submit runs the sign-up checks, and callers assert whether it moved on or showed an
        // error.
        click(activity, R.id.btnSubmit);
        return activity;
    }

    /** Draws over the pattern icons (1-based, as on the grid) with the screen's own touch handler. */
    private static void draw(DashboardActivity activity, int... icons) {
        View layout = activity.findViewById(R.id.patternLayout);
        for (int i = 0; i < icons.length; i++) {
            // Icons are looked up by the resource name patternIcon plus the 1-based number, so
            // draw(activity, 1, 2, 3) touches patternIcon1 through patternIcon3.
            View icon = layout.findViewById(activity.getResources().getIdentifier(
                    "patternIcon" + icons[i], "id", activity.getPackageName()));
            // Each touch lands at the icon's centre, taken from its getX and getY plus half its
            // width and height.
            float x = icon.getX() + icon.getWidth() / 2f, y = icon.getY() + icon.getHeight() / 2f;
            // The first icon opens the gesture with ACTION_DOWN and every later one continues it
            // with ACTION_MOVE, so the layout's handler gets one unbroken stroke.
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            // ACTION_UP is sent at the last icon's centre to end the stroke before the submit.
            if (i == icons.length - 1) layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        }
        // btnUpdate submits the stroke; sign-up needs two submits, an entry and a matching
        // confirmation, as the pattern tests show.
        click(activity, R.id.btnUpdate);
    }

    private void saveLogin(int id, String subId, String key, String value) {
        // Writes a record of the given type straight into the database, encoding only the value,
        // so a pattern or an answer exists before the app starts.
        DB.insertLogin(new CredentialRecord(id, subId, key, new Base64Codec().encode(value)));
    }

    /** Robolectric's biometric manager reports an enrolled sensor unless told otherwise. */
    private static void sensor(boolean present) {
        // Shadow.extract reaches Robolectric's shadow of the platform BiometricManager, so the
        // test can set what canAuthenticate reports.
        ShadowBiometricManager sensor = Shadow.extract(ApplicationProvider.getApplicationContext().getSystemService(BiometricManager.class));
        sensor.setCanAuthenticate(present);
    }

    // Issue 3, job 1
    @Test
    public void signUpStoresTheLoginAndOpensThePatternStep() {
        DashboardActivity activity = signUp("bob", "pw-123", "pw-123");
        // A successful sign-up goes straight to the pattern step.
        assertEquals(R.id.loginPatternFragment, destination(activity));
        // Type 1 holds the sign-up record, and its encoded username and password decode back to
        // the typed text.
        CredentialRecord login = DB.getLogins(1).get(0);
        assertEquals("bob", new Base64Codec().decode(login.getUsername()));
        assertEquals("pw-123", new Base64Codec().decode(login.getPassword()));
    }

    @Test
    public void signUpChecksEmptyFieldsAndMismatch() {
        // An empty username with matching passwords must raise error_login1.
        DashboardActivity activity = signUp("", "pw-123", "pw-123");
        assertTrue(shows(activity, R.string.error_login1));
        click(activity, com.google.android.material.R.id.snackbar_action); // OK on the message, then the next try
        type(activity, R.id.editUsername, "bob");
        // The username is now filled but the confirmation differs, so error_login5 shows and the
        // sign-up screen stays.
        type(activity, R.id.editConfirmPassword, "pw-999");
        click(activity, R.id.btnSubmit);
        assertTrue(shows(activity, R.string.error_login5));
        assertEquals(R.id.loginSignupFragment, destination(activity));
        // getLogins returns null rather than an empty list when no type-1 record exists.
        assertNull(DB.getLogins(1));
    }

    @Test
    public void doneOnTheConfirmFieldMakesTheButtonsChecks() {
        DashboardActivity activity = AppTestSupport.start().get();
        click(activity, R.id.textViewSkip);
        type(activity, R.id.editPassword, "pw-123");
        type(activity, R.id.editConfirmPassword, "pw-123");
        ((TextView) activity.findViewById(R.id.editConfirmPassword)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        AppTestSupport.idle();
        assertTrue(shows(activity, R.string.error_login1));
        assertNull(DB.getLogins(1));
    }

    // Issue 3, job 2
    @Test
    public void rightPasswordOpensTheDashboardAWrongOneShowsTheError() {
        // Plants the login that AppTestSupport.USER and PASSWORD match, so the start screen offers
        // login instead of sign-up.
        AppTestSupport.saveLogin();
        DashboardActivity activity = AppTestSupport.start().get();
        type(activity, R.id.editUsername, AppTestSupport.USER);
        type(activity, R.id.editPassword, "wrong");
        click(activity, R.id.btnSubmit);
        assertEquals(R.id.loginSignupFragment, destination(activity));
        // The wrong password keeps the login screen, and the error is checked as a literal string
        // rather than a resource.
        assertTrue(AppTestSupport.visibleTexts(activity.getWindow().getDecorView()).contains("Invalid Credentials!"));

        type(activity, R.id.editPassword, AppTestSupport.PASSWORD);
        click(activity, R.id.btnSubmit);
        assertEquals(R.id.dashboardFragment, destination(activity));
    }

    // Issue 3, job 4: Back on the login screen
    @Test
    public void backOnTheLoginScreenClosesTheApp() {
        AppTestSupport.saveLogin();
        DashboardActivity activity = AppTestSupport.start().get();
        // Back goes through the dispatcher so the callback registered by the screen handles it,
        // and finishing the activity is the expected result.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // Issue 3, job 4: the 5-minute lock
    @Test
    public void comingBackAfterFiveMinutesGoesToTheLoginScreen() throws Exception {
        ActivityController<DashboardActivity> controller = AppTestSupport.startLoggedIn();
        DashboardActivity activity = controller.get();
        // A quick pause and resume must stay on the dashboard; this is the baseline before the
        // clock is wound back.
        controller.pause().resume();
        AppTestSupport.idle();
        assertEquals(R.id.dashboardFragment, destination(activity));

        controller.pause();
        // lastActiveTime is private, so reflection moves it back between pause and resume:
        // 5*60*1000 + 1000 = 301000 ms, one second past five minutes.
        Field stamp = DashboardActivity.class.getDeclaredField("lastActiveTime");
        stamp.setAccessible(true);
        stamp.setLong(activity, stamp.getLong(activity) - 5 * 60 * 1000 - 1000);
        controller.resume();
        AppTestSupport.idle();
        assertEquals(R.id.loginSignupFragment, destination(activity));
    }

    // Issue 4, job 1
    @Test
    public void patternDrawnTwiceIsSavedThenTheQuestionsStep() {
        DashboardActivity activity = signUp("bob", "pw-123", "pw-123");
        // The same 1-based path 1, 2, 3, 6 is drawn twice, once as the entry and once as the
        // confirmation.
        draw(activity, 1, 2, 3, 6);
        draw(activity, 1, 2, 3, 6);
        // The pattern is stored as 0-based indexes each followed by #, so icons 1, 2, 3, 6 become
        // 0#1#2#5#.
        assertEquals("0#1#2#5#", new Base64Codec().decode(DB.getLogins(2).get(0).getPassword()));
        assertEquals(R.id.loginSecurityQuesFragment, destination(activity));
    }

    @Test
    public void patternConfirmMismatchShowsTheErrorAndSavesNothing() {
        DashboardActivity activity = signUp("bob", "pw-123", "pw-123");
        // Two different paths make the confirmation fail, so error_login7 appears as a toast and
        // no type-2 record is written.
        draw(activity, 1, 2, 3);
        draw(activity, 1, 5, 9);
        assertEquals(activity.getString(R.string.error_login7), ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.loginPatternFragment, destination(activity));
        assertEquals(0, DB.countLogins(2));
    }

    // Issue 4, jobs 1 and 3: skip the pattern, set one question
    @Test
    public void skippedPatternThenAnAnswerIsSavedAndTheDashboardOpens() {
        DashboardActivity activity = signUp("bob", "pw-123", "pw-123");
        // Cancel on the pattern step skips it and moves on to the questions step.
        click(activity, R.id.btnCancel);
        assertEquals(R.id.loginSecurityQuesFragment, destination(activity));
        ((Spinner) activity.findViewById(R.id.spinnerQues1)).setSelection(2);
        type(activity, R.id.edtTxtAns1, "Paris");
        click(activity, R.id.btnSubmit);
        assertEquals(R.id.dashboardFragment, destination(activity));
        CredentialRecord answer = DB.getLogins(3).get(0);
        assertEquals("2", answer.getRecordKey());
        assertEquals("Paris", new Base64Codec().decode(answer.getRecordValue()));
    }

    @Test
    public void skippedQuestionsOpenTheDashboard() {
        DashboardActivity activity = signUp("bob", "pw-123", "pw-123");
        click(activity, R.id.btnCancel);
        // Skipping the questions as well still reaches the dashboard, with no type-3 record.
        click(activity, R.id.btnSkip);
        assertEquals(R.id.dashboardFragment, destination(activity));
        assertEquals(0, DB.countLogins(3));
    }

    // Issue 4, job 2
    @Test
    public void savedPatternLogsInAWrongOneShowsTheError() {
        AppTestSupport.saveLogin();
        // 0#4#8# is the stored form of icons 1, 5 and 9, so draw(1, 5, 9) below matches and
        // draw(1, 2, 3) does not.
        saveLogin(2, "2a", "Pattern", "0#4#8#");
        DashboardActivity activity = AppTestSupport.start().get();
        // The pattern option on the login screen opens the pattern step in login mode, where one
        // draw is checked at once.
        click(activity, R.id.layoutPatternLogin);
        assertEquals(R.id.loginPatternFragment, destination(activity));
        draw(activity, 1, 2, 3);
        assertEquals(activity.getString(R.string.error_login8), ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.loginPatternFragment, destination(activity));
        draw(activity, 1, 5, 9);
        assertEquals(R.id.dashboardFragment, destination(activity));
    }

    // Issue 4, job 4
    @Test
    public void savedQuestionsLogInAWrongAnswerShowsTheError() {
        AppTestSupport.saveLogin();
        // Key "2" makes the questions step preselect spinner position 2 and lock it; only one
        // answer is saved, so the second question card is hidden.
        saveLogin(3, "3a", "2", "Paris");
        DashboardActivity activity = AppTestSupport.start().get();
        click(activity, R.id.layoutQuesLogin);
        assertEquals(R.id.loginSecurityQuesFragment, destination(activity));
        Spinner question = activity.findViewById(R.id.spinnerQues1);
        assertEquals(2, question.getSelectedItemPosition());
        assertFalse(question.isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.cardQues2).getVisibility());

        type(activity, R.id.edtTxtAns1, "Rome");
        click(activity, R.id.btnSubmit);
        // A wrong answer gives a literal error toast and stays on the step, and the right answer
        // then opens the dashboard.
        assertEquals("Invalid Credentials!", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.loginSecurityQuesFragment, destination(activity));
        type(activity, R.id.edtTxtAns1, "Paris");
        click(activity, R.id.btnSubmit);
        assertEquals(R.id.dashboardFragment, destination(activity));
    }

    // Issue 4, job 5
    @Test
    public void fingerprintAcceptedByThePromptOpensTheDashboard() {
        sensor(true);
        AppTestSupport.saveLogin();
        // Settings are reset first, so the start reads default settings with only fingerprint
        // login turned on.
        AppTestSupport.resetSettings();
        PasswordSettings.getInstance(ApplicationProvider.getApplicationContext()).setFingerPrintEnabled(true);
        DashboardActivity activity = AppTestSupport.start().get();
        click(activity, R.id.layoutBioLogin);
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        // The shadow prompt reports success to the prompt's callback, which has to navigate to the
        // dashboard.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        AppTestSupport.idle();
        assertEquals(R.id.dashboardFragment, destination(activity));
    }

    @Test
    public void fingerprintNotEnabledShowsTheMessageSheet() {
        sensor(true);
        AppTestSupport.saveLogin();
        DashboardActivity activity = AppTestSupport.start().get();
        // The row is enabled because a sensor exists, but with fingerprint login left off a click
        // shows a message sheet instead of a prompt.
        assertTrue(activity.findViewById(R.id.layoutBioLogin).isEnabled());
        click(activity, R.id.layoutBioLogin);
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        // The most recently added fragment in the activity's manager is taken as the sheet.
        Fragment sheet = activity.getSupportFragmentManager().getFragments().get(activity.getSupportFragmentManager().getFragments().size() - 1);
        assertTrue(sheet instanceof MessageBottomSheet);
        assertEquals(activity.getString(R.string.text_enable_biometric_first),
                ((TextView) sheet.requireView().findViewById(R.id.txtMessage)).getText().toString());
    }

    @Test
    public void withoutASensorTheFingerprintOptionIsDimmed() {
        // With no sensor reported, the row is disabled and drawn at alpha 0.4.
        sensor(false);
        AppTestSupport.saveLogin();
        DashboardActivity activity = AppTestSupport.start().get();
        View row = activity.findViewById(R.id.layoutBioLogin);
        assertFalse(row.isEnabled());
        assertEquals(0.4f, row.getAlpha(), 0.001f);
    }

    // Issue 4, job 6: the sheet as the dashboard shows it on a first visit
    @Test
    public void fingerprintSheetTurnsTheLoginOptionOnAndIsNotShownAgain() {
        sensor(true);
        // startLoggedIn lands on the dashboard, which on a first visit with a sensor adds
        // BiometricBottomSheet to its child fragment manager.
        DashboardActivity activity = AppTestSupport.startLoggedIn().get();
        FragmentManager dashboard = AppTestSupport.currentFragment(activity).getChildFragmentManager();
        DialogFragment sheet = null;
        for (Fragment f : dashboard.getFragments()) if (f instanceof BiometricBottomSheet) sheet = (DialogFragment) f;
        assertNotNull(sheet);
        TextView button = sheet.requireView().findViewById(R.id.btnBiometric);
        assertEquals(activity.getString(R.string.text_enable), button.getText().toString());
        // Enable sets both the enabled flag and the asked flag.
        button.performClick();
        AppTestSupport.idle();
        PasswordSettings settings = PasswordSettings.getInstance(activity);
        assertTrue(settings.isFingerPrintEnabled());
        assertTrue(settings.isFingerprintAsked());

        // Navigating straight to the login screen shows that the saved flag now lets the prompt
        // open.
        AppTestSupport.navController(activity).navigate(R.id.loginSignupFragment);
        AppTestSupport.idle();
        click(activity, R.id.layoutBioLogin);
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        AppTestSupport.idle();
        assertEquals(R.id.dashboardFragment, destination(activity));
        // With the asked flag set, the dashboard does not add the sheet again.
        for (Fragment f : AppTestSupport.currentFragment(activity).getChildFragmentManager().getFragments())
            assertFalse(f instanceof BiometricBottomSheet);
    }

    @Test
    public void dontAskAgainBlocksTheFingerprintPrompt() {
        DashboardActivity activity = AppTestSupport.startLoggedIn().get();
        // The sheet is shown on the activity's own manager, so this test does not depend on the
        // dashboard deciding to show it.
        BiometricBottomSheet sheet = new BiometricBottomSheet();
        sheet.show(activity.getSupportFragmentManager(), null);
        AppTestSupport.idle();
        // Ticking the checkbox records a denial and leaves fingerprint login off.
        sheet.requireView().findViewById(R.id.chkBiometric).performClick();
        AppTestSupport.idle();
        PasswordSettings settings = PasswordSettings.getInstance(activity);
        assertTrue(settings.isFingerprintDenied());
        assertFalse(settings.isFingerPrintEnabled());
    }
}
