/*
 * Shows a yes/no alert whose icon, title, message and button labels come from an AlertModal,
 * themed light or dark from the stored settings. Each button reports a fixed value for the
 * configured item to the RangeListener, first through onRangeSet and then through onRangeStepped
 * with the item index, and then closes the dialog. The helper keeps no state beyond its
 * constructor arguments, so each call to show() builds a fresh dialog.
 */
package app.ui3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.core.content.ContextCompat;

import com.renrinix.passwordsecure.interaction.R;

import kotlin.jvm.internal.Intrinsics;
import app.listeners.RangeListener;
import app.model2.AlertModal;
import app.storage.PasswordSettings;

public final class AlertDialogHelper {
    private final AlertModal alertModal;
    private final Context context;
    /**
     * Passed as the first argument of both listener calls; itemIndex goes only to onRangeStepped.
     */
    private final int itemId;
    private final int itemIndex;
    private final RangeListener listener;

    /**
     * All three object arguments are null-checked here, so a missing context, modal or listener
     * fails at construction rather than on a click.
     */
    public AlertDialogHelper(Context ctx, AlertModal alertModal, RangeListener rangeListener, int itemId, int itemIndex) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(alertModal, "alertModal");
        Intrinsics.checkNotNullParameter(rangeListener, "listener");
        this.context = ctx;
        this.alertModal = alertModal;
        this.listener = rangeListener;
        this.itemId = itemId;
        this.itemIndex = itemIndex;
    }

    private static final void onNegativeClicked(AlertDialogHelper alertDialogHelper, DialogInterface dialogInterface, int which) {
        Intrinsics.checkNotNullParameter(alertDialogHelper, "this$0");
        Intrinsics.checkNotNullParameter(dialogInterface, "dialogInterface");
        // The negative button reports 1 and the positive button reports 0. onRangeSet always comes
        // before onRangeStepped, and the dialog is dismissed only after both calls return.
        alertDialogHelper.listener.onRangeSet(alertDialogHelper.itemId, 1);
        alertDialogHelper.listener.onRangeStepped(alertDialogHelper.itemId, 1, alertDialogHelper.itemIndex);
        dialogInterface.dismiss();
    }

    private static final void onPositiveClicked(AlertDialogHelper alertDialogHelper, DialogInterface dialogInterface, int which) {
        Intrinsics.checkNotNullParameter(alertDialogHelper, "this$0");
        Intrinsics.checkNotNullParameter(dialogInterface, "dialogInterface");
        alertDialogHelper.listener.onRangeSet(alertDialogHelper.itemId, 0);
        alertDialogHelper.listener.onRangeStepped(alertDialogHelper.itemId, 0, alertDialogHelper.itemIndex);
        dialogInterface.dismiss();
    }

    public final void show() {
        AlertDialog dialog = new AlertDialog.Builder(this.context, PasswordSettings.getInstance(this.context).isLightTheme() ? AlertDialog.THEME_HOLO_LIGHT : AlertDialog.THEME_HOLO_DARK).setIcon(android.R.drawable.ic_dialog_alert).setMessage(this.alertModal.getMessage()).setTitle(this.alertModal.getTitle()).setPositiveButton(this.alertModal.getPositiveTxt(), (dialogInterface, which) -> onPositiveClicked(this, dialogInterface, which)).setNegativeButton(this.alertModal.getNegativeTxt(), (dialogInterface, which) -> onNegativeClicked(this, dialogInterface, which)).create();
        dialog.show();
        // Colours are applied after show(), when the shown dialog's buttons are looked up. Both
        // buttons get the same colour.
        int buttonColor = ContextCompat.getColor(this.context, R.color.secondary_btn_color);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(buttonColor);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(buttonColor);
    }
}
