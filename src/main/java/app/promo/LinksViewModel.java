/*
 * Opens outside links: a social page, the website, a video channel and per-app privacy policies.
 * Each method picks its target and passes it, with the view and context, to the shared ViewHelper
 * factory. It holds no state, and email sending is forwarded the same way.
 */
package app.promo;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.ViewModel;

import app.ui2.ViewHelper;

public final class LinksViewModel extends ViewModel {
    public final void openFacebook(View view, Context ctx) {
        // This target uses an app link scheme and goes through openUrl. Every other link in this
        // class goes through openWebLink.
        ViewHelper.factory.openUrl(view, ctx, "fb://page/PAGE_ID");
    }

    public final void openPrivacyPolicy(int appId, View view, Context ctx) {
        String url;
        // Each known app id from 1001 to 1006 selects its own hosted policy file; for example,
        // 1003 selects the file named for that app. Any other id returns early and nothing is
        // opened.
        switch (appId) {
            case 1001:
                url = "https://firebasestorage.googleapis.com/v0/b/PROJECT_ID_A.appspot.com/o/privacy_policy_pwd_sec.html?alt=media&token=ACCESS_TOKEN";
                break;
            case 1002:
                url = "https://firebasestorage.googleapis.com/v0/b/PROJECT_ID_B.appspot.com/o/time_tracker_privacy_policy.html?alt=media&token=ACCESS_TOKEN";
                break;
            case 1003:
                url = "https://firebasestorage.googleapis.com/v0/b/PROJECT_ID_A.appspot.com/o/privacy_policy_listy.html?alt=media&token=ACCESS_TOKEN";
                break;
            case 1004:
                url = "https://firebasestorage.googleapis.com/v0/b/PROJECT_ID_B.appspot.com/o/privacy_policy.html?alt=media&token=ACCESS_TOKEN";
                break;
            case 1005:
                url = "https://firebasestorage.googleapis.com/v0/b/PROJECT_ID_B.appspot.com/o/privacy_policy_pixmark.html?alt=media&token=ACCESS_TOKEN";
                break;
            case 1006:
                url = "https://firebasestorage.googleapis.com/v0/b/PROJECT_ID_A.appspot.com/o/privacy_policy_trippie.html?alt=media&token=ACCESS_TOKEN";
                break;
            default:
                return;
        }
        // Reached only after a case above has set url, so an unassigned url is never passed on.
        ViewHelper.factory.openWebLink(view, ctx, url);
    }

    public final void openWebsite(View view, Context ctx) {
        ViewHelper.factory.openWebLink(view, ctx, "http://www.examplestudio.example/");
    }

    public final void openYouTube(View view, Context ctx) {
        ViewHelper.factory.openWebLink(view, ctx, "https://www.youtube.com/channel/CHANNEL_ID");
    }

    public final void sendEmail(View view, Context ctx, String emailSubject) {
        ViewHelper.factory.sendEmail(view, ctx, emailSubject);
    }
}
