/*
 * Carries the fixed details of one app entry: an id, title, description and share text, icon and
 * share-icon resource ids, three colour ints, a promo video key and a short URL. Every value is
 * set once in the constructor and afterwards only read through getters, because the class has no
 * setters. Callers therefore get back exactly what the instance was built with.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class AppInfo {
    private int appId;
    private String title;
    private int iconRes;
    private String description;
    private String shareDescription;
    private int shareIconRes;
    private int primaryColor;
    private int secondaryColor;
    private String promoVideoKey;
    private String shortUrl;
    private int tertiaryColor;

    /**
     * All string arguments must be non-null; the ids, resources and colours are stored as given,
     * with no range check.
     */
    public AppInfo(int appId, String appTitle, int iconRes, String appDescription, String appShareDescription, int shareIconRes, int primaryColor, int secondaryColor, String promoVideoKey, String appShortUrl, int tertiaryColor) {
        // Each check fails at construction and names the offending parameter, so the string
        // getters below never return null.
        Intrinsics.checkNotNullParameter(appTitle, "appTitle");
        Intrinsics.checkNotNullParameter(appDescription, "appDescription");
        Intrinsics.checkNotNullParameter(appShareDescription, "appShareDescription");
        Intrinsics.checkNotNullParameter(promoVideoKey, "promoVideoKey");
        Intrinsics.checkNotNullParameter(appShortUrl, "appShortUrl");
        // The string parameters are stored under shorter names: appTitle is kept as title,
        // appDescription as description and appShortUrl as shortUrl, so callers must keep the
        // positional order exactly.
        this.appId = appId;
        this.title = appTitle;
        this.iconRes = iconRes;
        this.description = appDescription;
        this.shareDescription = appShareDescription;
        this.shareIconRes = shareIconRes;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.promoVideoKey = promoVideoKey;
        this.shortUrl = appShortUrl;
        this.tertiaryColor = tertiaryColor;
    }

    public final String getDescription() {
        return this.description;
    }

    public final int getIconRes() {
        return this.iconRes;
    }

    public final int getAppId() {
        return this.appId;
    }

    public final int getShareIconRes() {
        return this.shareIconRes;
    }

    public final String getShareDescription() {
        return this.shareDescription;
    }

    public final String getShortUrl() {
        return this.shortUrl;
    }

    public final String getTitle() {
        return this.title;
    }

    public final int getTertiaryColor() {
        return this.tertiaryColor;
    }

    public final int getPrimaryColor() {
        return this.primaryColor;
    }

    public final String getPromoVideoKey() {
        return this.promoVideoKey;
    }
}
