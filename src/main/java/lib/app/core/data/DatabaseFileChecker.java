package lib.app.core.data;

import android.content.Context;
import android.widget.Toast;

import com.renrinix.passwordsecure.R;

import java.io.File;

import app.backup.BackupManager;
import app.storage.BackupStorage;

/**
 * The older backup and restore screens' backup file, made and opened by BackupManager: a backup is
 * written into BackupStorage's backup folder, and a chosen backup is extracted into its restore
 * folder, where the import reads it.
 */
public class DatabaseFileChecker {
    private final Context context;
    private String dirPath, fileName;

    public DatabaseFileChecker(Context context) {
        this.context = context;
    }

    public DatabaseFileChecker(Context context, String dirPath, String fileName) {
        this(context);
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    /** Backs the vault up; the new backup's file name, or null when it failed. */
    public String exportDatabase() {
        String zipPath = new BackupManager(context).zipDatabase(BackupStorage.getBackupPath(context), null);
        return zipPath == null ? null : new File(zipPath).getName();
    }

    /**
     * Extracts the chosen backup for the import: 0 when done, -1 when the file is no backup, which
     * the user is told as the newer restore screen tells it.
     */
    public int getFileStatus() {
        int status = new BackupManager(context).restoreFromZip(dirPath + File.separator + fileName, null);
        if (status == -1)
            Toast.makeText(context, context.getString(R.string.backup_msg6), Toast.LENGTH_SHORT).show();
        return status;
    }
}
