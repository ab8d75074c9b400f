/*
 * Shows a message and a single action in a bottom sheet. Tapping the action passes the stored
 * result code to an optional ThemeListener and then dismisses the sheet. The constructor fixes all
 * of the text and the code.
 */
package app.ui3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.renrinix.passwordsecure.interaction.R;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import app.listeners.ThemeListener;

public final class MessageBottomSheet extends BottomSheetDialogFragment {
    private String buttonText;
    private String message;
    private ThemeListener listener;
    /**
     * Passed unchanged to onThemeChanged when the action is tapped.
     */
    private int resultCode;
    public Map views = new LinkedHashMap();

    /**
     * Only the two strings are null-checked. The listener may be null, in which case a tap just
     * dismisses the sheet.
     */
    public MessageBottomSheet(String errorMsg, String btnText, int resultCode, ThemeListener themeListener) {
        Intrinsics.checkNotNullParameter(errorMsg, "errorMsg");
        Intrinsics.checkNotNullParameter(btnText, "btnText");
        this.message = errorMsg;
        this.buttonText = btnText;
        this.resultCode = resultCode;
        this.listener = themeListener;
    }

    private static final void onButtonClicked(MessageBottomSheet messageBottomSheet, View view) {
        Intrinsics.checkNotNullParameter(messageBottomSheet, "this$0");
        ThemeListener themeListener = messageBottomSheet.listener;
        if (themeListener != null) {
            Intrinsics.checkNotNull(themeListener);
            // The listener runs before dismiss(), so the sheet is still showing while it runs.
            themeListener.onThemeChanged(messageBottomSheet.resultCode);
        }
        messageBottomSheet.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View inflate = layoutInflater.inflate(R.layout.bottom_sheet_message, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layou\u2026essage, container, false)");
        ((TextView) inflate.findViewById(R.id.txtMessage)).setText(this.message);
        ((TextView) inflate.findViewById(R.id.txtAction)).setText(this.buttonText);
        inflate.findViewById(R.id.txtAction).setOnClickListener(clicked -> onButtonClicked(this, clicked));
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

    public void clearViews() {
        this.views.clear();
    }
}
