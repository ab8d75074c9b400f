/*
 * Opens pages of the product website, choosing some by app id, and passes each address with the
 * view and context to ViewHelper.factory.openWebLink.
 */
package app.promo;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.ViewModel;

import app.ui2.ViewHelper;

public final class WebLinksViewModel extends ViewModel {
    public final void openFeatures(View view, Context ctx, int appId) {
        // Ids 1001 and 1003 each open the features section of their own product page. Any other
        // id, including unknown ones, opens the homepage.
        String url = appId != 1001
                ? appId != 1003 ? "http://www.examplestudio.example/" : "http://www.examplestudio.example/listy.html#features9-3n"
                : "http://www.examplestudio.example/passwordsecure.html#features9-3n";
        ViewHelper.factory.openWebLink(view, ctx, url);
    }

    public final void openHelp(View view, Context ctx, int appId) {
        // Makes the same choice as openFeatures, but for help pages: 1001 and 1003 get their own
        // help page, and every other id gets the homepage.
        String url = appId != 1001
                ? appId != 1003 ? "http://www.examplestudio.example/" : "http://www.examplestudio.example/help_listy_v2.html"
                : "http://www.examplestudio.example/help_pws_v4.html";
        ViewHelper.factory.openWebLink(view, ctx, url);
    }

    public final void openHomepage(View view, Context ctx) {
        ViewHelper.factory.openWebLink(view, ctx, "http://www.examplestudio.example/");
    }

    /** The website card of the help screen opens the homepage. */
    public final void openWebsite(View view, Context ctx) {
        openHomepage(view, ctx);
    }
}
