/*
 * Starts DashboardActivity through AppTestSupport and checks which start screen shows. With no
 * saved login it is the splash, whose skip text leads on to sign-up; with a login row saved first
 * it is the login screen. Screens are recognised by the navigation destination and by the visible
 * texts.
 */
package com.renrinix.passwordsecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.renrinix.passwordsecure.interaction.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.db.PasswordDatabaseHelper;
import app.model2.CredentialRecord;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstRunShowsTheSplashWhoseSkipOpensSignUp() {
        DashboardActivity activity = AppTestSupport.start().get();
        assertEquals(R.id.lib_splashFragment, AppTestSupport.navController(activity).getCurrentDestination().getId());
        TextView skip = activity.findViewById(R.id.textViewSkip);
        assertEquals(activity.getString(R.string.skipLabel), skip.getText().toString());

        skip.performClick();
        // Navigation after the click runs on the main looper, so it is idled before the
        // destination is read.
        AppTestSupport.idle();
        assertEquals(R.id.loginSignupFragment, AppTestSupport.navController(activity).getCurrentDestination().getId());
        // The sign-up label among the visible texts tells this screen apart from the login mode of
        // the same destination.
        assertTrue(AppTestSupport.visibleTexts(activity.findViewById(R.id.rootLayout))
                .contains(activity.getString(R.string.text_signup)));
    }

    @Test
    public void laterRunGoesStraightToLogin() {
        // Saved before start(), because the screen chosen at start depends on a login row
        // existing; the username and password are given already encoded.
        CredentialRecord login = new CredentialRecord();
        login.setId(1);
        login.setUsername("dXNlcg==");
        login.setPassword("cGFzcw==");
        new PasswordDatabaseHelper(androidx.test.core.app.ApplicationProvider.getApplicationContext()).insertLogin(login);

        DashboardActivity activity = AppTestSupport.start().get();
        assertEquals(R.id.loginSignupFragment, AppTestSupport.navController(activity).getCurrentDestination().getId());
        assertTrue(AppTestSupport.visibleTexts(activity.findViewById(R.id.rootLayout))
                .contains(activity.getString(R.string.text_login)));
    }
}
