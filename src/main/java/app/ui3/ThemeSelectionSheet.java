/*
 * Shows a bottom sheet for choosing between light and dark themes. darkThemeSelected holds the
 * pending choice, loaded from PasswordSettings each time the view is created. Tapping an option
 * changes only that field and redraws both borders through updateThemeButtons, which needs
 * parentView to be assigned first. Only the apply button writes the choice to PasswordSettings,
 * then notifies the ThemeListener with code 101 and dismisses.
 */
package app.ui3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.renrinix.passwordsecure.interaction.R;

import app.backup.AppUtil;
import app.listeners.ThemeListener;
import app.storage.PasswordSettings;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ThemeSelectionSheet extends BottomSheetDialogFragment {
    private ThemeListener listener;
    /**
     * Pending choice rather than the stored setting; the constructor's true is replaced with the
     * stored theme in onCreateView.
     */
    private boolean darkThemeSelected;
    /**
     * Root of the inflated layout, searched by updateThemeButtons, so it must be set before the
     * first redraw.
     */
    private View parentView;
    public Map viewCache = new LinkedHashMap();

    public ThemeSelectionSheet(ThemeListener themeListener) {
        Intrinsics.checkNotNullParameter(themeListener, "listener");
        this.listener = themeListener;
        darkThemeSelected = true;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View inflate = layoutInflater.inflate(R.layout.bottom_sheet_theme_selection, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "view");
        this.parentView = inflate;
        // Reloaded here so that reopening the sheet shows the saved theme, not a tap that was
        // never applied.
        darkThemeSelected = !PasswordSettings.getInstance(requireContext()).isLightTheme();
        updateThemeButtons();
        ((LinearLayout) inflate.findViewById(R.id.lightThemeOption)).setOnClickListener(clicked -> selectLightTheme(this, clicked));
        ((LinearLayout) inflate.findViewById(R.id.darkThemeOption)).setOnClickListener(clicked -> selectDarkTheme(this, clicked));
        ((Button) inflate.findViewById(R.id.applyThemeButton)).setOnClickListener(clicked -> saveThemeChoice(this, clicked));
        return inflate;
    }

    /**
     * Highlights the chosen option with the app theme colour and stroke 4, and the other with the
     * hint colour and stroke 2; with darkThemeSelected true, dark gets (theme colour, 4) and light
     * gets (hint colour, 2).
     */
    private final void updateThemeButtons() {
        int darkColor = ContextCompat.getColor(requireContext(), darkThemeSelected ? R.color.app_theme_color : R.color.hint_color);
        int lightColor = ContextCompat.getColor(requireContext(), darkThemeSelected ? R.color.hint_color : R.color.app_theme_color);
        boolean selected = !darkThemeSelected;
        int lightStroke = 2;
        int darkStroke = selected ? 2 : 4;
        if (selected) {
            lightStroke = 4;
        }
        AppUtil.drawBorder(requireContext(), parentView.findViewById(R.id.darkThemeLayout), 0, darkColor, darkStroke, 8.0f);
        AppUtil.drawBorder(requireContext(), parentView.findViewById(R.id.lightThemeLayout), 0, lightColor, lightStroke, 8.0f);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public void clearViewCache() {
        viewCache.clear();
    }

    private static final void selectDarkTheme(ThemeSelectionSheet themeSelectionSheet, View view) {
        Intrinsics.checkNotNullParameter(themeSelectionSheet, "this$0");
        themeSelectionSheet.darkThemeSelected = true;
        themeSelectionSheet.updateThemeButtons();
    }

    private static final void selectLightTheme(ThemeSelectionSheet themeSelectionSheet, View view) {
        Intrinsics.checkNotNullParameter(themeSelectionSheet, "this$0");
        themeSelectionSheet.darkThemeSelected = false;
        themeSelectionSheet.updateThemeButtons();
    }

    private static final void saveThemeChoice(ThemeSelectionSheet themeSelectionSheet, View view) {
        Intrinsics.checkNotNullParameter(themeSelectionSheet, "this$0");
        // The setting is written before the listener fires, so the callback already sees the new
        // theme.
        PasswordSettings.getInstance(themeSelectionSheet.requireContext()).setLightTheme(!themeSelectionSheet.darkThemeSelected);
        themeSelectionSheet.listener.onThemeChanged(101);
        themeSelectionSheet.dismiss();
    }
}
