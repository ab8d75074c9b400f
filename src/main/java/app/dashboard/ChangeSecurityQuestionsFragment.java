package app.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.i_2;
import androidx.fragment.app.x_2;
import androidx.lifecycle.o0_2;

import app.dashboard2.SecurityQuestionsViewModel;

import com.renrinix.passwordsecure.interaction.R;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ChangeSecurityQuestionsFragment extends i_2 {

    private SecurityQuestionsViewModel viewModel;

    private void addQuestionsFragment() {
        final x_2 transaction = I().n();
        e3.l_2.e(transaction, "childFragmentManager.beginTransaction()");
        final Bundle bundle = new Bundle();
        bundle.putBoolean("isLogin", false);
        bundle.putBoolean("isLoginScreen", false);

        i_2 fragment = new SecurityQuestionsFragment().newInstance();
        fragment.Q1(bundle);
        transaction.o(R.id.questionsContainer, fragment);
        transaction.g();
    }

    @Override
    public View L0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        e3.l_2.f(inflater, "inflater");
        final int layout = R.layout.fragment_change_seq_questions;
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void O0() {
        super.O0();
        this.clearCache();
    }

    public Map cache = new LinkedHashMap();

    public void clearCache() {
        this.cache.clear();
    }

    @Override
    public void g1(final View view, Bundle savedInstanceState) {
        e3.l_2.f(view, "view");
        super.g1(view, savedInstanceState);

        final SecurityQuestionsViewModel model = (SecurityQuestionsViewModel) new o0_2(this).b(SecurityQuestionsViewModel.class);
        this.viewModel = model;
        this.addQuestionsFragment();
    }
}
