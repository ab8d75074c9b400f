/*
 * Stores app settings, one-time menu marker flags and an app version number in a single private
 * SharedPreferences file, reached through one shared instance. Each getter reads its key with a
 * fixed default. Each setter opens a fresh editor, writes one key and applies it. Alias methods at
 * the end forward to the same keys, and the fingerprint-prompt pair inverts the marker flag, so
 * both naming schemes read and write one stored value.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrinix.passwordsecure.interaction.R;

public class PasswordSettings {
    /**
     * Static, so every access goes through the file opened by the first constructed instance.
     */
    private static SharedPreferences preferences;
    private static PasswordSettings instance;
    /**
     * Holds only the most recent editor; each setter replaces it before writing.
     */
    private SharedPreferences.Editor editor;

    /**
     * These strings are the keys stored on the device; renaming one leaves existing saved values
     * under the old name, and the getter falls back to its default.
     */
    private String appVersionKey = "appVersion";
    private String fingerPrintEnabledKey = "isFingerPrintEnabled";
    private String fingerPrintBlockKey = "isFingerPrintBlock";
    private String fingerPrintMarkerKey = "isFingerPrintMarker";
    private String lightThemeKey = "isLightTheme";
    private String backupMarkerKey = "isBackupMarker";
    private String feedbackMarkerKey = "isFeedbackMarker";
    private String shareMarkerKey = "isShareMarker";
    private String rateMarkerKey = "isRateMarker";
    private String ourAppsMarkerKey = "isOurAppsMarker";
    private String helpMarkerKey = "isHelpMarker";
    private String aboutUsMarkerKey = "isAboutUsMarker";
    private String themeMarkerKey = "isThemeMarker";
    private String websiteMarkerKey = "isWebsiteMarker";
    private String featuresMarkerKey = "isFeaturesMarker";

    private PasswordSettings(Context ctx) {
        // The file name is the app_name string resource plus Pref, so changing that resource
        // points the settings at a different, empty file.
        preferences = ctx.getSharedPreferences(ctx.getString(R.string.app_name) + "Pref", Context.MODE_PRIVATE);
    }

    public static PasswordSettings getInstance(Context ctx) {
        // The first caller's Context opens the file; later calls ignore their ctx and return the
        // same object.
        if (instance == null) instance = new PasswordSettings(ctx);
        return instance;
    }

    /**
     * Marker flags ("new" dots on menu items) read true until their setter stores false.
     */
    public boolean isAboutUsMarker() {
        return preferences.getBoolean(aboutUsMarkerKey, true);
    }

    public boolean isBackupMarker() {
        return preferences.getBoolean(backupMarkerKey, true);
    }

    public boolean isFeaturesMarker() {
        return preferences.getBoolean(featuresMarkerKey, true);
    }

    public boolean isFeedbackMarker() {
        return preferences.getBoolean(feedbackMarkerKey, true);
    }

    public boolean isFingerPrintBlock() {
        // Fingerprint block and enabled default to false, unlike the marker flags.
        return preferences.getBoolean(fingerPrintBlockKey, false);
    }

    public boolean isFingerPrintEnabled() {
        return preferences.getBoolean(fingerPrintEnabledKey, false);
    }

    public boolean isFingerPrintMarker() {
        return preferences.getBoolean(fingerPrintMarkerKey, true);
    }

    public boolean isHelpMarker() {
        return preferences.getBoolean(helpMarkerKey, true);
    }

    public boolean isLightTheme() {
        // Light theme reads true until setLightTheme(false) is stored.
        return preferences.getBoolean(lightThemeKey, true);
    }

    public boolean isOurAppsMarker() {
        return preferences.getBoolean(ourAppsMarkerKey, true);
    }

    public boolean isRateMarker() {
        return preferences.getBoolean(rateMarkerKey, true);
    }

    public boolean isShareMarker() {
        return preferences.getBoolean(shareMarkerKey, true);
    }

    public boolean isThemeMarker() {
        return preferences.getBoolean(themeMarkerKey, true);
    }

    public boolean isWebsiteMarker() {
        return preferences.getBoolean(websiteMarkerKey, true);
    }

    public void setAboutUsMarker(boolean isAboutUsMarker) {
        editor = preferences.edit();
        editor.putBoolean(aboutUsMarkerKey, isAboutUsMarker);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        editor.apply();
    }

    public void setFeedbackMarker(boolean isFeedbackMarker) {
        editor = preferences.edit();
        editor.putBoolean(feedbackMarkerKey, isFeedbackMarker);
        editor.apply();
    }

    public void setFingerPrintBlock(boolean isFingerPrintBlock) {
        editor = preferences.edit();
        editor.putBoolean(fingerPrintBlockKey, isFingerPrintBlock);
        editor.apply();
    }

    public void setFingerPrintEnabled(boolean isFingerPrintEnabled) {
        editor = preferences.edit();
        editor.putBoolean(fingerPrintEnabledKey, isFingerPrintEnabled);
        editor.apply();
    }

    public void setHelpMarker(boolean isHelpMarker) {
        editor = preferences.edit();
        editor.putBoolean(helpMarkerKey, isHelpMarker);
        editor.apply();
    }

    public void setLightTheme(boolean isLightTheme) {
        editor = preferences.edit();
        editor.putBoolean(lightThemeKey, isLightTheme);
        editor.apply();
    }

    public void setOurAppsMarker(boolean isOurAppsMarker) {
        editor = preferences.edit();
        editor.putBoolean(ourAppsMarkerKey, isOurAppsMarker);
        editor.apply();
    }

    public void setRateMarker(boolean isRateMarker) {
        editor = preferences.edit();
        editor.putBoolean(rateMarkerKey, isRateMarker);
        editor.apply();
    }

    public void setShareMarker(boolean isShareMarker) {
        editor = preferences.edit();
        editor.putBoolean(shareMarkerKey, isShareMarker);
        editor.apply();
    }

    public void setThemeMarker(boolean isThemeMarker) {
        editor = preferences.edit();
        editor.putBoolean(themeMarkerKey, isThemeMarker);
        editor.apply();
    }

    public void setWebsiteMarker(boolean isWebsiteMarker) {
        editor = preferences.edit();
        editor.putBoolean(websiteMarkerKey, isWebsiteMarker);
        editor.apply();
    }

    public void setBackupMarker(boolean isBackupMarker) {
        editor = preferences.edit();
        editor.putBoolean(backupMarkerKey, isBackupMarker);
        editor.apply();
    }

    public void setFingerPrintMarker(boolean isFingerPrintMarker) {
        editor = preferences.edit();
        editor.putBoolean(fingerPrintMarkerKey, isFingerPrintMarker);
        editor.apply();
    }

    /**
     * -1 until a version has been stored.
     */
    public int getAppVersion() {
        return preferences.getInt(appVersionKey, -1);
    }

    public void setAppVersion(int appVersion) {
        editor = preferences.edit();
        editor.putInt(appVersionKey, appVersion);
        editor.apply();
    }

    /**
     * Whether the fingerprint setting is on, under the name several screens use.
     */
    public boolean isEnabled() {
        return isFingerPrintEnabled();
    }

    // The older dashboard (DashboardActivityNew) reads its drawer dots and the fingerprint prompt under these names.
    public boolean isBackupEnabled() { return isBackupMarker(); }
    public boolean isFeedbackEnabled() { return isFeedbackMarker(); }
    public boolean isShareEnabled() { return isShareMarker(); }
    public boolean isRateEnabled() { return isRateMarker(); }
    public boolean isMoreAppsEnabled() { return isOurAppsMarker(); }
    public boolean isHelpEnabled() { return isHelpMarker(); }
    public boolean isAboutUsEnabled() { return isAboutUsMarker(); }
    /**
     * Two forwards deep: isFingerprintAsked, then the negated fingerprint marker.
     */
    public boolean isFingerprintPrompted() { return isFingerprintAsked(); }
    public boolean isFingerprintSkipped() { return isFingerprintDenied(); }
    /**
     * Stores the negation, so setFingerprintPrompted(true) writes marker false and
     * isFingerprintPrompted then returns true; with nothing stored the marker reads true and the
     * prompt counts as not yet asked.
     */
    public void setFingerprintPrompted(boolean isPrompted) { setFingerPrintMarker(!isPrompted); }

    // The newer dashboard's first-time fingerprint prompt: BiometricBottomSheet clears the marker once answered.
    public boolean isFingerprintAsked() { return !isFingerPrintMarker(); }
    /**
     * Same key as isFingerPrintBlock, so isFingerprintSkipped, isFingerprintDenied and
     * isFingerPrintBlock always agree.
     */
    public boolean isFingerprintDenied() { return isFingerPrintBlock(); }
}
