/*
 * Holds four immutable int values for one theme, set in the constructor and read back through one
 * getter each.
 */
package app.model;

/**
 * The four colours of an app theme: toolbar, status bar, text and accent (in constructor order).
 */
public final class ThemeColorsModel {
    private final int toolbarColor;
    private final int statusBarColor;
    private final int textColor;
    private final int accentRes;

    /**
     * Arguments are stored exactly as given, with no checks, and the getters return them
     * unchanged.
     */
    public ThemeColorsModel(int toolbarColor, int statusBarColor, int textColor, int accentRes) {
        this.toolbarColor = toolbarColor;
        this.statusBarColor = statusBarColor;
        this.textColor = textColor;
        this.accentRes = accentRes;
    }

    public final int getToolbarColor() {
        return this.toolbarColor;
    }

    public final int getStatusBarColor() {
        return this.statusBarColor;
    }

    public final int getTextColor() {
        return this.textColor;
    }

    public final int getAccentRes() {
        return this.accentRes;
    }
}
