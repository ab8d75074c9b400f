/*
 * Host screen for changing security questions. Once its view exists, it gets a
 * SecurityQuestionsViewModel scoped to itself. It then places a SecurityQuestionsFragment in the
 * questions container, passing arguments with both login flags set to false. Unlike the pattern
 * screen, it registers no listener on the child.
 */
package app.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.dashboard2.SecurityQuestionsViewModel;

import com.renrinix.passwordsecure.interaction.R;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ChangeSecurityQuestionsFragment extends Fragment {

    private SecurityQuestionsViewModel viewModel;

    private void addQuestionsFragment() {
        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(transaction, "childFragmentManager.beginTransaction()");
        // Both flags are false, the same arguments the pattern screen gives its child.
        final Bundle bundle = new Bundle();
        bundle.putBoolean("isLogin", false);
        bundle.putBoolean("isLoginScreen", false);

        Fragment fragment = new SecurityQuestionsFragment().newInstance();
        fragment.setArguments(bundle);
        // replace drops any child already in questionsContainer, so one questions fragment is held
        // there at a time.
        transaction.replace(R.id.questionsContainer, fragment);
        transaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(inflater, "inflater");
        final int layout = R.layout.fragment_change_seq_questions;
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }

    /**
     * Cleared in onDestroyView; this class adds no entries.
     */
    public Map cache = new LinkedHashMap();

    public void clearCache() {
        this.cache.clear();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);

        // ViewModelProvider(this) ties the model to this fragment, so it survives configuration
        // changes.
        final SecurityQuestionsViewModel model = new ViewModelProvider(this).get(SecurityQuestionsViewModel.class);
        this.viewModel = model;
        this.addQuestionsFragment();
    }
}
