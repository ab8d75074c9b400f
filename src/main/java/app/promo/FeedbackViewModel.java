/*
 * Hands a feedback email request and its subject unchanged to the shared ViewHelper factory.
 */
package app.promo;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.ViewModel;

import app.ui2.ViewHelper;

public final class FeedbackViewModel extends ViewModel {
    public final void sendEmail(View rootLayout, Context ctx, String emailSubject) {
        ViewHelper.factory.sendEmail(rootLayout, ctx, emailSubject);
    }
}
