/*
 * Drives the Activity-based login flow under Robolectric: sign-up and password login on one
 * screen, the feature tour, the pattern step, the security-question step and the fingerprint
 * screen. Each test builds a screen through open, then steers it with typed text, presses and
 * drawn patterns. Navigation is checked by taking the next started intent from the activity's
 * shadow and resolving its component to a class. Stored results are read back through a database
 * helper built fresh before each test. Several tests chain instances: one instance sets a pattern
 * or answers, and a second instance opened afterwards checks them as a login.
 */
package com.renrinix.passwordsecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.renrinix.passwordsecure.interaction.DashboardActivityNew;
import com.renrinix.passwordsecure.interaction.LaunchActivity;
import com.renrinix.passwordsecure.interaction.LoginActivity;
import com.renrinix.passwordsecure.interaction.LoginFingerPrintActivity;
import com.renrinix.passwordsecure.interaction.LoginPatternActivity;
import com.renrinix.passwordsecure.interaction.LoginSecQuesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.db.PasswordDatabaseHelper;
import app.model2.Base64Codec;

/** The older, Activity-based login screens, each started by its intent. */
@RunWith(RobolectricTestRunner.class)
public class OldLoginScreensTest {
    /**
     * Built again before every test and only read from here, to see what the screens stored.
     */
    private PasswordDatabaseHelper database;

    @Before
    public void fresh() {
        // Runs before each test so that settings left by an earlier test cannot change which
        // branch a screen takes.
        AppTestSupport.resetSettings();
        database = new PasswordDatabaseHelper(ApplicationProvider.getApplicationContext());
    }

    /**
     * setup() runs the lifecycle through resume, and the idle afterwards drains work posted during
     * it. A redirect started while the screen opens, such as the tour started by the sign-up
     * screen, is therefore already recorded when the test looks.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        AppTestSupport.idle();
        return activity;
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so each call sees the following
     * start.
     */
    private static Class<?> nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Gives null both when nothing was started and when the intent names no component. An
        // implicit intent therefore reads as null here instead of reaching classOf.
        return next == null ? null : next.getComponent() == null ? null : classOf(next);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            // Class.forName turns the component's class name into a Class, so assertEquals can
            // compare it with the expected screen class. An unknown name fails the test through
            // the AssertionError below.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Idles first so a message raised by the previous press is already in the view tree. The match
     * is on a whole visible text, not a substring.
     */
    private static boolean shows(Activity activity, String text) {
        AppTestSupport.idle();
        return AppTestSupport.visibleTexts(activity.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void signUpStartsTheTourFirstThenSavesTheLoginAndGoesOnToThePattern() {
        LoginActivity activity = open(LoginActivity.class);
        // With no login stored, opening the screen starts the tour at once. Consuming that intent
        // here means the later check sees only the pattern screen.
        assertEquals(LaunchActivity.class, nextScreen(activity));

        type(activity, R.id.editTextUName, "bob");
        type(activity, R.id.editTextPwd, "pw1");
        type(activity, R.id.editTextCnfrmPwd, "pw2");
        AppTestSupport.press(activity.findViewById(R.id.buttonLogin));
        assertTrue(shows(activity, "Password and confirm password mismatched!"));
        // A mismatch must store nothing: getLoginIds returns null while no login row exists.
        assertNull(database.getLoginIds());

        type(activity, R.id.editTextCnfrmPwd, "pw1");
        AppTestSupport.press(activity.findViewById(R.id.buttonLogin));
        assertEquals(LoginPatternActivity.class, nextScreen(activity));
        // The username is stored Base64-encoded, so the first row from getLogins(1) must decode
        // back to the typed name.
        assertEquals("bob", new Base64Codec().decode(database.getLogins(1).get(0).getUsername()));
    }

    @Test
    public void signUpChecksItsFields() {
        LoginActivity activity = open(LoginActivity.class);
        AppTestSupport.press(activity.findViewById(R.id.buttonLogin));
        assertTrue(shows(activity, "Username field cannot be empty!"));
        // Dismisses the message through its snackbar action, so the next message found is the one
        // from the second press.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick(); // OK on the message
        AppTestSupport.idle();
        type(activity, R.id.editTextUName, "bob");
        type(activity, R.id.editTextPwd, "pw1");
        AppTestSupport.press(activity.findViewById(R.id.buttonLogin));
        assertTrue(shows(activity, "Confirm password field cannot be empty!"));
    }

    @Test
    public void loginWithTheRightPasswordOpensTheOlderDashboardAndAWrongOneDoesNot() {
        // With a login stored beforehand, the same screen checks credentials instead of signing
        // up.
        AppTestSupport.saveLogin();
        LoginActivity activity = open(LoginActivity.class);
        type(activity, R.id.editTextUName, AppTestSupport.USER);
        type(activity, R.id.editTextPwd, "wrong");
        AppTestSupport.press(activity.findViewById(R.id.buttonLogin));
        assertTrue(shows(activity, "Invalid Credentials!"));
        // A rejected password starts no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());

        type(activity, R.id.editTextPwd, AppTestSupport.PASSWORD);
        AppTestSupport.press(activity.findViewById(R.id.buttonLogin));
        assertEquals(DashboardActivityNew.class, nextScreen(activity));
    }

    @Test
    public void theTourShowsThreePagesAndSkipReturns() {
        LaunchActivity activity = open(LaunchActivity.class);
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.featurePager);
        assertEquals(3, pager.getAdapter().getCount());
        activity.findViewById(R.id.textViewSkip).performClick();
        // Skip finishes the tour rather than starting another screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPatternSetAfterSignUpIsConfirmedSavedAndThenLogsIn() {
        AppTestSupport.saveLogin();
        LoginPatternActivity activity = open(LoginPatternActivity.class);
        // The pattern is given as icon indices. 0,1,2,5 is the first entry; 0,1,2,4 differs in its
        // last icon, so the confirmation fails. The count for kind 2 stays at 0.
        AppTestSupport.drawPattern(activity, R.id.patternLayout, 0, 1, 2, 5);
        AppTestSupport.press(activity.findViewById(R.id.textViewContinue));
        AppTestSupport.drawPattern(activity, R.id.patternLayout, 0, 1, 2, 4);
        AppTestSupport.press(activity.findViewById(R.id.textViewContinue));
        assertEquals("Pattern Mismatched", ShadowToast.getTextOfLatestToast());
        assertEquals(0, database.countLogins(2));

        // Drawing the first pattern again confirms it. The screen moves on to the questions, and
        // the count for kind 2 becomes 1.
        AppTestSupport.drawPattern(activity, R.id.patternLayout, 0, 1, 2, 5);
        AppTestSupport.press(activity.findViewById(R.id.textViewContinue));
        assertEquals(LoginSecQuesActivity.class, nextScreen(activity));
        assertEquals(1, database.countLogins(2));

        // A second instance opened after a pattern is stored acts as the pattern login.
        LoginPatternActivity login = open(LoginPatternActivity.class);
        AppTestSupport.drawPattern(login, R.id.patternLayout, 0, 1, 2, 4);
        AppTestSupport.press(login.findViewById(R.id.textViewContinue));
        assertEquals("Invalid Credentials!", ShadowToast.getTextOfLatestToast());
        AppTestSupport.drawPattern(login, R.id.patternLayout, 0, 1, 2, 5);
        AppTestSupport.press(login.findViewById(R.id.textViewContinue));
        assertEquals(DashboardActivityNew.class, nextScreen(login));
    }

    @Test
    public void skippingThePatternGoesOnToTheQuestions() {
        LoginPatternActivity activity = open(LoginPatternActivity.class);
        // Cancel on the pattern step still moves on to the questions screen.
        AppTestSupport.press(activity.findViewById(R.id.textViewCancel));
        assertEquals(LoginSecQuesActivity.class, nextScreen(activity));
    }

    @Test
    public void securityAnswersSetOnceThenLogIn() {
        // With no answers stored, the first submit saves them and goes straight to the dashboard.
        // A later instance then checks answers against the saved one.
        LoginSecQuesActivity activity = open(LoginSecQuesActivity.class);
        type(activity, R.id.editTextAns1, "Rex");
        AppTestSupport.press(activity.findViewById(R.id.textViewSubmit));
        assertEquals(DashboardActivityNew.class, nextScreen(activity));
        assertEquals(1, database.countLogins(3));

        LoginSecQuesActivity login = open(LoginSecQuesActivity.class);
        type(login, R.id.editTextAns1, "Max");
        AppTestSupport.press(login.findViewById(R.id.textViewSubmit));
        assertEquals("Invalid Credentials!", ShadowToast.getTextOfLatestToast());
        type(login, R.id.editTextAns1, "Rex");
        AppTestSupport.press(login.findViewById(R.id.textViewSubmit));
        assertEquals(DashboardActivityNew.class, nextScreen(login));
    }

    @Test
    public void fingerprintLoginWithoutASensorSaysSo() {
        LoginFingerPrintActivity activity = open(LoginFingerPrintActivity.class);
        // Under Robolectric the screen finds no usable sensor and shows the error_bio1 string in
        // errorText.
        assertEquals(activity.getString(R.string.error_bio1),
                ((TextView) activity.findViewById(R.id.errorText)).getText().toString());
    }

    @Test
    public void theSisterAppLinkOpensItsStorePage() {
        LoginActivity activity = open(LoginActivity.class);
        // Discards the tour intent started on open, so the next read is the one from the link.
        shadowOf(activity).getNextStartedActivity();
        activity.findViewById(R.id.launchListy).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertNotNull(store);
        assertEquals("market://details?id=com.sample.example.listy&hl=en-GB", store.getDataString());
    }

    @Test
    public void aTouchOutsideTheIconsDropsThePatternDrawnBeforeContinue() {
        AppTestSupport.saveLogin();
        LoginPatternActivity activity = open(LoginPatternActivity.class);
        AppTestSupport.drawPattern(activity, R.id.patternLayout, 0, 1, 2, 5);
        // The tap beside the icons clears the drawn 0,1,2,5, and the following Continue has
        // nothing to accept. The loop then draws 0,1,2,4 twice: once to set it and once to confirm
        // it.
        AppTestSupport.press(activity.findViewById(R.id.patternLayout)); // a tap beside the icons
        AppTestSupport.press(activity.findViewById(R.id.textViewContinue));
        for (int i = 0; i < 2; i++) {
            AppTestSupport.drawPattern(activity, R.id.patternLayout, 0, 1, 2, 4);
            AppTestSupport.press(activity.findViewById(R.id.textViewContinue));
        }
        assertEquals(LoginSecQuesActivity.class, nextScreen(activity));
        // The stored pattern is the later one, encoded as each index followed by '#'.
        assertEquals("0#1#2#4#", new Base64Codec().decode(database.getLogins(2).get(0).getPassword()));
    }
}
