/*
 * Checks that the markers in PasswordSettings start on, and that turning one off leaves another
 * on.
 */
package app.storage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import com.renrinix.passwordsecure.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordSettingsTest {

    @Test
    public void menuDotShowsUntilItsItemIsVisited() {
        // Needed first because the singleton and its preferences sit in static fields that would
        // otherwise carry over from an earlier test.
        AppTestSupport.resetSettings();
        PasswordSettings settings = PasswordSettings.getInstance(ApplicationProvider.getApplicationContext());
        assertTrue(settings.isFeedbackMarker());

        settings.setFeedbackMarker(false);

        assertFalse(settings.isFeedbackMarker());
        assertTrue(settings.isHelpMarker());
    }
}
