package common.base.app.model;

import app.backup.AppUtil;
import app.model.AppInfo;

/**
 * One app of the older "our apps" grid: its id, name, icon, description, poster, colours and
 * promo video link.
 */
public class AppItem {
    private final int appId;
    private final String name;
    private final int iconRes;
    private final String description;
    private final int posterRes;
    private final int primaryColor;
    private final int primaryDarkColor;
    private final String videoUrl;

    public AppItem(int appId, String name, int iconRes, String description, int posterRes,
                   int primaryColor, int primaryDarkColor, String videoUrl) {
        this.appId = appId;
        this.name = name;
        this.iconRes = iconRes;
        this.description = description;
        this.posterRes = posterRes;
        this.primaryColor = primaryColor;
        this.primaryDarkColor = primaryDarkColor;
        this.videoUrl = videoUrl;
    }

    /**
     * The same app as the newer grid (adapters.AppListAdapter) and the details dialog
     * (dialog.AppDetailsDialog) take it: the app id, name and icon, the poster they show and share.
     */
    public AppInfo toAppInfo() {
        return new AppInfo(appId, name, iconRes, description, description, posterRes, 0, primaryColor,
                videoUrl, AppUtil.getUrl(appId), 0);
    }
}
