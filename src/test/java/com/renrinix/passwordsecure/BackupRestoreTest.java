/*
 * Drives the backup and restore screens of a logged-in DashboardActivity and checks the zips in
 * BackupStorage's backup folder and the web records in the vault. Each test reaches a screen
 * through the drawer with open(), which logs in once and afterwards returns to the dashboard with
 * Back. A picked document is a content Uri registered on the shadow ContentResolver and handed
 * back through the shadow activity. Background work is awaited by polling in waitUntil, and
 * leaveWhile collects uncaught exceptions while leaving a screen mid-work.
 */
package com.renrinix.passwordsecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.navigation.NavigationView;
import com.renrinix.passwordsecure.interaction.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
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
import app.ui3.BackupPasswordDialog;
import app.ui3.RecoverPasswordDialog;

/** Backing the vault up to a zip (plain or with a password), the list of backups, and restoring one. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Null until the first open(), which starts the app and logs in; later steps of the same test
     * reuse it.
     */
    private DashboardActivity activity;

    // --- Jobs ---

    @Test
    public void backUpNowWritesAZipAndShowsItsNameDateAndSize() {
        open(R.id.item_backup);
        click(R.id.textViewBackupNow);
        // The size text becomes visible only once the background zip has reported, so this is the
        // wait for the backup.
        waitUntil(() -> view(R.id.textViewBackupSize).getVisibility() == View.VISIBLE);

        File[] zips = backups();
        assertEquals(1, zips.length);
        // The expected name is PwdSecuredb-, eight digits, a dash, four digits, then .zip.
        assertTrue(zips[0].getName().matches("PwdSecuredb-\\d{8}-\\d{4}\\.zip"));
        assertEquals(zips[0].getName(), text(R.id.textViewBackupFileName));
        assertTrue(text(R.id.textViewBackupDate).startsWith(activity.getString(R.string.backup_msg2)));
        assertTrue(text(R.id.textViewBackupSize).startsWith(activity.getString(R.string.backup_msg9)));
    }

    @Test
    public void backUpWithPasswordChecksTheFieldCancelsAndEncrypts() {
        open(R.id.item_backup);
        click(R.id.textViewBackupWithPassword);
        DialogFragment dialog = dialog(BackupPasswordDialog.class);
        dialog.requireView().findViewById(R.id.btnConfirm).performClick();
        AppTestSupport.idle();
        // Confirming with an empty field must show the error and keep the dialog open.
        assertEquals(View.VISIBLE, dialog.requireView().findViewById(R.id.txtError).getVisibility());
        dialog.requireView().findViewById(R.id.btnCancel).performClick();
        AppTestSupport.idle();
        // Cancel must leave no progress bar running and no zip written.
        assertEquals(View.GONE, view(R.id.progressBar).getVisibility());
        assertEquals(0, backups().length);

        backUpWithPassword("zip-pass");
        File zip = backups()[0];
        BackupManager manager = new BackupManager(context);
        // Without the password restoreFromZip returns -2 for this zip; with it, 0.
        assertEquals(-2, manager.restoreFromZip(zip.getPath(), null));
        assertEquals(0, manager.restoreFromZip(zip.getPath(), "zip-pass"));
    }

    @Test
    public void backupListSharesOneAndDeletesOne() throws Exception {
        open(R.id.item_backup);
        backUpNow();
        // The first zip is renamed and dated back one day (86,400,000 ms), so the two backups
        // differ in name and age; the first list row is expected to be this older one.
        File older = new File(backups()[0].getParent(), "PwdSecuredb-20240101-0900.zip");
        assertTrue(backups()[0].renameTo(older));
        assertTrue(older.setLastModified(older.lastModified() - 86_400_000L));
        // A second open() goes Back to the dashboard and opens the backup screen again, so the
        // list is built with the renamed file present.
        open(R.id.item_backup);
        backUpNow();

        ListView list = (ListView) view(R.id.listViewBackups);
        assertEquals(View.VISIBLE, view(R.id.cardViewBackupList).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(older.getName(), ((TextView) row.findViewById(R.id.textViewFileName)).getText().toString());

        row.findViewById(R.id.layoutShare).performClick();
        // Share starts a chooser that wraps an ACTION_SEND intent; its stream is a content Uri
        // from the app's FileProvider whose path ends in the file's name.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.example.passwordsecure.interaction.fileprovider", shared.getAuthority());
        assertTrue(shared.getPath().endsWith(older.getName()));

        row.findViewById(R.id.layoutDelete).performClick();
        AppTestSupport.idle();
        assertFalse(older.exists());
        assertEquals(1, backups().length);
        // With one backup left, the list card is expected to hide and the single remaining zip's
        // name to show in the file name text.
        assertEquals(View.GONE, view(R.id.cardViewBackupList).getVisibility());
        assertEquals(backups()[0].getName(), text(R.id.textViewBackupFileName));
    }

    @Test
    public void restoreMergeBringsBackDeletedRecordsAndKeepsTheOthers() throws Exception {
        // The backup holds only Alpha, while the vault now holds only Beta.
        Uri picked = backupThenChange(null);
        open(R.id.item_restore);
        pick(R.id.pickDocumentButton, picked);
        waitUntil(() -> view(R.id.restoreMessageText).getVisibility() == View.VISIBLE);

        // pickDocumentButton merges: Alpha comes back from the backup and Beta stays.
        assertEquals(List.of("Alpha", "Beta"), webTitles());
        assertEquals(View.GONE, view(R.id.restoreOptionsLayout).getVisibility());
        // The restore folder the zip was extracted into is expected to be gone after the import.
        assertFalse(new File(BackupStorage.getRestorePath(context)).exists());
    }

    @Test
    public void restoreReplaceDropsRecordsNotInTheBackup() throws Exception {
        Uri picked = backupThenChange(null);
        open(R.id.item_restore);
        pick(R.id.pickFileButton, picked);
        waitUntil(() -> view(R.id.restoreMessageText).getVisibility() == View.VISIBLE);

        // pickFileButton replaces: only the backup's record, Alpha, is left and Beta is dropped.
        assertEquals(List.of("Alpha"), webTitles());
    }

    @Test
    public void passwordBackupAsksForItsPasswordAndAWrongOneAsksAgain() throws Exception {
        Uri picked = backupThenChange("zip-pass");
        open(R.id.item_restore);
        pick(R.id.pickDocumentButton, picked);
        RecoverPasswordDialog dialog = dialog(RecoverPasswordDialog.class);
        // The dialog shows the picked document's path from the Uri's document id, without the
        // volume prefix before the colon.
        assertEquals("Download/vault.zip",
                ((TextView) dialog.requireView().findViewById(R.id.txtFileName)).getText().toString());

        enterRecoverPassword(dialog, "not-it");
        RecoverPasswordDialog again = dialog(RecoverPasswordDialog.class);
        assertEquals(activity.getString(R.string.error_incorrect_password),
                ((TextView) again.requireView().findViewById(R.id.txtError)).getText().toString());
        // A wrong password reopens the dialog with the error text and leaves the vault as it was,
        // with Beta only.
        assertEquals(List.of("Beta"), webTitles());

        enterRecoverPassword(again, "zip-pass");
        waitUntil(() -> view(R.id.restoreMessageText).getVisibility() == View.VISIBLE);
        assertEquals(List.of("Alpha", "Beta"), webTitles());
    }

    // --- Steps ---

    /** Opens a screen from the dashboard's drawer: logs in the first time, later goes back to the dashboard. */
    private void open(int drawerItem) {
        // The first call starts the app and logs in; each later call presses Back, which returns
        // to the dashboard because every opened screen was entered from it.
        if (activity == null) {
            activity = AppTestSupport.startLoggedIn().get();
        } else {
            activity.getOnBackPressedDispatcher().onBackPressed();
            AppTestSupport.idle();
        }
        assertEquals(R.id.dashboardFragment, AppTestSupport.navController(activity).getCurrentDestination().getId());
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        // Runs the drawer item's action as a tap would, without the drawer having to be opened.
        drawer.getMenu().performIdentifierAction(drawerItem, 0);
        AppTestSupport.idle();
    }

    /** Saves web record Alpha, backs the vault up (with the password, if any), then deletes Alpha and adds Beta. */
    private Uri backupThenChange(String password) throws Exception {
        PasswordDatabaseHelper vault = new PasswordDatabaseHelper(context);
        vault.insertWeb(web("Alpha"));
        open(R.id.item_backup);
        if (password == null) backUpNow();
        else backUpWithPassword(password);
        // Type 1 with an empty filter lists web records; keyAt(0) is Alpha's id, as Alpha is the
        // only web record this test has saved.
        vault.deleteWeb(vault.getIdTitleMap(1, "").keyAt(0));
        vault.insertWeb(web("Beta"));

        // The bytes are read once and the supplier builds a new stream on each call, so the app
        // can open the document more than once.
        byte[] zip = Files.readAllBytes(backups()[0].toPath());
        // A documents-provider Uri of the kind the system picker returns; its document id carries
        // the path that the password dialog shows.
        Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Fvault.zip");
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(zip));
        return uri;
    }

    private void backUpNow() {
        click(R.id.textViewBackupNow);
        // The progress bar goes back to GONE when the background zip reports.
        waitUntil(() -> view(R.id.progressBar).getVisibility() == View.GONE);
    }

    private void backUpWithPassword(String password) {
        click(R.id.textViewBackupWithPassword);
        DialogFragment dialog = dialog(BackupPasswordDialog.class);
        ((TextView) dialog.requireView().findViewById(R.id.edtTxtPwd)).setText(password);
        dialog.requireView().findViewById(R.id.btnConfirm).performClick();
        waitUntil(() -> view(R.id.progressBar).getVisibility() == View.GONE);
        // Exactly one zip must exist, because callers take backups()[0] as the backup just made.
        assertEquals(1, backups().length);
    }

    /** Taps a restore button; the document picker opens and hands back the picked document. */
    private void pick(int button, Uri document) {
        click(button);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        // The picker must ask for ACTION_OPEN_DOCUMENT with type application/zip; the result then
        // comes back as RESULT_OK with the document as its data.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals("application/zip", picker.intent.getType());
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(document));
        AppTestSupport.idle();
    }

    private void enterRecoverPassword(RecoverPasswordDialog dialog, String password) {
        ((TextView) dialog.requireView().findViewById(R.id.edtTxtPwd)).setText(password);
        dialog.requireView().findViewById(R.id.btnRecover).performClick();
        AppTestSupport.idle();
    }

    // --- Looking ---

    /** A web record as the app saves it (its title Base64-encoded). */
    private static PluginInfo web(String title) {
        PluginInfo web = new PluginInfo();
        web.setName(new Base64Codec().encode(title));
        return web;
    }

    private List<String> webTitles() {
        SparseArray<?> titles = new PasswordDatabaseHelper(context).getIdTitleMap(1, "");
        List<String> list = new ArrayList<>();
        // Titles are stored encoded, so each is decoded; a null map counts as no records.
        for (int i = 0; titles != null && i < titles.size(); i++) list.add(new Base64Codec().decode((String) titles.valueAt(i)));
        // Sorted so that the assertions do not depend on the order of the rows.
        list.sort(null);
        return list;
    }

    private File[] backups() {
        // Only PwdSecuredb*.zip names count, so other files in the folder are ignored; listFiles
        // gives null when the folder does not exist, and that becomes an empty array.
        File[] files = new File(BackupStorage.getBackupPath(context))
                .listFiles((dir, name) -> name.startsWith("PwdSecuredb") && name.endsWith(".zip"));
        return files == null ? new File[0] : files;
    }

    private Fragment screen() {
        return AppTestSupport.currentFragment(activity);
    }

    private View view(int id) {
        // Ids are looked up in the view of the fragment showing now, not in the whole activity.
        return screen().requireView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        AppTestSupport.idle();
    }

    /** The dialog of that kind the screen shows now (the latest one). */
    private <T extends DialogFragment> T dialog(Class<T> type) {
        T found = null;
        for (Fragment f : screen().getChildFragmentManager().getFragments()) {
            // The loop keeps overwriting found, so the last added dialog wins; one that is being
            // removed or is no longer added is skipped.
            if (type.isInstance(f) && f.isAdded() && !f.isRemoving()) found = type.cast(f);
        }
        assertNotNull(type.getSimpleName() + " is not shown", found);
        return found;
    }

    /** The backup and restore work in the background and report on the main thread. */
    private static void waitUntil(BooleanSupplier done) {
        // At most 500 rounds of idling plus 20 ms (about 10 seconds), so that background threads
        // can post to the main looper between idles.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            AppTestSupport.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs whatever the final round posted before the check.
        AppTestSupport.idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void restoreReplaceOfAZipWithoutTheVaultKeepsTheRecords() throws Exception {
        // Alpha is saved directly, and the picked zip holds only a text entry, so it has no vault
        // to restore from.
        new PasswordDatabaseHelper(context).insertWeb(web("Alpha"));
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("notes.txt"));
            zip.write("shopping list".getBytes());
        }
        Uri picked = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Fnotes.zip");
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(bytes.toByteArray()));
        open(R.id.item_restore);
        pick(R.id.pickFileButton, picked);
        waitUntil(() -> view(R.id.progressBar).getVisibility() == View.GONE);

        // A replace from such a zip must keep Alpha, show no restore message and leave the pick
        // button enabled again.
        assertEquals(List.of("Alpha"), webTitles());
        assertEquals(View.GONE, view(R.id.restoreMessageText).getVisibility());
        assertTrue(view(R.id.pickFileButton).isEnabled());
    }

    @Test
    public void leavingTheBackupScreenWhileItZipsLeavesTheZipAndNoError() {
        open(R.id.item_backup);
        // The backup is started, the screen left at once, and the wait lasts until the zip file
        // appears; no exception may have been thrown meanwhile.
        List<Throwable> errors = leaveWhile(() -> view(R.id.textViewBackupNow).performClick(), () -> backups().length == 1);
        assertEquals(List.of(), new ArrayList<>(errors));
        assertEquals(R.id.dashboardFragment, AppTestSupport.navController(activity).getCurrentDestination().getId());
    }

    @Test
    public void leavingTheRestoreScreenWhileItImportsFinishesTheImportWithNoError() throws Exception {
        Uri picked = backupThenChange(null);
        open(R.id.item_restore);
        click(R.id.pickDocumentButton);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The picker result is delivered inside leaveWhile, so the import starts right before Back
        // is pressed; the test then waits for the merged titles.
        List<Throwable> errors = leaveWhile(() -> shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(picked)), () -> webTitles().equals(List.of("Alpha", "Beta")));
        assertEquals(List.of(), new ArrayList<>(errors));
    }

    /**
     * Starts the screen's background work, goes back to the dashboard before the work reports, waits
     * until it is done and a little longer, and returns what the app threw meanwhile.
     */
    private List<Throwable> leaveWhile(Runnable start, BooleanSupplier done) {
        List<Throwable> errors = java.util.Collections.synchronizedList(new ArrayList<>());
        // The default handler is swapped so that exceptions thrown on any thread while leaving end
        // up in errors; the list is synchronized because background threads add to it.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> errors.add(e));
        try {
            Fragment screen = screen();
            start.run();
            activity.getOnBackPressedDispatcher().onBackPressed();
            // Runs the pending pop now, so the screen is already gone when the work reports.
            screen.getParentFragmentManager().executePendingTransactions();
            waitUntil(done);
            // Another 500 ms after the work is done, to catch anything reported after it finished.
            long settled = System.currentTimeMillis() + 500;
            waitUntil(() -> System.currentTimeMillis() > settled);
        } finally {
            // Restored in finally, so later tests get the earlier handler back even when a wait
            // fails.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return errors;
    }
}
