/*
 * Screen for changing the stored unlock pattern. When its view is created it gets a
 * ChangeCredentialViewModel and embeds a PatternSetupFragment with itself as listener. In
 * onContinueClick it keeps the drawn pattern and widgets, then asks the user to confirm, through
 * the view model when fingerprint is enabled and otherwise through a password sheet. Both
 * confirmation callbacks, onToggled(true) and onValidated with a valid result, call submitPattern.
 * submitPattern encodes the pattern, writes it to the record named "2a", shows a success sheet and
 * locks the input. The viewModel field must be set in onViewCreated before either onContinueClick
 * or submitPattern runs.
 */
package app.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.dashboard2.ChangeCredentialViewModel;
import app.db.PasswordDatabaseHelper;
import app.listeners.ContinueClickListener;
import app.listeners.ToggleListener;
import app.listeners.ValidationListener;
import app.model2.Base64Codec;
import app.model2.CredentialRecord;
import app.storage.PasswordSettings;
import app.ui3.MessageBottomSheet;
import app.ui3.ValidatePasswordSheet;

import com.renrinix.passwordsecure.interaction.R;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ChangePatternFragment extends Fragment implements ContinueClickListener, ToggleListener, ValidationListener {

    private RelativeLayout patternLayout;
    private Button continueButton;
    /**
     * Last pattern handed over by the child. It starts empty and only onContinueClick replaces it,
     * so submitPattern saves whatever was received most recently.
     */
    private String pattern = "";
    private ChangeCredentialViewModel viewModel;

    @Override
    public void onContinueClick(boolean isComplete, String pattern, RelativeLayout patternLayout, Button continueButton) {
        // These are kept in fields because the save happens later, in a confirmation callback, and
        // submitPattern reads them there.
        this.pattern = pattern;
        this.continueButton = continueButton;
        this.patternLayout = patternLayout;

        // The stored fingerprint setting picks the confirmation route. The password sheet gets
        // code -1 and this fragment as its listener.
        if (PasswordSettings.getInstance(requireContext()).isFingerPrintEnabled()) {
            ChangeCredentialViewModel viewModel = this.viewModel;
            if (viewModel == null) {
                // This throws if onViewCreated has not yet set the view model, so the null
                // assignment after it is never reached.
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("viewModel");

                viewModel = null;
            }

            Context context = this.requireContext();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
            FragmentActivity activity = this.requireActivity();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
            viewModel.verifyUser(context, activity, this);
        } else {
            (new ValidatePasswordSheet(-1, this)).show(getChildFragmentManager(), "SuccessBottomSheet");
        }
    }

    private final void addPatternFragment() {
        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(transaction, "childFragmentManager.beginTransaction()");
        final Bundle bundle = new Bundle();
        bundle.putBoolean("isLogin", false);
        bundle.putBoolean("isLoginScreen", false);

        // Registers this fragment as the child's listener, and the arguments set both login flags
        // to false.
        final PatternSetupFragment fragment = new PatternSetupFragment().newInstance();
        fragment.setListener(this);
        fragment.setArguments(bundle);
        // replace drops any child already in patternContainer before adding this one.
        transaction.replace(R.id.patternContainer, fragment);
        transaction.commit();
    }

    private final void submitPattern() {
        final Base64Codec codec = new Base64Codec();
        final PasswordDatabaseHelper helper = new PasswordDatabaseHelper(this.requireContext());
        // Fixed id 2 and name "2a" identify the pattern record. Counting rows by that name decides
        // the path: update when a row is found, insert otherwise.
        final int recordId = 2;
        final String recordName = "2a";
        final boolean dataExists = helper.countLoginsByName(recordName) > 0;
        // The pattern is encoded with Base64Codec before storing, and the record's third field
        // labels it "Pattern".
        final String encodedPattern = codec.encode(pattern);
        CredentialRecord credentialRecord = new CredentialRecord(recordId,
                recordName,
                "Pattern",
                encodedPattern);

        if (dataExists) {
            helper.updateLogin(credentialRecord, recordId, "2a");
        } else {
            helper.insertLogin(credentialRecord);
        }

        final String successMessage = getString(R.string.text_pattern_updated);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(successMessage, "getString(R.string.text_pattern_updated)");
        final String buttonTitle = getString(R.string.text_ok);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(buttonTitle, "getString(R.string.text_ok)");
        final MessageBottomSheet messageSheet = new MessageBottomSheet(successMessage, buttonTitle, -1, null);
        messageSheet.show(getChildFragmentManager(), "SuccessBottomSheet");
        // After a save the pattern input is disabled and dimmed to 0.4 alpha. The null checks
        // cover a save that runs before any continue click has set the layout.
        if (this.patternLayout != null) {
            this.patternLayout.setEnabled(false);
        }

        if (this.patternLayout != null) {
            this.patternLayout.setAlpha(0.4f);
        }

        // The continue button is disabled through the view model. As in onContinueClick, a missing
        // view model throws before it is used.
        if (this.continueButton != null) {
            ChangeCredentialViewModel currentModel = this.viewModel;
            ChangeCredentialViewModel viewModel = null;
            if (currentModel == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            }else{
                viewModel = currentModel;
            }

            Button continueButton = this.continueButton;
            boolean enable = false;
            kotlin.jvm.internal.Intrinsics.checkNotNull(continueButton);
            viewModel.setButtonEnabled(enable, continueButton);
        }

    }

    @Override
    public void onToggleChanged(boolean enable) {
    }

    @Override
    public void onToggled(boolean enable) {
        // Only true saves; false leaves the stored pattern unchanged.
        if (enable) {
            this.submitPattern();
        }

    }

    @Override
    public void onValidated(int code, boolean isValid) {
        // code is ignored; any valid result saves the pattern.
        if (isValid) {
            this.submitPattern();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(inflater, "inflater");
        final int layout = R.layout.fragment_change_pattern;
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }

    /**
     * Cleared in onDestroyView; this class never puts entries into it.
     */
    public Map cache = new LinkedHashMap();

    public void clearCache() {
        this.cache.clear();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // ViewModelProvider(this) scopes the model to this fragment, so it is kept across
        // configuration changes. It is assigned before the child is added, and the callbacks read
        // it.
        final ChangeCredentialViewModel model = new ViewModelProvider(this).get(ChangeCredentialViewModel.class);
        this.viewModel = model;
        this.addPatternFragment();
    }
}
