/*
 * Builds the backup and restore folder paths as strings under the app's external files directory,
 * with the restore folder nested inside the backup folder. The three methods at the end return the
 * backup path unchanged.
 */
package app.storage;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class BackupStorage {
    public static final BackupStorage INSTANCE = new BackupStorage();

    public static String getBackupPath(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        return ctx.getExternalFilesDir("") + File.separator + "Backup";
    }

    public static String getRestorePath(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        File externalFilesDir = ctx.getExternalFilesDir("");
        // Same base as getBackupPath plus a Restore segment, so restore files sit inside the
        // backup folder.
        return externalFilesDir + File.separator + "Backup" + File.separator + "Restore";
    }

    // Callers name the backup folder in these ways too.
    public static String getDirectory(Context ctx) { return getBackupPath(ctx); }
    public static String getBackupDirectory(Context ctx) { return getBackupPath(ctx); }
    public static String backupDirectory(Context ctx) { return getBackupPath(ctx); }

    private BackupStorage() {
    }
}
