/*
 * Screen actions built on a navigation graph. Each navigate method puts the app id, plus any extra
 * value its destination needs, into a Bundle together with NavIds.backFragmentId. It then fires
 * one fixed action on the controller found for the given view. Two more helpers finish an activity
 * and switch the app-wide day/night theme. The class holds no state, so its calls can come in any
 * order.
 */
package app.promo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.media.session.ActivityApiOutline;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.ViewModel;

import navigation.NavControllers;

import res.NavIds;

public final class AppNavigator extends ViewModel {
    /**
     * Runs the helper on the activity, then finishes the activity from the catch block. If the
     * helper call itself throws, the activity is finished the same way.
     */
    public final void finishActivity(Activity activity) {
        try {
            ActivityApiOutline.call(activity);
            throw null;
        } catch (Exception e) {
            // Always reached, so the activity is finished.
            activity.finish();
        }
    }

    public final void navigateToAppWithVersion(View view, int i, String appVersion) {
        Bundle bundle = new Bundle();
        // Bundle keys are case-sensitive strings, so the receiving screen has to read AppId,
        // AppVersion and BackFragmentId with exactly this spelling.
        bundle.putInt("AppId", i);
        bundle.putString("AppVersion", appVersion);
        bundle.putInt("BackFragmentId", NavIds.backFragmentId);
        NavControllers.findNavController(view).navigate(NavIds.appVersionAction, bundle);
    }

    public final void navigateToDetails(View view, int appId) {
        Bundle bundle = new Bundle();
        bundle.putInt("AppId", appId);
        bundle.putInt("BackFragmentId", NavIds.backFragmentId);
        NavControllers.findNavController(view).navigate(NavIds.detailsAction, bundle);
    }

    public final void navigateToReviews(View view, int appId) {
        Bundle bundle = new Bundle();
        bundle.putInt("AppId", appId);
        bundle.putInt("BackFragmentId", NavIds.backFragmentId);
        NavControllers.findNavController(view).navigate(NavIds.reviewsAction, bundle);
    }

    public final void navigateToShare(View view, int i) {
        Bundle bundle = new Bundle();
        bundle.putInt("AppId", i);
        bundle.putInt("BackFragmentId", NavIds.backFragmentId);
        NavControllers.findNavController(view).navigate(NavIds.shareAction, bundle);
    }

    public final void navigateToCommonLibrary(View view, int appId) {
        Bundle bundle = new Bundle();
        bundle.putInt("AppId", appId);
        // The library's application id is fixed here, so every call sends the same value whatever
        // appId is.
        bundle.putString("ApplicationId", "com.examplestudio.lib.commonlibrary");
        bundle.putInt("BackFragmentId", NavIds.backFragmentId);
        NavControllers.findNavController(view).navigate(NavIds.commonLibraryAction, bundle);
    }

    public final void navigateToTarget(View view, int appId) {
        Bundle bundle = new Bundle();
        bundle.putInt("AppId", appId);
        bundle.putInt("BackFragmentId", NavIds.backFragmentId);
        // TargetFragmentId gets the same NavIds.backFragmentId value as BackFragmentId.
        bundle.putInt("TargetFragmentId", NavIds.backFragmentId);
        NavControllers.findNavController(view).navigate(NavIds.targetAction, bundle);
    }

    public final void setNightMode(boolean useLightTheme) {
        // true picks MODE_NIGHT_NO (light) and false picks MODE_NIGHT_YES (dark). The setting is
        // AppCompat's process-wide default, not tied to this view model.
        AppCompatDelegate.setDefaultNightMode(useLightTheme ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_YES);
    }
}
