/*
 * Copies, packs, unpacks and merges the app's SQLite database for backup and restore. zipDatabase
 * writes the live database into a password-protected AES zip named by timestamp, and
 * copyUriToBackup copies a chosen file into the backup folder given by BackupStorage. For a
 * restore, restoreFromZip extracts an archive into the restore folder given by BackupStorage.
 * importDataFromTables must run after it, since it opens the database file it expects in that same
 * folder and copies its rows into the live database through PasswordDatabaseHelper. The only
 * shared state is the Context passed in.
 */
package app.backup;

import app.storage.BackupStorage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.renrinix.passwordsecure.interaction.R;

import app.model2.FormConfig;
import app.model2.OptionItem;
import app.model2.AppInfo;
import app.model2.PluginInfo;
import app.model2.CustomData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.db.BackupDatabase;
import app.db.PasswordDatabaseHelper;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.util.Zip4jConstants;

public class BackupManager {

    private final Context context;

    public BackupManager(Context context) {
        this.context = context;
    }

    /**
     * Collects the values of the SparseArray in key order and drops the keys, so titles can be
     * searched with contains; a null array gives an empty list.
     */
    private ArrayList sparseValuesToList(SparseArray<String> category) {
        ArrayList list = new ArrayList();
        if (category != null) {
            for (int i = 0; i < category.size(); i++) {
                list.add(category.get(category.keyAt(i)));
            }
        }

        return list;
    }

    /**
     * Copies input into file and always closes both streams, even when the copy fails. A failed
     * copy is printed and passed on to the caller; it can leave a partial or empty file.
     */
    private void writeStreamToFile(InputStream input, File file) throws IOException {
        OutputStream output = null;

        try {
            output = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            // read returns -1 at the end of the stream, which ends the loop; each pass writes only
            // the bytesRead bytes actually filled.
            while ((bytesRead = input.read(buffer)) > 0) {
                output.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (output != null)
                    output.close();
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tells whether the zip entry name, resolved against dir, stays inside dir. Canonical paths
     * resolve ".." segments and links first, so with dir /data/restore an entry "../x" becomes
     * /data/x and fails, while "sub/db" becomes /data/restore/sub/db and passes.
     */
    private static boolean isInsideDirectory(File dir, String entryName) throws IOException {
        String base = dir.getCanonicalPath();
        String target = new File(dir, entryName).getCanonicalPath();
        // Comparing against base plus a separator keeps a sibling such as /data/restore2 from
        // matching the prefix /data/restore.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Builds the timestamp for zip names in the form yyyyMMdd-HHmm in local time: the space
     * becomes a dash and the slashes and colons are removed, so the result holds no path
     * separators.
     */
    private String buildTimestamp() {
        String current = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        Date now = new Date();
        current = sdf.format(now);
        current = current.replaceAll(" ", "-").replaceAll("/", "").replaceAll(":", "");
        return current;
    }

    /**
     * Copy the content behind the uri into the backup folder *
     *
     * @return the backup full destination path, or null when the content cannot be read
     */
    public String copyUriToBackup(Uri uri) {
        String backupFullPath = null;
        if (uri != null && uri.getPath() != null) {
            // Only the last segment of the uri path is used, as the file name in the backup
            // folder; the content itself is read through the ContentResolver, not from this path.
            File sourceFile = new File(uri.getPath());

            Log.e("ImportDatabaseActivity", "sourceFilePath : " + sourceFile.getAbsolutePath());

            BackupStorage backupStorage = BackupStorage.INSTANCE;

            File backupDir = new File(backupStorage.getDirectory(context));
            // If the folder neither exists nor can be created, nothing is copied and null is
            // returned.
            if (backupDir.exists() || backupDir.mkdirs()) {
                backupFullPath = backupStorage.getDirectory(context) + File.separator + sourceFile.getName();
                Log.e("ImportDatabaseActivity", "backupFilePath : " + backupFullPath);
                File backupFileDestination = new File(backupFullPath);
                try {
                    // A file of the same name in the backup folder is overwritten. Any exception,
                    // including a failure to open the uri, is caught here and turns the result
                    // into null.
                    writeStreamToFile(context.getContentResolver().openInputStream(uri), backupFileDestination);
                } catch (Exception e) {
                    e.printStackTrace();
                    backupFullPath = null;
                }
            }
        }

        return backupFullPath;
    }

    /**
     * Deletes file and, for a directory, all its contents depth first, since File.delete only
     * removes an empty directory. The value returned is that of the final delete on file itself,
     * because it overwrites the results for the children; an exception is printed and leaves the
     * result as it was.
     */
    public boolean deleteRecursively(File file) {
        boolean result = false;

        try {
            if (file.isDirectory()) {
                String[] files = file.list();
                if (files != null) {
                    for (String f : files) {
                        result = deleteRecursively(new File(file, f));
                    }
                }
            }

            result = file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Create a zip of the database *
     *
     * @param dataDirPath folder the zip is written to
     * @param finalPass   password used to create the zip
     * @return the zip full destination path, or null on failure
     */
    public String zipDatabase(String dataDirPath, String finalPass) {
        String zipPath = null;
        File dbFile, dataDir = new File(dataDirPath);

        try {
            if (dataDir.exists() || dataDir.mkdirs()) {
                // The source is the live database file PwdSecuredb from the app's database folder,
                // and only this file is added to the zip.
                dbFile = context.getDatabasePath("PwdSecuredb");
                // The name carries a minute-level timestamp, as in PwdSecuredb-yyyyMMdd-HHmm.zip,
                // so two backups made within the same minute get the same path.
                String zipFullName = "PwdSecuredb-" + buildTimestamp() + ".zip";
                ZipFile zipFile = new ZipFile(dataDirPath + File.separator + zipFullName);
                ZipParameters parameters = new ZipParameters();
                parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
                parameters.setEncryptFiles(true);
                parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
                parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);

                // Without a password a fixed built-in string is used; restoreFromZip falls back to
                // the same string, so such archives can still be restored.
                if (finalPass == null) {
                    finalPass = "UEBzc3cwckQkZWN1cmU=";
                }

                parameters.setPassword(AppUtil.toBytes(finalPass));
                // zipPath is assigned only after addFile returns, so a ZipException leaves the
                // result null.
                zipFile.addFile(dbFile, parameters);
                zipPath = dataDirPath + File.separator + zipFullName;
            }
        } catch (ZipException e) {
            e.printStackTrace();
        }

        return zipPath;
    }

    /**
     * Merges the tables from the backup database into the live one. Each table is handled in its
     * own try, so a failure in one table does not stop the others, but makes the result false. A
     * backup database that is missing or cannot be opened returns false before the live data is
     * touched.
     */
    public boolean importDataFromTables(boolean isBackup, boolean internal) {
        BackupStorage backupStorage = BackupStorage.INSTANCE;
        String dbpath = backupStorage.getRestorePath(context);
        Log.e("ImportDatabaseActivity", "importDataFromTables > dbPath : " + dbpath + " - dbName : PwdSecuredb");

        BackupDatabase backupDb = new BackupDatabase(context, dbpath, "PwdSecuredb");
        PasswordDatabaseHelper databaseHelper = new PasswordDatabaseHelper(context);
        boolean imported = true;
        try {
            // The probe uses the folder restoreFromZip extracts to, so the extracted archive must
            // contain an entry named PwdSecuredb at its root.
            SQLiteDatabase.openDatabase(dbpath + File.separator + "PwdSecuredb", null, SQLiteDatabase.OPEN_READONLY).close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // When isBackup is false the live data is cleared first, so the import replaces it; when
        // true, backup rows are added beside the existing ones and titles already present are
        // skipped.
        if (!isBackup) {
            databaseHelper.clearAllData();
        }

        try {
            // The existing names are read once before the loop, so a name already in the live
            // table is skipped, but a name that appears twice in the backup list is inserted each
            // time.
            ArrayList list = backupDb.getNames(1);
            ArrayList cards = databaseHelper.getCategoryNames(1);

            for (int i = 0; i < list.size(); i++) {
                if (!cards.contains(list.get(i))) {
                    databaseHelper.insertCategory(1, (String) list.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            imported = false;
        }

        try {
            ArrayList list = backupDb.getNames(2);
            ArrayList fav = databaseHelper.getCategoryNames(2);

            for (int i = 0; i < list.size(); i++) {
                if (!fav.contains(list.get(i))) {
                    databaseHelper.insertCategory(2, (String) list.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            imported = false;
        }

        try {
            ArrayList list = backupDb.getNames(3);
            ArrayList doc = databaseHelper.getCategoryNames(3);

            for (int i = 0; i < list.size(); i++) {
                if (!doc.contains(list.get(i))) {
                    databaseHelper.insertCategory(3, (String) list.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            imported = false;
        }

        try {
            ArrayList list = backupDb.getFormConfigs();
            if (list != null) {
                // Entries are matched by title alone against the live titles for the same number;
                // other fields of a matching entry are neither compared nor merged.
                ArrayList configs = sparseValuesToList(databaseHelper.getIdTitleMap(0, ""));

                for (int i = 0; i < list.size(); i++) {
                    if (!configs.contains(((FormConfig) list.get(i)).getTitle())) {
                        databaseHelper.insertCard(((FormConfig) list.get(i)));
                        // Custom fields are looked up in the backup by the entry's sort order and
                        // attached to the id that getLastId returns right after insertCard, so
                        // those two calls must stay adjacent.
                        CustomData custom = backupDb.getCustomData(0, ((FormConfig) list.get(i)).getSortOrder());
                        if (custom != null) {
                            databaseHelper.insertCustomFields(0, databaseHelper.getLastId(0), custom);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            imported = false;
        }

        try {
            ArrayList list = backupDb.getPluginInfos();
            if (list != null) {
                ArrayList configs = sparseValuesToList(databaseHelper.getIdTitleMap(1, ""));

                for (int i = 0; i < list.size(); i++) {
                    if (!configs.contains(((PluginInfo) list.get(i)).getName())) {
                        databaseHelper.insertWeb(((PluginInfo) list.get(i)));
                        CustomData custom = backupDb.getCustomData(1, ((PluginInfo) list.get(i)).getPriority());
                        if (custom != null) {
                            databaseHelper.insertCustomFields(1, databaseHelper.getLastId(1), custom);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            imported = false;
        }

        try {
            // Option items are matched by key and get no custom fields, unlike the other three
            // lists.
            ArrayList list = backupDb.getOptionItems();
            if (list != null) {
                ArrayList configs = sparseValuesToList(databaseHelper.getIdTitleMap(2, ""));
                for (int i = 0; i < list.size(); i++) {
                    if (!configs.contains(((OptionItem) list.get(i)).getKey())) {
                        databaseHelper.insertDocument(((OptionItem) list.get(i)));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            imported = false;
        }

        try {
            ArrayList list = backupDb.getAppInfos();
            if (list != null) {
                ArrayList configs = sparseValuesToList(databaseHelper.getIdTitleMap(3, ""));
                for (int i = 0; i < list.size(); i++) {
                    if (!configs.contains(((AppInfo) list.get(i)).getName())) {
                        databaseHelper.insertMisc(((AppInfo) list.get(i)));
                        CustomData custom = backupDb.getCustomData(3, ((AppInfo) list.get(i)).getVersion());
                        if (custom != null) {
                            databaseHelper.insertCustomFields(3, databaseHelper.getLastId(3), custom);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            imported = false;
        }

        return imported;
    }

    /**
     * Extracts the archive at path into the restore folder and returns 0 on success, -2 when zip4j
     * reports a wrong password, and -1 for any other failure; exceptions other than ZipException
     * also show a short toast.
     */
    public int restoreFromZip(String path, String finalPass) {
        // Extract the backup archive into the restore folder
        BackupStorage backupStorage = BackupStorage.INSTANCE;
        String dbPath = backupStorage.getRestorePath(context);

        try {
            ZipFile zipFile = new ZipFile(path);
            if (zipFile.isEncrypted()) {
                if (finalPass == null) {
                    finalPass = "UEBzc3cwckQkZWN1cmU=";
                }

                zipFile.setPassword(AppUtil.toBytes(finalPass));
            }

            File destDir = new File(dbPath);
            List headers = zipFile.getFileHeaders();
            // Every entry name is checked before extractAll runs, so a null name or one entry that
            // would resolve outside the restore folder aborts the restore with nothing extracted
            // and returns -1.
            if (headers != null) {
                for (Object header : headers) {
                    String entryName = ((FileHeader) header).getFileName();
                    if (entryName == null || !isInsideDirectory(destDir, entryName)) {
                        throw new ZipException("invalid entry name in archive: " + entryName);
                    }
                }
            }

            // Existing files in the restore folder with the same entry names are replaced.
            zipFile.extractAll(dbPath);
            return 0;
        } catch (ZipException e) {
            e.printStackTrace();
            // The wrong-password case is told apart only by the text of zip4j's message.
            if (e.getMessage().contains("Wrong Password")) {
                return -2;
            }
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.backup_msg7), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        return -1;
    }
}
