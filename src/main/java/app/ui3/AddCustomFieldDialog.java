/*
 * Shows a dialog anchored to the bottom of the screen for adding a custom field, with a spinner of
 * field types and a title input. Window styling, the 95% width and the view cache work as in
 * AddCategoryDialog. onViewCreated fills the spinner from the field_type string array, sets both
 * borders to the hint colour and wires the buttons. Confirm trims the title: an empty one gets an
 * error border and a toast, and anything else is sent with the spinner position to the
 * CustomFieldListener before the dialog closes. Cancel closes the dialog without telling the
 * listener.
 */
package app.ui3;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.renrinix.passwordsecure.interaction.R;

import java.util.LinkedHashMap;
import java.util.Map;

import app.backup.AppUtil;
import app.listeners.CustomFieldListener;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class AddCustomFieldDialog extends DialogFragment {
    private CustomFieldListener listener;
    /**
     * Caches views by ID for findCachedView; emptied in onDestroyView so a new view never reuses
     * old entries.
     */
    public Map viewCache = new LinkedHashMap();

    public AddCustomFieldDialog(CustomFieldListener customFieldListener) {
        Intrinsics.checkNotNullParameter(customFieldListener, "listener");
        this.listener = customFieldListener;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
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
        return layoutInflater.inflate(R.layout.add_custom_field_dialog, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onStart() {
        super.onStart();
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        // The cast truncates, so 1000 px gives 950 and 1081 px gives 1026.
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
        // Captured once and passed into onSaveClick, which then uses it instead of calling
        // requireContext again.
        Context context = requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        ((Spinner) findCachedView(R.id.fieldTypeSpinner)).setAdapter(new ArrayAdapter(context, R.layout.spinner_layout, context.getResources().getStringArray(R.array.field_type)));
        int hintColor = ContextCompat.getColor(context, R.color.hint_color);
        AppUtil.setBorderColor(context, (EditText) findCachedView(R.id.customTitleInput), hintColor);
        AppUtil.setBorderColor(context, (RelativeLayout) findCachedView(R.id.fieldTypeLayout), hintColor);
        // Cancel only dismisses, so the listener hears nothing and no field is added.
        findCachedView(R.id.cancelText).setOnClickListener(clicked -> onCancelClick(this, clicked));
        findCachedView(R.id.confirmText).setOnClickListener(clicked -> onSaveClick(this, context, clicked));
    }

    public void clearViewCache() {
        viewCache.clear();
    }

    /**
     * Returns the cached view, or else finds it under getView() and caches it; returns null when
     * there is no view yet or the ID is absent, without caching that miss.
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

    private static final void onCancelClick(AddCustomFieldDialog addCustomFieldDialog, View view) {
        Intrinsics.checkNotNullParameter(addCustomFieldDialog, "this$0");
        addCustomFieldDialog.dismiss();
    }

    private static final void onSaveClick(AddCustomFieldDialog addCustomFieldDialog, Context context, View view) {
        Intrinsics.checkNotNullParameter(addCustomFieldDialog, "this$0");
        Intrinsics.checkNotNullParameter(context, "$ctx");
        // Trimming makes "  PIN " arrive as "PIN", and an entry of only spaces is rejected as
        // empty.
        String title = StringsKt.trim(((EditText) addCustomFieldDialog.findCachedView(R.id.customTitleInput)).getText().toString()).toString();
        if (title.length() == 0) {
            // The dialog stays open with an error border and a toast, so the user can type a title
            // and confirm again.
            AppUtil.setBorderColor(context, (EditText) addCustomFieldDialog.findCachedView(R.id.customTitleInput), ContextCompat.getColor(context, R.color.color_incorrect));
            AppUtil.showToast(context, new Toast(context), context.getString(R.string.text_insert_custom_title));
            return;
        }
        // The position is read at click time; a spinner with items starts at position 0, and it
        // would be -1 only if the array were empty.
        addCustomFieldDialog.listener.onFieldAdded(((Spinner) addCustomFieldDialog.findCachedView(R.id.fieldTypeSpinner)).getSelectedItemPosition(), title);
        addCustomFieldDialog.dismiss();
    }
}
