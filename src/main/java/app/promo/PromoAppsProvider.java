/*
 * Builds a fresh list of eight AppInfo records for promoted apps, each with an id, name, icon,
 * description, share subject, poster, three colors and two literal string arguments. Names,
 * descriptions and share subjects come from getString, and colors come from ContextCompat.getColor
 * on the caller's context, so they follow that context's current resources and configuration. The
 * list keeps the insertion order below, not id order.
 */
package app.promo;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModel;

import app.model.AppInfo;

import com.renrinix.passwordsecure.R;

import java.util.ArrayList;

/**
 * Builds the list of promoted apps.
 */
public final class PromoAppsProvider extends ViewModel {

    /**
     * Returns the list of promoted apps, with texts and colors read from the given context's resources.
     */
    public final ArrayList<AppInfo> buildPromoApps(Context ctx) {
        // A new list is created on every call, so a caller may change it without affecting later
        // calls. It is a raw ArrayList returned as ArrayList<AppInfo>, and each element added is
        // an AppInfo.
        ArrayList promoAppList = new ArrayList();
        // Each entry follows the same steps: read the three strings, pick the icon and poster
        // drawables, resolve the three colors, then add one AppInfo.
        String appName = ctx.getString(R.string.trippieAppName);
        int appIconId = R.drawable.ic_app_trippie;
        String longDesc = ctx.getString(R.string.trippieDesc);
        String shareSubject = ctx.getString(R.string.shareTrippieApp);
        int posterId = R.drawable.trippie_poster;
        // getColor returns a resolved color int, so AppInfo receives final color values here. The
        // icon and poster, by contrast, are passed as resource ids.
        int colorPrimary = ContextCompat.getColor(ctx, R.color.trippiePrimaryColor);
        int colorSecondary = ContextCompat.getColor(ctx, R.color.trippieSecondaryColor);
        int colorTertiary = ContextCompat.getColor(ctx, R.color.trippieTertiaryColor);
        // The constructor takes the tertiary color last, after the two string arguments, rather
        // than next to the other colors. This first entry has id 1006.
        promoAppList.add(new AppInfo(1006, appName, appIconId, longDesc, shareSubject, posterId, colorPrimary, colorSecondary, "https://www.youtube.com/watch?v=CnY4xBwnuzk", "https://bit.ly/4iKxYnO", colorTertiary));
        String appName2 = ctx.getString(R.string.tablesAppName);
        int appIconId2 = R.drawable.ic_app_tables;
        String longDesc2 = ctx.getString(R.string.tablesDesc);
        String shareSubject2 = ctx.getString(R.string.shareTablesApp);
        int posterId2 = R.drawable.tables_poster;
        // The second, third and fourth entries share these color resources, so changing them
        // changes all three entries.
        int colorPrimary2 = ContextCompat.getColor(ctx, R.color.sharedPrimaryColor);
        int colorSecondary2 = ContextCompat.getColor(ctx, R.color.sharedSecondaryColor);
        int colorTertiary2 = ContextCompat.getColor(ctx, R.color.sharedTertiaryColor);
        // The first string argument is empty here, as it is for ids 100402 and 1005. The other
        // five entries pass a non-empty value.
        promoAppList.add(new AppInfo(100401, appName2, appIconId2, longDesc2, shareSubject2, posterId2, colorPrimary2, colorSecondary2, "", "https://bit.ly/3Tc1uJs", colorTertiary2));
        String appName3 = ctx.getString(R.string.arithmeticAppName);
        int appIconId3 = R.drawable.ic_app_arithmetic;
        String longDesc3 = ctx.getString(R.string.arithmeticDesc);
        String shareSubject3 = ctx.getString(R.string.shareArithmeticApp);
        int posterId3 = R.drawable.arithmetic_poster;
        int colorPrimary3 = ContextCompat.getColor(ctx, R.color.sharedPrimaryColor);
        int colorSecondary3 = ContextCompat.getColor(ctx, R.color.sharedSecondaryColor);
        int colorTertiary3 = ContextCompat.getColor(ctx, R.color.sharedTertiaryColor);
        promoAppList.add(new AppInfo(100402, appName3, appIconId3, longDesc3, shareSubject3, posterId3, colorPrimary3, colorSecondary3, "", "https://bit.ly/49jPjz9", colorTertiary3));
        String appName4 = ctx.getString(R.string.dslateAppName);
        int appIconId4 = R.drawable.ic_app_dslate;
        String longDesc4 = ctx.getString(R.string.dslateDesc);
        String shareSubject4 = ctx.getString(R.string.shareDslateApp);
        int posterId4 = R.drawable.dslate_poster;
        int colorPrimary4 = ContextCompat.getColor(ctx, R.color.sharedPrimaryColor);
        int colorSecondary4 = ContextCompat.getColor(ctx, R.color.sharedSecondaryColor);
        int colorTertiary4 = ContextCompat.getColor(ctx, R.color.sharedTertiaryColor);
        // Ids are not sequential. The list holds 1006, 100401, 100402, 1004, 1001, 1003, 1005 and
        // 1002, in that order.
        promoAppList.add(new AppInfo(1004, appName4, appIconId4, longDesc4, shareSubject4, posterId4, colorPrimary4, colorSecondary4, "https://www.youtube.com/watch?v=Sk90aQbeYvM", "http://bit.ly/31DVhYz", colorTertiary4));
        String appName5 = ctx.getString(R.string.pwdSecureAppName);
        int appIconId5 = R.drawable.ic_app_pwd_secure;
        String longDesc5 = ctx.getString(R.string.pwdSecureDesc);
        String shareSubject5 = ctx.getString(R.string.sharePwdSecureApp);
        int posterId5 = R.drawable.pwd_secure_poster;
        int colorPrimary5 = ContextCompat.getColor(ctx, R.color.pwdSecurePrimaryColor);
        int colorSecondary5 = ContextCompat.getColor(ctx, R.color.pwdSecureSecondaryColor);
        int colorTertiary5 = ContextCompat.getColor(ctx, R.color.pwdSecureTertiaryColor);
        // 1001 is also the value FeaturePagerController.updateIndicators checks to switch to the
        // alternate dot drawables.
        promoAppList.add(new AppInfo(1001, appName5, appIconId5, longDesc5, shareSubject5, posterId5, colorPrimary5, colorSecondary5, "https://www.youtube.com/watch?v=Mfs6Kr_Kt3c", "http://bit.ly/31D2ng5", colorTertiary5));
        String appName6 = ctx.getString(R.string.listyAppName);
        int appIconId6 = R.drawable.ic_app_listy;
        String longDesc6 = ctx.getString(R.string.listyDesc);
        String shareSubject6 = ctx.getString(R.string.shareListyApp);
        int posterId6 = R.drawable.listy_poster;
        int colorPrimary6 = ContextCompat.getColor(ctx, R.color.listyPrimaryColor);
        int colorSecondary6 = ContextCompat.getColor(ctx, R.color.listySecondaryColor);
        int colorTertiary6 = ContextCompat.getColor(ctx, R.color.listyTertiaryColor);
        promoAppList.add(new AppInfo(1003, appName6, appIconId6, longDesc6, shareSubject6, posterId6, colorPrimary6, colorSecondary6, "https://www.youtube.com/watch?v=i-4Krjn-vkU", "http://bit.ly/2BCQw7b", colorTertiary6));
        String appName7 = ctx.getString(R.string.pixmarkAppName);
        int appIconId7 = R.drawable.ic_app_pixmark;
        String longDesc7 = ctx.getString(R.string.pixmarkDesc);
        String shareSubject7 = ctx.getString(R.string.sharePixmarkApp);
        int posterId7 = R.drawable.pixmark_poster;
        int colorPrimary7 = ContextCompat.getColor(ctx, R.color.pixmarkPrimaryColor);
        int colorSecondary7 = ContextCompat.getColor(ctx, R.color.pixmarkSecondaryColor);
        int colorTertiary7 = ContextCompat.getColor(ctx, R.color.pixmarkSecondaryColor);
        promoAppList.add(new AppInfo(1005, appName7, appIconId7, longDesc7, shareSubject7, posterId7, colorPrimary7, colorSecondary7, "", "https://bit.ly/3jswBLT", colorTertiary7));
        String appName8 = ctx.getString(R.string.timeTrackerAppName);
        int appIconId8 = R.drawable.ic_app_time_tracker;
        String longDesc8 = ctx.getString(R.string.timeTrackerDesc);
        String shareSubject8 = ctx.getString(R.string.shareTimeTrackerApp);
        int posterId8 = R.drawable.time_tracker_poster;
        int colorPrimary8 = ContextCompat.getColor(ctx, R.color.timeTrackerPrimaryColor);
        int colorSecondary8 = ContextCompat.getColor(ctx, R.color.timeTrackerSecondaryColor);
        int colorTertiary8 = ContextCompat.getColor(ctx, R.color.timeTrackerSecondaryColor);
        promoAppList.add(new AppInfo(1002, appName8, appIconId8, longDesc8, shareSubject8, posterId8, colorPrimary8, colorSecondary8, "https://www.youtube.com/watch?v=PTQyv61dlVE", "http://bit.ly/2MCDKfe", colorTertiary8));
        // Returns all eight entries. Nothing is cached between calls.
        return promoAppList;
    }
}
