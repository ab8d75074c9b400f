package app.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.i_2;
import androidx.fragment.app.j_2;
import androidx.fragment.app.x_2;
import androidx.lifecycle.o0_2;

import app.dashboard2.ChangePatternViewModel;
import app.db.PasswordDatabaseHelper;
import app.listeners.ContinueClickListener;
import app.listeners.ToggleListener;
import app.listeners.ValidationListener;
import app.model2.Base64Codec;
import app.model2.CredentialRecord;
import app.security.PasswordSettings;
import app.ui3.MessageBottomSheet;
import app.ui3.ValidatePasswordSheet;

import com.renrinix.passwordsecure.interaction.R;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ChangePatternFragment extends i_2 implements ContinueClickListener, ToggleListener, ValidationListener {

    private RelativeLayout patternLayout;
    private Button continueButton;
    private String pattern = "";
    private ChangePatternViewModel viewModel;

    @Override
    public void onContinueClick(boolean isComplete, String pattern, RelativeLayout patternLayout, Button continueButton) {
        this.pattern = pattern;
        this.continueButton = continueButton;
        this.patternLayout = patternLayout;

        if (PasswordSettings.getInstance(K1()).isBiometricEnabled()) {
            ChangePatternViewModel viewModel = this.viewModel;
            if (viewModel == null) {
                e3.l_2.q("viewModel");

                viewModel = null;
            }

            Context context = this.K1();
            e3.l_2.e(context, "requireContext()");
            j_2 activity = this.J1();
            e3.l_2.e(activity, "requireActivity()");
            viewModel.verifyUser(context, activity, this);
        } else {
            (new ValidatePasswordSheet(-1, this)).q2(I(), "SuccessBottomSheet");
        }
    }

    private final void addPatternFragment() {
        final x_2 transaction = I().n();
        e3.l_2.e(transaction, "childFragmentManager.beginTransaction()");
        final Bundle bundle = new Bundle();
        bundle.putBoolean("isLogin", false);
        bundle.putBoolean("isLoginScreen", false);

        final PatternSetupFragment fragment = new PatternSetupFragment().newInstance();
        fragment.setListener(this);
        fragment.Q1(bundle);
        transaction.o(R.id.patternContainer, fragment);
        transaction.g();
    }

    private final void submitPattern() {
        final Base64Codec codec = new Base64Codec();
        final PasswordDatabaseHelper helper = new PasswordDatabaseHelper(this.K1());
        final int recordId = 2;
        final String recordName = "2a";
        final boolean dataExists = helper.countLoginsByName(recordName) > 0;
        final String encodedPattern = codec.encode(pattern);
        CredentialRecord credentialRecord = new CredentialRecord(recordId,
                recordName,
                "Pattern",
                encodedPattern);

        if (dataExists) {
            CredentialRecord newData = credentialRecord;
            helper.updateLogin(newData, recordId, "2a");
        } else {
            CredentialRecord newData1 = credentialRecord;
            helper.insertLogin(newData1);
        }

        final String successMessage = j0(R.string.text_pattern_updated);
        e3.l_2.e(successMessage, "getString(R.string.text_pattern_updated)");
        final String buttonTitle = j0(R.string.text_ok);
        e3.l_2.e(buttonTitle, "getString(R.string.text_ok)");
        final MessageBottomSheet messageSheet = new MessageBottomSheet(successMessage, buttonTitle, -1, null);
        messageSheet.q2(I(), "SuccessBottomSheet");
        if (this.patternLayout != null) {
            this.patternLayout.setEnabled(false);
        }

        if (this.patternLayout != null) {
            this.patternLayout.setAlpha(0.4f);
        }

        if (this.continueButton != null) {
            ChangePatternViewModel currentModel = this.viewModel;
            ChangePatternViewModel viewModel = null;
            if (currentModel == null) {
                e3.l_2.q("viewModel");
            }else{
                viewModel = currentModel;
            }

            Button continueButton = this.continueButton;
            boolean enable = false;
            e3.l_2.c(continueButton);
            viewModel.setButtonEnabled(enable, continueButton);
        }

    }

    @Override
    public void onToggleChanged(boolean enable) {
    }

    @Override
    public void onToggled(boolean enable) {
        if (enable) {
            this.submitPattern();
        }

    }

    @Override
    public void onValidated(int code, boolean isValid) {
        if (isValid) {
            this.submitPattern();
        }

    }


    @Override
    public View L0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        e3.l_2.f(inflater, "inflater");
        final int layout = R.layout.fragment_change_pattern;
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
        final ChangePatternViewModel model = (ChangePatternViewModel) new o0_2(this).b(ChangePatternViewModel.class);
        this.viewModel = model;
        this.addPatternFragment();
    }
}
