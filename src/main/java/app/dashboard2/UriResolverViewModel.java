/*
 * Restores a backup from a user-chosen Uri. It copies the content into the backup area, takes a
 * display name from the Uri path and asks BackupManager to restore the zip with the given
 * password. A -2 status opens RecoverPasswordDialog. The status is also returned in a
 * BackupFileModal, together with the name and the copied path. A null Uri returns null.
 */
package app.dashboard2;

import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;

import text.StringUtils;

import app.backup.BackupManager;
import app.listeners.CustomFieldListener;
import app.model2.BackupFileModal;
import app.ui3.RecoverPasswordDialog;

public final class UriResolverViewModel extends ViewModel {

    public final BackupFileModal resolveFile(Uri uri, Context ctx, String userPassword, CustomFieldListener listener, FragmentManager fragmentManager, boolean startRestore) {
        if (uri != null) {
            BackupManager backupManager = new BackupManager(ctx);
            String backupRestorePath = backupManager.copyUriToBackup(uri);
            // The name stays "" when the path is null or has no ':'. Otherwise it is the second
            // piece after splitting on every ':'. For example, "a:b/c.zip" gives "b/c.zip", but
            // "a:b:c" gives only "b".
            String fileName = "";
            // The file name is the part of the path after the first ':'
            if (uri.getPath() != null)
                if (StringUtils.contains(uri.getPath(), ":", false, 2, null))
                    fileName = ((String[]) StringUtils.split(uri.getPath(), new String[]{":"}, false, 0, 6, null).toArray(new String[0]))[1];
            // The restore runs on the copied file, not on the original Uri, and any status is
            // returned to the caller whether or not the dialog is shown.
            int restoreStatus = backupManager.restoreFromZip(backupRestorePath, userPassword);
            if (restoreStatus == -2) {
                (new RecoverPasswordDialog(listener, startRestore, fileName)).show(fragmentManager, "DisplayPromptDialog");
            }
            return new BackupFileModal(fileName, backupRestorePath, restoreStatus);
        }
        return null;
    }
}
