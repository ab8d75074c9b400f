/*
 * Notified with an int code after a theme change; ThemeSelectionSheet sends 101.
 */
package app.listeners;

public interface ThemeListener {
    void onThemeChanged(int code);
}
