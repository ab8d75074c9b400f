/*
 * Routes the results of two AndroidX activity-result launchers, registered on a fragment, to a
 * ResultListener and tags each callback with a request code the caller sets beforehand. The
 * permission launcher reports onItemSelected when every requested permission was granted and
 * onItemRemoved otherwise. The activity launcher reports onIntentResult on RESULT_OK.
 * hasPermissions checks current grants without launching anything.
 */
package app.backup;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.listeners.ResultListener;

public final class PermissionRequester {

    /**
     * Starts at -1 and is shared by both launchers; it is read when the result arrives, so calling
     * setRequestCode between a launch and its result changes the code the listener receives.
     */
    private int requestCode;
    private final Context context;
    private final ResultListener listener;
    private final Fragment fragment;
    private final ActivityResultLauncher multiplePermissionsLauncher;
    private final ActivityResultLauncher singlePermissionLauncher;

    public final void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Returns false at the first permission not granted. Below Android M, with a null context or
     * with no permissions, it returns true without checking, since runtime grants start at M; a
     * null permission name throws NullPointerException.
     */
    public final boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            int index = 0;

            for(int count = permissions.length; index < count; ++index) {
                String permission = permissions[index];
                Objects.requireNonNull(permission);
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * A map with no entries counts as all granted and reports onItemSelected.
     */
    private static final void handleMultiplePermissions(PermissionRequester requester, Map permissionsGranted) {
        Set entries = permissionsGranted.entrySet();
        boolean isCollection = entries instanceof Collection;
        boolean anyDenied = false;
        if (!isCollection || !entries.isEmpty()) {
            for (Object entry : entries) {
                if (!((Boolean)((Map.Entry)entry).getValue()).booleanValue()) {
                    anyDenied = true;
                    break;
                }
            }
        }

        if (anyDenied) {
            requester.listener.onItemRemoved(requester.requestCode);
        } else {
            requester.listener.onItemSelected(requester.requestCode);
        }

    }

    private static final void handleSinglePermission(PermissionRequester requester, ActivityResult result) {
        // Any other result code, including a cancel, is reported as removed.
        if (result.getResultCode() == Activity.RESULT_OK) {
            requester.listener.onIntentResult(requester.requestCode, result.getData());
        } else {
            requester.listener.onItemRemoved(requester.requestCode);
        }

    }

    public final ActivityResultLauncher getMultiplePermissionsLauncher() {
        return this.multiplePermissionsLauncher;
    }

    public final ActivityResultLauncher getSinglePermissionLauncher() {
        return this.singlePermissionLauncher;
    }

    /**
     * The constructor registers both launchers, so it must run before the fragment is started, as
     * registerForActivityResult requires.
     */
    public PermissionRequester(Context ctx, Fragment fragment, ResultListener listener) {
        this.context = ctx;
        this.fragment = fragment;
        this.listener = listener;
        this.requestCode = -1;
        this.multiplePermissionsLauncher = fragment.registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> handleMultiplePermissions(this, result));
        // This launcher starts an activity for a result; the Intent it is launched with decides
        // what runs, and the returned data goes to onIntentResult.
        this.singlePermissionLauncher = fragment.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> handleSinglePermission(this, result));
    }
}
