/*
 * Starts each older information activity directly with Robolectric.buildActivity(...).setup(),
 * which takes it through create, start and resume. It then checks the activity's views, the
 * intents it starts, and the settings markers that drive the older drawer's dots. The Before hook
 * resets settings and then takes the PasswordSettings instance on the application context, so
 * markers start from their defaults and a test can watch its own screen clear one.
 */
package com.renrinix.passwordsecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.renrinix.passwordsecure.interaction.AboutUsActivity;
import com.renrinix.passwordsecure.interaction.CreditsActivity;
import com.renrinix.passwordsecure.interaction.FeedbackActivity;
import com.renrinix.passwordsecure.interaction.OurAppsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.storage.PasswordSettings;

/** The older information screens, each started by its intent as the older dashboard's drawer does. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    private PasswordSettings settings;

    @Before
    public void freshSettings() {
        // Settings are reset before the instance is fetched, so no marker cleared by an earlier
        // test carries over.
        AppTestSupport.resetSettings();
        settings = PasswordSettings.getInstance(ApplicationProvider.getApplicationContext());
    }

    @Test
    public void aboutUsShowsTheVersionOpensItsLinksAndClearsItsDot() {
        // The marker is set before the screen opens, so the assertion after setup shows that
        // opening it cleared it.
        assertTrue(settings.isAboutUsMarker());
        Activity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The version line is the about_version label, a space, and this screen's version name.
        assertEquals(activity.getString(R.string.about_version) + " 4.2.2",
                ((TextView) activity.findViewById(R.id.txtVwAppVersion)).getText().toString());
        assertFalse(settings.isAboutUsMarker());

        activity.findViewById(R.id.imgVwWebsite).performClick();
        // Each link click starts one view intent, and getNextStartedActivity pops it, so every
        // check sees only the intent from its own click.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.sample-studio.example/", web.getDataString());
        activity.findViewById(R.id.imgVwFacebook).performClick();
        assertEquals("fb://page/000000000000000", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.imgVwYouTube).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://www.youtube.com/"));
    }

    @Test
    public void creditsShowsItsLayout() {
        Activity activity = Robolectric.buildActivity(CreditsActivity.class).setup().get();
        // The credits layout must show at least one visible text once the activity is set up.
        assertFalse(AppTestSupport.visibleTexts(activity.findViewById(android.R.id.content)).isEmpty());
    }

    @Test
    public void feedbackSendsAnEmailWhoseSubjectIsTheChosenTypeAndClearsItsDot() {
        Activity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Just reaching resume has already cleared the feedback marker.
        assertFalse(settings.isFeedbackMarker());
        android.widget.Spinner types = activity.findViewById(R.id.spnrFeedback);
        // Position 1 picks the second feedback type, which then starts the email subject, followed
        // by a space and the subject suffix.
        types.setSelection(1);
        activity.findViewById(R.id.btnDone).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The email intent sits inside the chooser's EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(activity.getString(R.string.about_email), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(activity.getResources().getStringArray(R.array.feedback_types_arr)[1] + " "
                + activity.getString(R.string.about_mail_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void ourAppsShowsItsGridWhoseDetailsOpenTheStoreAndShareAndClearsItsDot() {
        Activity activity = Robolectric.buildActivity(OurAppsActivity.class).setup().get();
        assertFalse(settings.isOurAppsMarker());
        android.widget.GridView grid = activity.findViewById(R.id.gridViewItems);
        // This older grid lists five apps, while the newer drawer screen lists eight.
        assertEquals(5, grid.getAdapter().getCount());
        // A real row view is built from the adapter for the click, so any handler that reads the
        // clicked view has one.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        android.app.Dialog details = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.password_secure_name),
                ((TextView) details.findViewById(R.id.textViewAppTitle)).getText().toString());
        details.findViewById(R.id.buttonOpen).performClick();
        assertEquals("market://details?id=com.example.passwordsecure.interaction&hl=en",
                shadowOf(activity).getNextStartedActivity().getDataString());
        details.findViewById(R.id.buttonShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share is wrapped in a chooser, and the inner intent is ACTION_SEND.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}
