package app.model;

import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable holder of the display, share and promo details of one app entry; every field is set
 * only by the constructor.
 */
public final class AppInfo {
    private int iconRes;
    private String title;
    private int titleRes;
    private String description;
    private String shareDescription;
    private int shareIconRes;
    private int iconSizeRes;
    private int colorRes;
    private String promoVideoKey;
    private String shortUrl;
    private int sortOrder;

    /**
     * All string arguments must be non-null; the int resource ids and sort order are stored as
     * given, with no range check.
     */
    public AppInfo(int iconRes, String appTitle, int titleRes, String appDescription, String appShareDescription, int shareIconRes, int iconSizeRes, int colorRes, String promoVideoKey, String appShortUrl, int sortOrder) {
        Intrinsics.checkNotNullParameter(appTitle, "appTitle");
        Intrinsics.checkNotNullParameter(appDescription, "appDescription");
        Intrinsics.checkNotNullParameter(appShareDescription, "appShareDescription");
        Intrinsics.checkNotNullParameter(promoVideoKey, "promoVideoKey");
        Intrinsics.checkNotNullParameter(appShortUrl, "appShortUrl");
        this.iconRes = iconRes;
        this.title = appTitle;
        this.titleRes = titleRes;
        this.description = appDescription;
        this.shareDescription = appShareDescription;
        this.shareIconRes = shareIconRes;
        this.iconSizeRes = iconSizeRes;
        this.colorRes = colorRes;
        this.promoVideoKey = promoVideoKey;
        this.shortUrl = appShortUrl;
        this.sortOrder = sortOrder;
    }

    public final String getDescription() {
        return this.description;
    }

    public final int getTitleRes() {
        return this.titleRes;
    }

    public final int getIconRes() {
        return this.iconRes;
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

    public final int getSortOrder() {
        return this.sortOrder;
    }

    public final int getIconSizeRes() {
        return this.iconSizeRes;
    }

    public final String getPromoVideoKey() {
        return this.promoVideoKey;
    }
}
