package app.ui3;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.h_2;

import com.renrinix.passwordsecure.interaction.R;

import java.util.LinkedHashMap;
import java.util.Map;

import app.backup.AppUtil;
import app.listeners.CustomFieldListener;

import e3.l_2;

import l3.f_2;

public final class AddCustomFieldDialog extends h_2 {
    private CustomFieldListener listener;
    public Map viewCache = new LinkedHashMap();

    public AddCustomFieldDialog(CustomFieldListener customFieldListener) {
        l_2.f(customFieldListener, "listener");
        this.listener = customFieldListener;
    }

    @Override
    public View L0(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        l_2.f(layoutInflater, "inflater");
        Dialog backgroundDialog = i2();
        l_2.c(backgroundDialog);
        Window backgroundWindow = backgroundDialog.getWindow();
        if (backgroundWindow != null) {
            backgroundWindow.setBackgroundDrawableResource(R.drawable.dialog_bg_rectangle);
        }
        Dialog gravityDialog = i2();
        l_2.c(gravityDialog);
        Window gravityWindow = gravityDialog.getWindow();
        if (!(gravityWindow == null)) {
            gravityWindow.setGravity(80);
        }
        return layoutInflater.inflate(R.layout.add_custom_field_dialog, viewGroup, false);
    }

    @Override
    public void O0() {
        super.O0();
        clearViewCache();
    }

    @Override
    public void e1() {
        super.e1();
        int widthPixels = d0().getDisplayMetrics().widthPixels;
        int width = (int) (widthPixels * 0.95);
        Dialog dialog = i2();
        l_2.c(dialog);
        Window window = dialog.getWindow();
        if (!(window == null)) {
            window.setLayout(width, -2);
        }
    }

    @Override
    public void g1(View view, Bundle bundle) {
        l_2.f(view, "view");
        super.g1(view, bundle);
        Context context = K1();
        l_2.e(context, "requireContext()");
        ((Spinner) findCachedView(R.id.fieldTypeSpinner)).setAdapter(new ArrayAdapter(context, R.layout.spinner_layout, context.getResources().getStringArray(R.array.field_type)));
        int hintColor = ContextCompat.getColor(context, R.color.hint_color);
        AppUtil.setBorderColor(context, (EditText) findCachedView(R.id.customTitleInput), hintColor);
        AppUtil.setBorderColor(context, (RelativeLayout) findCachedView(R.id.fieldTypeLayout), hintColor);
        ((TextView) findCachedView(R.id.cancelText)).setOnClickListener(clicked -> onCancelClick(this, clicked));
        ((TextView) findCachedView(R.id.confirmText)).setOnClickListener(clicked -> onSaveClick(this, context, clicked));
    }

    public void clearViewCache() {
        viewCache.clear();
    }

    public View findCachedView(int i) {
        View view = (View) viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View rootView = m0();
        if (rootView == null) {
            return null;
        }
        View findViewById = rootView.findViewById(i);
        if (findViewById == null) {
            return null;
        }
        viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    private static final void onCancelClick(AddCustomFieldDialog addCustomFieldDialog, View view) {
        l_2.f(addCustomFieldDialog, "this$0");
        addCustomFieldDialog.f2();
    }

    private static final void onSaveClick(AddCustomFieldDialog addCustomFieldDialog, Context context, View view) {
        l_2.f(addCustomFieldDialog, "this$0");
        l_2.f(context, "$ctx");
        String title = f_2.U(((EditText) addCustomFieldDialog.findCachedView(R.id.customTitleInput)).getText().toString()).toString();
        if (title.length() == 0) {
            AppUtil.setBorderColor(context, (EditText) addCustomFieldDialog.findCachedView(R.id.customTitleInput), ContextCompat.getColor(context, R.color.color_incorrect));
            AppUtil.showToast(context, new Toast(context), context.getString(R.string.text_insert_custom_title));
            return;
        }
        addCustomFieldDialog.listener.onFieldAdded(((Spinner) addCustomFieldDialog.findCachedView(R.id.fieldTypeSpinner)).getSelectedItemPosition(), title);
        addCustomFieldDialog.f2();
    }
}
