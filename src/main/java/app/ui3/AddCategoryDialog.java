/*
 * Shows a dialog anchored to the bottom of the screen that asks for a category name, both for
 * creating and for renaming. onCreateView styles the dialog window and inflates the layout.
 * onStart sizes the window to 95% of the screen width. onViewCreated fills in the initial title
 * and wires the buttons. A save trims the input and, if any text is left, hands it to the
 * TitleListener. Any dismissal that follows no successful save reports onCancelled through the
 * dismiss listener. Every view lookup goes through a per-view cache that is emptied when the view
 * is destroyed.
 */
package app.ui3;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.renrinix.passwordsecure.interaction.R;

import java.util.LinkedHashMap;
import java.util.Map;

import app.backup.AppUtil;
import app.listeners.TitleListener;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class AddCategoryDialog extends DialogFragment {
    private final TitleListener listener;
    private final String initialTitle;
    private final boolean updateMode;
    /**
     * Set only after a non-empty title has been delivered; onDismissed reads it to tell a save
     * apart from any other dismissal.
     */
    private boolean saved;
    /**
     * Maps a view ID to its found View so repeated lookups skip findViewById; cleared in
     * onDestroyView so a recreated hierarchy never gets stale views.
     */
    public Map viewCache = new LinkedHashMap();

    /**
     * titleStr fills the name field, and updateMode picks the update or create label for the
     * confirm button; both references are null-checked.
     */
    public AddCategoryDialog(TitleListener titleListener, String titleStr, boolean updateMode) {
        Intrinsics.checkNotNullParameter(titleListener, "listener");
        Intrinsics.checkNotNullParameter(titleStr, "titleStr");
        this.listener = titleListener;
        this.initialTitle = titleStr;
        this.updateMode = updateMode;
    }

    /**
     * Create mode with an empty starting title.
     */
    public AddCategoryDialog(TitleListener titleListener) {
        this(titleListener, "", false);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // getDialog must be non-null at this point; if the dialog has no window, the styling is
        // simply skipped.
        Dialog backgroundDialog = getDialog();
        Intrinsics.checkNotNull(backgroundDialog);
        Window backgroundWindow = backgroundDialog.getWindow();
        if (backgroundWindow != null) {
            backgroundWindow.setBackgroundDrawableResource(R.drawable.dialog_bg_rectangle);
        }
        Dialog gravityDialog = getDialog();
        Intrinsics.checkNotNull(gravityDialog);
        Window gravityWindow = gravityDialog.getWindow();
        if (!(gravityWindow == null)) {
            gravityWindow.setGravity(Gravity.BOTTOM);
        }
        return layoutInflater.inflate(R.layout.add_category_dialog, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cast truncates, so 1000 px gives 950 and 1081 px gives 1026 (from 1026.95).
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        int width = (int) (widthPixels * 0.95);
        Dialog dialog = getDialog();
        Intrinsics.checkNotNull(dialog);
        Window window = dialog.getWindow();
        if (!(window == null)) {
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // Reset so that a recreated view starts out unsaved; the input border begins in the
        // neutral hint colour.
        saved = false;
        AppUtil.setBorderColor(requireContext(), (EditText) findCachedView(R.id.categoryNameInput), ContextCompat.getColor(requireContext(), R.color.hint_color));
        findCachedView(R.id.cancelText).setOnClickListener(clicked -> onCancelClick(this, clicked));
        ((TextView) findCachedView(R.id.confirmText)).setText(getString(updateMode ? R.string.text_update : R.string.text_create));
        ((EditText) findCachedView(R.id.categoryNameInput)).setText(initialTitle);
        findCachedView(R.id.confirmText).setOnClickListener(clicked -> onSaveClick(this, clicked));
        // Any dismissal, whatever its cause, reaches onDismissed, which reports cancellation
        // unless a save came first.
        Dialog dialog = getDialog();
        if (!(dialog == null)) {
            dialog.setOnDismissListener(dialogInterface -> onDismissed(this, dialogInterface));
        }
    }

    public void clearViewCache() {
        viewCache.clear();
    }

    /**
     * Returns the cached view, or else finds it under getView() and caches it. Returns null before
     * a view exists or when the ID is absent, and null results are not cached, so a later call
     * tries again.
     */
    public View findCachedView(int id) {
        View view = (View) viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View rootView = getView();
        if (rootView == null) {
            return null;
        }
        View foundView = rootView.findViewById(id);
        if (foundView == null) {
            return null;
        }
        viewCache.put(Integer.valueOf(id), foundView);
        return foundView;
    }

    private static final void onCancelClick(AddCategoryDialog addCategoryDialog, View view) {
        Intrinsics.checkNotNullParameter(addCategoryDialog, "this$0");
        addCategoryDialog.listener.onCancelled();
        addCategoryDialog.dismiss();
    }

    private static final void onSaveClick(AddCategoryDialog addCategoryDialog, View view) {
        Intrinsics.checkNotNullParameter(addCategoryDialog, "this$0");
        // Trimming turns "  Work " into "Work", and an entry of only spaces counts as empty.
        String title = StringsKt.trim(((EditText) addCategoryDialog.findCachedView(R.id.categoryNameInput)).getText().toString()).toString();
        if (title.length() > 0) {
            addCategoryDialog.listener.onTitleEntered(title);
            // Set before dismiss so that onDismissed sees the save and skips onCancelled.
            addCategoryDialog.saved = true;
            addCategoryDialog.dismiss();
            return;
        }
        // Empty title: the border turns to the error colour and a toast asks for a name, while the
        // dialog stays open for another try.
        AppUtil.setBorderColor(addCategoryDialog.requireContext(), (EditText) addCategoryDialog.findCachedView(R.id.categoryNameInput), ContextCompat.getColor(addCategoryDialog.requireContext(), R.color.color_incorrect));
        AppUtil.showToast(addCategoryDialog.requireContext(), new Toast(addCategoryDialog.requireContext()), addCategoryDialog.requireContext().getString(R.string.text_insert_category_name));
    }

    private static final void onDismissed(AddCategoryDialog addCategoryDialog, DialogInterface dialogInterface) {
        Intrinsics.checkNotNullParameter(addCategoryDialog, "this$0");
        if (!addCategoryDialog.saved) {
            addCategoryDialog.listener.onCancelled();
        }
    }
}
