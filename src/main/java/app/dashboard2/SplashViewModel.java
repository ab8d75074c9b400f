/*
 * Navigates from the home screen to the splash screen with a bundle holding the app id 1001, the
 * fragment to go back to and the fragment to continue to.
 */
package app.dashboard2;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModel;

import com.renrinix.passwordsecure.interaction.R;

import kotlin.jvm.internal.Intrinsics;

import androidx.navigation.Navigation;

public final class SplashViewModel extends ViewModel {
    public final void openSplash(View parentView) {
        Intrinsics.checkNotNullParameter(parentView, "parentVw");
        Bundle bundle = new Bundle();
        bundle.putInt("AppId", 1001);
        bundle.putInt("BackFragmentId", R.id.homeFragment);
        bundle.putInt("TargetFragmentId", R.id.loginSignupFragment);
        Navigation.findNavController(parentView).navigate(R.id.action_homeFragment_to_lib_splashFragment, bundle);
    }
}
