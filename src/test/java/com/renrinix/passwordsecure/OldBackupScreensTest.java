/*
 * Robolectric tests start the older backup, restore and change-credentials activities by explicit
 * intent, then check what those screens show and what the database holds. Before each test,
 * settings are reset and the shared test login is planted. Export and import finish in the
 * background, so waitUntil alternates idling the main looper with short sleeps until a title or
 * toast appears. Restores go through pick, which answers the FileChooser request with a folder and
 * a file name. backupThenChange builds a backup whose contents differ from the live vault, so the
 * Merge and Replace results can be told apart.
 */
package com.renrinix.passwordsecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.renrinix.passwordsecure.fileexplorer.FileChooser;
import com.renrinix.passwordsecure.interaction.ChangeCredentialsActivity;
import com.renrinix.passwordsecure.interaction.DashboardActivityNew;
import com.renrinix.passwordsecure.interaction.ExportDatabaseActivity;
import com.renrinix.passwordsecure.interaction.ImportDatabaseActivity;
import com.renrinix.passwordsecure.interaction.LoginActivity;
import com.renrinix.passwordsecure.interaction.LoginPatternActivity;
import com.renrinix.passwordsecure.interaction.LoginSecQuesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.backup.BackupManager;
import app.db.PasswordDatabaseHelper;
import app.model2.Base64Codec;
import app.model2.PluginInfo;
import app.storage.BackupStorage;

/** The older backup, restore and change-credentials screens, each started by its intent. */
@RunWith(RobolectricTestRunner.class)
public class OldBackupScreensTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private PasswordDatabaseHelper vault;

    /**
     * Runs before each test so that every screen finds an existing account, and recreates vault on
     * the application context.
     */
    @Before
    public void fresh() {
        AppTestSupport.resetSettings();
        AppTestSupport.saveLogin();
        vault = new PasswordDatabaseHelper(context);
    }

    // --- Jobs ---

    @Test
    public void exportBacksUpShowsTheLatestBackupAndSharesIt() {
        // A first visit with no backup yet shows backup_msg3.
        ExportDatabaseActivity export = open(ExportDatabaseActivity.class);
        assertEquals(context.getString(R.string.backup_msg3), text(export, R.id.textViewTitle));
        AppTestSupport.press(export.findViewById(R.id.textViewExport));
        // The export finishes off the main thread, and the title changing to backup_msg4 marks it
        // as done.
        waitUntil(() -> text(export, R.id.textViewTitle).equals(context.getString(R.string.backup_msg4)));
        // Only one export has run, so the backup folder holds one matching zip.
        File zip = backups()[0];
        // The name is PwdSecuredb-, eight digits, a dash, four digits and .zip, and this screen
        // shows the name alone.
        assertTrue(zip.getName().matches("PwdSecuredb-\\d{8}-\\d{4}\\.zip"));
        assertEquals(zip.getName(), text(export, R.id.textViewPath));

        // A second visit finds the existing zip and shows its full path plus a time line that
        // starts with backup_msg2.
        ExportDatabaseActivity again = open(ExportDatabaseActivity.class);
        assertEquals(context.getString(R.string.backup_msg1), text(again, R.id.textViewTitle));
        assertEquals(zip.getPath(), text(again, R.id.textViewPath));
        assertTrue(text(again, R.id.textViewTime).startsWith(context.getString(R.string.backup_msg2)));

        shadowOf(again).clickMenuItem(R.id.menuShare);
        // Share starts a chooser whose EXTRA_INTENT wraps the ACTION_SEND, and that intent's
        // EXTRA_STREAM Uri path ends in the zip's name.
        Intent send = shadowOf(again).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(zip.getName()));
    }

    @Test
    public void importMergeBringsBackRecordsDeletedAfterTheBackup() {
        // The backup holds Alpha, while the live vault holds only Beta.
        File zip = backupThenChange();
        ImportDatabaseActivity restore = open(ImportDatabaseActivity.class);
        pick(restore, R.id.textViewMerge, zip);
        waitUntil(() -> "Records from the database is imported!".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(zip.getPath(), text(restore, R.id.textViewPath));
        // Merge keeps Beta and brings Alpha back from the backup.
        assertEquals(List.of("Alpha", "Beta"), webTitles());
    }

    @Test
    public void changePasswordIsUsedAtTheNextLogin() {
        // The new password is entered twice, and submitting saves it and closes the screen.
        ChangeCredentialsActivity change = open(ChangeCredentialsActivity.class);
        ((EditText) change.findViewById(R.id.editTextNewPwd)).setText("new-pass");
        ((EditText) change.findViewById(R.id.editTextNewPwd2)).setText("new-pass");
        change.findViewById(R.id.btnSubmitPwd).performClick();
        assertTrue(change.isFinishing());

        // The old login screen must then accept the new password and start DashboardActivityNew.
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.editTextUName)).setText(AppTestSupport.USER);
        ((EditText) login.findViewById(R.id.editTextPwd)).setText("new-pass");
        AppTestSupport.press(login.findViewById(R.id.buttonLogin));
        assertStarted(login, DashboardActivityNew.class);
    }

    @Test
    public void changePatternIsUsedAtTheNextLogin() {
        ChangeCredentialsActivity change = open(ChangeCredentialsActivity.class);
        AppTestSupport.press(change.findViewById(R.id.textViewChangePtrn));
        // Entry and confirmation: two submits of the same 0-based path 0, 1, 2, 5 save it.
        for (int i = 0; i < 2; i++) {
            AppTestSupport.drawPattern(change, R.id.patternLayout, 0, 1, 2, 5);
            change.findViewById(R.id.btnSubmitPattern).performClick();
        }
        assertTrue(change.isFinishing());

        LoginPatternActivity login = open(LoginPatternActivity.class);
        AppTestSupport.drawPattern(login, R.id.patternLayout, 0, 1, 2, 5);
        AppTestSupport.press(login.findViewById(R.id.textViewContinue));
        assertStarted(login, DashboardActivityNew.class);
    }

    @Test
    public void changeSecurityQuestionIsUsedAtTheNextLogin() {
        ChangeCredentialsActivity change = open(ChangeCredentialsActivity.class);
        // Position 2 with the answer Rex is saved, so the login screen has to preselect position 2
        // and accept Rex.
        AppTestSupport.press(change.findViewById(R.id.textViewChangeQues));
        ((Spinner) change.findViewById(R.id.spinnerQues1)).setSelection(2);
        ((EditText) change.findViewById(R.id.editTextAns1)).setText("Rex");
        change.findViewById(R.id.btnSubmitQuestion).performClick();
        assertTrue(change.isFinishing());

        LoginSecQuesActivity login = open(LoginSecQuesActivity.class);
        assertEquals(2, ((Spinner) login.findViewById(R.id.spinnerQues1)).getSelectedItemPosition());
        ((EditText) login.findViewById(R.id.editTextAns1)).setText("Rex");
        AppTestSupport.press(login.findViewById(R.id.textViewSubmit));
        assertStarted(login, DashboardActivityNew.class);
    }

    // --- Rules ---

    @Test
    public void cancelDiscardsAPatternDrawnBeforeItsFirstSubmit() {
        ChangeCredentialsActivity change = open(ChangeCredentialsActivity.class);
        AppTestSupport.press(change.findViewById(R.id.textViewChangePtrn));
        AppTestSupport.drawPattern(change, R.id.patternLayout, 0, 1, 2, 5);
        // Cancel drops the drawing, so the next submit does not store 0, 1, 2, 5, and the later 0,
        // 1, 2, 5 is reported as a mismatch while the screen stays open.
        AppTestSupport.press(change.findViewById(R.id.textViewCancel));
        change.findViewById(R.id.btnSubmitPattern).performClick();
        AppTestSupport.drawPattern(change, R.id.patternLayout, 0, 1, 2, 5);
        change.findViewById(R.id.btnSubmitPattern).performClick();
        assertFalse(change.isFinishing());
        assertEquals("Pattern Mismatched", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importReplaceDropsRecordsAddedAfterTheBackup() {
        File zip = backupThenChange();
        ImportDatabaseActivity restore = open(ImportDatabaseActivity.class);
        pick(restore, R.id.textViewReplace, zip);
        waitUntil(() -> "Records from the database is imported!".equals(ShadowToast.getTextOfLatestToast()));

        // Replace swaps the vault for the backup, so Beta, which was added after the backup, is
        // gone.
        assertEquals(List.of("Alpha"), webTitles());
    }

    @Test
    public void importOfAFileThatIsNoBackupChangesNothing() throws Exception {
        // A file named .zip that holds plain text instead of a backup.
        File notes = new File(context.getExternalFilesDir(""), "notes.zip");
        Files.write(notes.toPath(), "not a backup".getBytes());
        vault.insertWeb(web("Beta"));
        ImportDatabaseActivity restore = open(ImportDatabaseActivity.class);
        pick(restore, R.id.textViewReplace, notes);

        // The path stays hidden, backup_msg6 is toasted, and Beta survives even though Replace was
        // chosen.
        assertEquals(View.GONE, restore.findViewById(R.id.textViewPath).getVisibility());
        assertEquals(context.getString(R.string.backup_msg6), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Beta"), webTitles());
    }

    // --- Steps ---

    private static <T extends Activity> T open(Class<T> screen) {
        // setup runs create, start and resume, visible attaches the window so clicks behave as on
        // screen, and idle runs anything posted during start.
        T activity = Robolectric.buildActivity(screen, new Intent(ApplicationProvider.getApplicationContext(), screen))
                .setup().visible().get();
        AppTestSupport.idle();
        return activity;
    }

    /** Saves web record Alpha, backs the vault up, then deletes Alpha and adds Beta. */
    private File backupThenChange() {
        vault.insertWeb(web("Alpha"));
        // zipDatabase writes into the backup folder and returns the zip's path.
        String zip = new BackupManager(context).zipDatabase(BackupStorage.getBackupPath(context), null);
        // Alpha is the only web record at this point, so the first key in the id-title map is
        // Alpha's id.
        vault.deleteWeb(vault.getIdTitleMap(1, "").keyAt(0));
        vault.insertWeb(web("Beta"));
        return new File(zip);
    }

    /** Releases Merge or Replace; the file chooser opens and hands back the picked file's folder and name. */
    private static void pick(ImportDatabaseActivity restore, int button, File file) {
        AppTestSupport.press(restore.findViewById(button));
        ShadowActivity shadow = shadowOf(restore);
        // The press must have started FileChooser for a result; receiveResult then delivers
        // RESULT_OK with the folder under GetPath and the name under GetFileName.
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(FileChooser.class.getName(), chooser.intent.getComponent().getClassName());
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra("GetPath", file.getParent()).putExtra("GetFileName", file.getName()));
        AppTestSupport.idle();
    }

    // --- Looking ---

    private static PluginInfo web(String title) {
        PluginInfo web = new PluginInfo();
        // Only the name is set, encoded the way the vault stores titles.
        web.setName(new Base64Codec().encode(title));
        return web;
    }

    private List<String> webTitles() {
        SparseArray<?> titles = new PasswordDatabaseHelper(context).getIdTitleMap(1, "");
        List<String> list = new ArrayList<>();
        // Titles are decoded, a null map counts as empty, and the list is sorted so the order of
        // ids does not affect the comparison.
        for (int i = 0; titles != null && i < titles.size(); i++) list.add(new Base64Codec().decode((String) titles.valueAt(i)));
        list.sort(null);
        return list;
    }

    private File[] backups() {
        File[] files = new File(BackupStorage.getBackupPath(context))
                .listFiles((dir, name) -> name.startsWith("PwdSecuredb") && name.endsWith(".zip"));
        // listFiles returns null when the folder is missing or cannot be read, and an empty array
        // is returned in that case.
        return files == null ? new File[0] : files;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertStarted(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    /** The export and the import work in the background and report on the main thread. */
    private static void waitUntil(BooleanSupplier done) {
        // Up to 500 rounds of idling plus a 20 ms sleep, about 10 seconds in all, give the
        // background work time to post its result.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            AppTestSupport.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle and check count a result posted during the last sleep; otherwise the test
        // fails with "timed out".
        AppTestSupport.idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void aTouchOutsideTheIconsDropsTheDrawnPatternBeforeItsSubmit() {
        ChangeCredentialsActivity change = open(ChangeCredentialsActivity.class);
        AppTestSupport.press(change.findViewById(R.id.textViewChangePtrn));
        AppTestSupport.drawPattern(change, R.id.patternLayout, 0, 1, 2, 5);
        // A press on the layout itself is a touch beside the icons and discards the drawing, so
        // this submit has nothing to record.
        AppTestSupport.press(change.findViewById(R.id.patternLayout)); // a tap beside the icons
        AppTestSupport.press(change.findViewById(R.id.btnSubmitPattern));
        for (int i = 0; i < 2; i++) {
            AppTestSupport.drawPattern(change, R.id.patternLayout, 0, 1, 2, 4);
            AppTestSupport.press(change.findViewById(R.id.btnSubmitPattern));
        }
        assertTrue(change.isFinishing());
        // Only 0, 1, 2, 4 was saved, stored as 0-based indexes each followed by #, and the earlier
        // 0, 1, 2, 5 left no trace.
        assertEquals("0#1#2#4#", new Base64Codec().decode(vault.getLogins(2).get(0).getPassword()));
    }
}
