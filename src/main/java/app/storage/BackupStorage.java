package app.storage;

import android.content.Context;

import e3.KotlinIntrinsicsExcluded;

import java.io.File;

public final class BackupStorage {
    public static final BackupStorage INSTANCE = new BackupStorage();

    public final String getBackupPath(Context ctx) {
        KotlinIntrinsicsExcluded.checkNotNullParameter((Object) ctx, "ctx");
        // This only builds the path string; the Backup folder is not created here.
        return ctx.getExternalFilesDir("") + File.separator + "Backup";
    }

    public final String getRestorePath(Context ctx) {
        KotlinIntrinsicsExcluded.checkNotNullParameter((Object) ctx, "ctx");
        File externalFilesDir = ctx.getExternalFilesDir("");
        // The restore folder sits inside the Backup folder from getBackupPath.
        return externalFilesDir + File.separator + "Backup" + File.separator + "Restore";
    }

    private BackupStorage() {
    }
}
