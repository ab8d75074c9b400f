package app.ui3;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.h_2;

import com.renrinix.passwordsecure.interaction.R;

import java.util.LinkedHashMap;
import java.util.Map;

import app.backup.AppUtil;
import app.listeners.TitleListener;

import e3.g_2;
import e3.l_2;

import l3.f_2;

public final class AddCategoryDialog extends h_2 {
    private final TitleListener listener;
    private final String initialTitle;
    private final boolean updateMode;
    private boolean saved;
    public Map viewCache = new LinkedHashMap();

    public AddCategoryDialog(TitleListener titleListener, String str, boolean z) {
        l_2.f(titleListener, "listener");
        l_2.f(str, "titleStr");
        this.listener = titleListener;
        this.initialTitle = str;
        this.updateMode = z;
    }

    public AddCategoryDialog(TitleListener titleListener, String str, boolean z, int i, g_2 marker) {
        this(titleListener, (i & 2) != 0 ? "" : str, (i & 4) != 0 ? false : z);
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
        return layoutInflater.inflate(R.layout.add_category_dialog, viewGroup, false);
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
        saved = false;
        AppUtil.setBorderColor(K1(), (EditText) findCachedView(R.id.categoryNameInput), ContextCompat.getColor(K1(), R.color.hint_color));
        ((TextView) findCachedView(R.id.cancelText)).setOnClickListener(clicked -> onCancelClick(this, clicked));
        ((TextView) findCachedView(R.id.confirmText)).setText(j0(updateMode ? R.string.text_update : R.string.text_create));
        ((EditText) findCachedView(R.id.categoryNameInput)).setText(initialTitle);
        ((TextView) findCachedView(R.id.confirmText)).setOnClickListener(clicked -> onSaveClick(this, clicked));
        Dialog dialog = i2();
        if (!(dialog == null)) {
            dialog.setOnDismissListener(dialogInterface -> onDismissed(this, dialogInterface));
        }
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

    private static final void onCancelClick(AddCategoryDialog addCategoryDialog, View view) {
        l_2.f(addCategoryDialog, "this$0");
        addCategoryDialog.listener.onCancelled();
        addCategoryDialog.f2();
    }

    private static final void onSaveClick(AddCategoryDialog addCategoryDialog, View view) {
        l_2.f(addCategoryDialog, "this$0");
        String title = f_2.U(((EditText) addCategoryDialog.findCachedView(R.id.categoryNameInput)).getText().toString()).toString();
        if (title.length() > 0) {
            addCategoryDialog.listener.onTitleEntered(title);
            addCategoryDialog.saved = true;
            addCategoryDialog.f2();
            return;
        }
        AppUtil.setBorderColor(addCategoryDialog.K1(), (EditText) addCategoryDialog.findCachedView(R.id.categoryNameInput), ContextCompat.getColor(addCategoryDialog.K1(), R.color.color_incorrect));
        AppUtil.showToast(addCategoryDialog.K1(), new Toast(addCategoryDialog.K1()), addCategoryDialog.K1().getString(R.string.text_insert_category_name));
    }

    private static final void onDismissed(AddCategoryDialog addCategoryDialog, DialogInterface dialogInterface) {
        l_2.f(addCategoryDialog, "this$0");
        if (!addCategoryDialog.saved) {
            addCategoryDialog.listener.onCancelled();
        }
    }
}
