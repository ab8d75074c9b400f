package app.dashboard2;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.n0_2;

import com.renrinix.passwordsecure.interaction.R;

import e3.l_2;

import s0.e0_2;

public final class SplashViewModel extends n0_2 {
    /**
     * The bundle names home as the back destination and login/signup as the target. The receiving
     * side must read these exact key strings.
     */
    public final void openSplash(View parentView) {
        l_2.f(parentView, "parentVw");
        Bundle bundle = new Bundle();
        bundle.putInt("AppId", 1001);
        bundle.putInt("BackFragmentId", R.id.homeFragment);
        bundle.putInt("TargetFragmentId", R.id.loginSignupFragment);
        e0_2.a(parentView).N(R.id.action_homeFragment_to_lib_splashFragment, bundle);
    }
}
