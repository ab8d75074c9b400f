/*
 * Drives a screen where the user either answers stored security questions to log in or picks and
 * updates up to three questions. onViewCreated reads the fragment arguments captured in onCreate
 * and picks one of two setups. When records exist on the login screen, the saved questions are
 * shown locked and Submit compares typed answers with the stored ones. Otherwise the edit and
 * cancel buttons reveal the second and third cards. Outside the login screen, Submit first asks
 * for fingerprint or password validation, and the listener callbacks then run verifyAnswers. The
 * boolean fields and the view cache carry state between these handlers.
 */
package app.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import app.backup.AppUtil;
import app.backup.NavigationUi;
import app.dashboard2.SecurityQuestionsViewModel;
import app.db.PasswordDatabaseHelper;
import app.listeners.ToggleListener;
import app.listeners.ValidationListener;
import app.model2.CredentialRecord;
import app.model2.Base64Codec;
import com.renrinix.passwordsecure.R;
import app.storage.PasswordSettings;
import kotlin.text.StringsKt;
import app.ui3.ValidatePasswordSheet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SecurityQuestionsFragment extends Fragment implements ToggleListener, ValidationListener {
    private SecurityQuestionsViewModel viewModel;
    private View parentView;

    /**
     * Starts from the argument in onCreate but is forced to false by setupClickListeners, so
     * Submit compares stored answers only when saved records were shown read-only.
     */
    private boolean isLogin;
    private boolean isLoginScreen;

    /**
     * Set by the first edit button, so true means the second question card is visible and its
     * answer must be validated.
     */
    private boolean answer1Shown;
    /**
     * Set by the second edit button, so true means the third question card is visible.
     */
    private boolean answer2Shown;

    /**
     * Number of entries in the question array, handed to the view model when choosing default
     * selections for the second and third spinners.
     */
    private int questionCount;
    /**
     * Raw map from boxed view id to View, filled lazily by findCachedView and emptied in
     * onDestroyView.
     */
    public Map viewCache = new LinkedHashMap();

    public final SecurityQuestionsFragment newInstance() {
        return new SecurityQuestionsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getBoolean returns false for a missing key, and with no arguments at all both
        // flags keep their default false.
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.isLogin = arguments.getBoolean("isLogin");
            this.isLoginScreen = arguments.getBoolean("isLoginScreen");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.renrinix.passwordsecure.interaction.R.layout.fragment_security_questions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model is scoped to this fragment, so the spinner helpers and validation share
        // one instance for the fragment's life.
        this.viewModel = new ViewModelProvider(this).get(SecurityQuestionsViewModel.class);
        this.parentView = view;
        // Only the login flow overrides Back, sending it to the login/signup destination.
        if (this.isLoginScreen) {
            NavigationUi.Helper navigationUi = NavigationUi.Helper;
            FragmentActivity activity = this.requireActivity();
            navigationUi.addBackCallback(this.parentView, activity, com.renrinix.passwordsecure.interaction.R.id.loginSignupFragment);
        }

        Context context = this.requireContext();
        EditText[] answers = new EditText[]{(EditText) this.findCachedView(R.id.edtTxtAns1), (EditText) this.findCachedView(R.id.edtTxtAns2), (EditText) this.findCachedView(R.id.edtTxtAns3)};
        this.viewModel.initAnswers(context, answers, -1);
        this.setupQuestionSpinners();
        // Outside the login screen there is nothing to skip to, so Skip is hidden and Submit reads
        // as an update.
        if (!this.isLoginScreen) {
            this.findCachedView(R.id.btnSkip).setVisibility(View.GONE);
            ((Button) this.findCachedView(R.id.btnSubmit)).setText(this.getString(com.renrinix.passwordsecure.interaction.R.string.text_update));
        }

        // Skip goes back to login/signup while isLogin is still true, otherwise straight to the
        // dashboard.
        this.findCachedView(R.id.btnSkip).setOnClickListener((v) -> {
            onSkipClicked(this, v);
        });
        this.findCachedView(R.id.btnSubmit).setOnClickListener((v) -> {
            onSubmitClicked(this, v);
        });
    }

    private final void setupQuestionSpinners() {
        String[] questions = this.getResources().getStringArray(com.renrinix.passwordsecure.interaction.R.array.security_ques);
        // Must be set before any edit button is pressed, because the selection helpers read it.
        this.questionCount = questions.length;

        this.viewModel.populateSpinner(this.requireContext(), (Spinner) this.findCachedView(R.id.spinnerQues1));
        this.viewModel.populateSpinner(this.requireContext(), (Spinner) this.findCachedView(R.id.spinnerQues2));
        this.viewModel.populateSpinner(this.requireContext(), (Spinner) this.findCachedView(R.id.spinnerQues3));

        // Saved questions are shown read-only on the login screen; otherwise they can be edited.
        if (new PasswordDatabaseHelper(this.requireContext()).countLogins(3) != 0 && this.isLoginScreen) {
            this.fillSavedAnswers(false);
        } else {
            this.setupClickListeners();
        }
    }

    private final void setupClickListeners() {
        // Cleared so Submit takes the verifyAnswers or authentication path instead of comparing
        // against stored answers.
        this.isLogin = false;
        ((Button) this.findCachedView(R.id.btnSkip)).setText(this.getString(com.renrinix.passwordsecure.interaction.R.string.text_skip));
        ((Button) this.findCachedView(R.id.btnSubmit)).setText(this.getString(com.renrinix.passwordsecure.interaction.R.string.text_update));
        this.findCachedView(R.id.btnEdit1).setOnClickListener((v) -> {
            showAnswer1Field(this, v);
        });
        this.findCachedView(R.id.btnEdit2).setOnClickListener((v) -> {
            showAnswer2Field(this, v);
        });
        this.findCachedView(R.id.btnCancel1).setOnClickListener((v) -> {
            hideAnswer1Field(this, v);
        });
        this.findCachedView(R.id.btnCancel2).setOnClickListener((v) -> {
            hideAnswer2Field(this, v);
        });
    }

    /**
     * showAnswers is false on the login screen, so answers stay editable for the user to type, and
     * true after an update, so the newly saved answers are shown locked.
     */
    private final void fillSavedAnswers(boolean showAnswers) {
        CardView[] cards = new CardView[]{(CardView) this.findCachedView(R.id.cardQues1), (CardView) this.findCachedView(R.id.cardQues2), (CardView) this.findCachedView(R.id.cardQues3)};
        Spinner[] spinners = new Spinner[]{(Spinner) this.findCachedView(R.id.spinnerQues1), (Spinner) this.findCachedView(R.id.spinnerQues2), (Spinner) this.findCachedView(R.id.spinnerQues3)};
        EditText[] answers = new EditText[]{(EditText) this.findCachedView(R.id.edtTxtAns1), (EditText) this.findCachedView(R.id.edtTxtAns2), (EditText) this.findCachedView(R.id.edtTxtAns3)};
        ArrayList logins = new PasswordDatabaseHelper(this.requireContext()).getLogins(3);
        // Hiding both edit buttons stops extra cards from being revealed while saved questions are
        // displayed.
        this.findCachedView(R.id.btnEdit1).setVisibility(View.GONE);
        this.findCachedView(R.id.btnEdit2).setVisibility(View.GONE);

        // Every card is hidden first so only the
        // ones backed by a record reappear.
        for (int i = 0; i < 3; ++i) {
            cards[i].setVisibility(View.GONE);
        }

        // The list is expected to hold at most three records, since each array has three slots;
        // with two records only cards one and two reappear.
        for (int i = 0, size = logins.size(); i < size; ++i) {
            cards[i].setVisibility(View.VISIBLE);
            Spinner spinner = spinners[i];
            // The record key holds the index of the chosen question.
            String recordKey = ((CredentialRecord) logins.get(i)).getRecordKey();
            // For example, a key of "2" selects the third entry of the question array.
            spinner.setSelection(Integer.parseInt(recordKey));
            // Disabling and dimming the spinner keeps the saved question fixed while still
            // readable.
            spinners[i].setEnabled(false);
            spinners[i].setAlpha(0.6F);
            if (showAnswers) {
                answers[i].setEnabled(false);
                answers[i].setAlpha(0.6F);
                // The stored value is decoded with Base64Codec before being placed in the field.
                answers[i].setText(new Base64Codec().decode(((CredentialRecord) logins.get(i)).getRecordValue()));
            }
        }
    }

    private static final void onSkipClicked(SecurityQuestionsFragment fragment, View view) {
        if (fragment.isLogin) {
            Navigation.findNavController(fragment.parentView).navigate(com.renrinix.passwordsecure.interaction.R.id.loginSignupFragment);
        } else {
            Navigation.findNavController(fragment.parentView).navigate(com.renrinix.passwordsecure.interaction.R.id.action_loginSecurityQuesFragment_to_dashboardFragment);
        }
    }

    private static final void onSubmitClicked(SecurityQuestionsFragment fragment, View view) {
        // Login check: each stored record is paired by position with an answer field, and fields
        // beyond the record count are ignored.
        if (fragment.isLogin) {
            EditText[] answers = new EditText[]{(EditText) fragment.findCachedView(R.id.edtTxtAns1), (EditText) fragment.findCachedView(R.id.edtTxtAns2), (EditText) fragment.findCachedView(R.id.edtTxtAns3)};
            ArrayList logins = new PasswordDatabaseHelper(fragment.requireContext()).getLogins(3);
            boolean allMatch = true;

            for (int i = 0, size = logins.size(); i < size; ++i) {
                String storedAnswer = new Base64Codec().decode(((CredentialRecord) logins.get(i)).getRecordValue());
                // The comparison is exact and untrimmed, so a trailing space or a case change
                // counts as a mismatch.
                if (!answers[i].getText().toString().equals(storedAnswer)) {
                    allMatch = false;
                }
            }

            // A single mismatch is enough to reject; for example, with two records and a wrong
            // second answer the toast is shown and navigation does not happen.
            if (allMatch) {
                Navigation.findNavController(fragment.parentView).navigate(com.renrinix.passwordsecure.interaction.R.id.action_loginSecurityQuesFragment_to_dashboardFragment);
            } else {
                AppUtil.showToast(fragment.requireContext(), "Invalid Credentials!");
            }
        } else if (!fragment.isLoginScreen) {
            // Changing the questions requires the user to authenticate first.
            if (PasswordSettings.getInstance(fragment.requireContext()).isFingerPrintEnabled()) {
                Context context = fragment.requireContext();
                FragmentActivity activity = fragment.requireActivity();
                // The fragment is passed as the listener, and a successful check comes back
                // through onToggled or onValidated.
                fragment.viewModel.requestValidation(context, activity, fragment);
            } else {
                // Password fallback; the sheet reports back to this fragment, which then runs
                // verifyAnswers on success.
                new ValidatePasswordSheet(-1, fragment).show(fragment.getParentFragmentManager(), "SuccessBottomSheet");
            }
        } else {
            fragment.verifyAnswers();
        }
    }

    /**
     * Replaces the clicked edit button with its cancel button, reveals the second card and focuses
     * its answer field.
     */
    private static final void showAnswer1Field(SecurityQuestionsFragment fragment, View view) {
        view.setVisibility(View.GONE);
        fragment.findCachedView(R.id.btnCancel1).setVisibility(View.VISIBLE);
        fragment.findCachedView(R.id.cardQues2).setVisibility(View.VISIBLE);
        fragment.answer1Shown = true;
        fragment.findCachedView(R.id.edtTxtAns2).requestFocus();
        Spinner firstSpinner = (Spinner) fragment.findCachedView(R.id.spinnerQues1);
        // The view model derives the second spinner's starting question from the first spinner's
        // choice and the question count.
        int selection = fragment.viewModel.getSelectionForSecond(firstSpinner, fragment.questionCount);
        ((Spinner) fragment.findCachedView(R.id.spinnerQues2)).setSelection(selection);
    }

    /**
     * Undoes showAnswer1Field: the answer text is cleared and the card hidden, so verifyAnswers
     * will delete any stored second answer.
     */
    private static final void hideAnswer1Field(SecurityQuestionsFragment fragment, View view) {
        fragment.findCachedView(R.id.btnEdit1).setVisibility(View.VISIBLE);
        fragment.answer1Shown = false;
        fragment.findCachedView(R.id.edtTxtAns1).requestFocus();
        ((EditText) fragment.findCachedView(R.id.edtTxtAns2)).setText("");
        fragment.findCachedView(R.id.cardQues2).setVisibility(View.GONE);
    }

    /**
     * Same reveal as showAnswer1Field but for the third card, and the default question depends on
     * both earlier spinners.
     */
    private static final void showAnswer2Field(SecurityQuestionsFragment fragment, View view) {
        view.setVisibility(View.GONE);
        fragment.findCachedView(R.id.btnCancel2).setVisibility(View.VISIBLE);
        fragment.findCachedView(R.id.cardQues3).setVisibility(View.VISIBLE);
        fragment.answer2Shown = true;
        fragment.findCachedView(R.id.edtTxtAns3).requestFocus();
        Spinner firstSpinner = (Spinner) fragment.findCachedView(R.id.spinnerQues1);
        Spinner secondSpinner = (Spinner) fragment.findCachedView(R.id.spinnerQues2);
        int selection = fragment.viewModel.getSelectionForThird(firstSpinner, secondSpinner, fragment.questionCount);
        ((Spinner) fragment.findCachedView(R.id.spinnerQues3)).setSelection(selection);
    }

    /**
     * Clearing the third answer and dropping answer2Shown makes verifyAnswers delete the stored
     * third answer.
     */
    private static final void hideAnswer2Field(SecurityQuestionsFragment fragment, View view) {
        fragment.findCachedView(R.id.btnEdit2).setVisibility(View.VISIBLE);
        fragment.answer2Shown = false;
        fragment.findCachedView(R.id.edtTxtAns2).requestFocus();
        ((EditText) fragment.findCachedView(R.id.edtTxtAns3)).setText("");
        fragment.findCachedView(R.id.cardQues3).setVisibility(View.GONE);
    }

    /**
     * Validates each visible question in order under keys "3a", "3b" and "3c", stopping the chain
     * at the first failure.
     */
    private final void verifyAnswers() {
        String answer1 = StringsKt.trim(((EditText) this.findCachedView(R.id.edtTxtAns1)).getText().toString()).toString();
        String answer2 = StringsKt.trim(((EditText) this.findCachedView(R.id.edtTxtAns2)).getText().toString()).toString();
        String answer3 = StringsKt.trim(((EditText) this.findCachedView(R.id.edtTxtAns3)).getText().toString()).toString();
        EditText[] answers = new EditText[]{(EditText) this.findCachedView(R.id.edtTxtAns1), (EditText) this.findCachedView(R.id.edtTxtAns2), (EditText) this.findCachedView(R.id.edtTxtAns3)};

        Context context = this.requireContext();
        // Only the trimmed text decides whether an answer counts as present; the fields themselves
        // are passed untrimmed.
        boolean hasAnswer = answer1.length() > 0;
        boolean loginScreen = this.isLoginScreen;
        Spinner spinner = (Spinner) this.findCachedView(R.id.spinnerQues1);
        FrameLayout rootLayout = (FrameLayout) this.findCachedView(R.id.rootLayout);
        // The first question is always validated, whatever the visibility flags say.
        boolean valid = this.viewModel.validateAnswer(context, hasAnswer, loginScreen, answers, spinner, rootLayout, 0, "3a");
        // Example: the second card is visible, the third is hidden, and the first answer passes
        // but the second fails; valid ends false, "3c" is deleted, and the method returns without
        // navigating.
        if (this.answer1Shown) {
            if (valid) {
                context = this.requireContext();
                hasAnswer = answer2.length() > 0;
                loginScreen = this.isLoginScreen;
                spinner = (Spinner) this.findCachedView(R.id.spinnerQues2);
                rootLayout = (FrameLayout) this.findCachedView(R.id.rootLayout);
                valid = this.viewModel.validateAnswer(context, hasAnswer, loginScreen, answers, spinner, rootLayout, 1, "3b");
            } else {
                // A failed first answer skips validating the second but still carries the failure
                // forward.
                valid = false;
            }
        } else {
            // The second question is not in use, so any stored answer is removed.
            new PasswordDatabaseHelper(this.requireContext()).deleteLoginByName("3b");
        }

        // Each later answer is checked only when all earlier ones passed.
        if (this.answer2Shown) {
            if (!valid) {
                return;
            }

            context = this.requireContext();
            hasAnswer = answer3.length() > 0;
            loginScreen = this.isLoginScreen;
            spinner = (Spinner) this.findCachedView(R.id.spinnerQues3);
            rootLayout = (FrameLayout) this.findCachedView(R.id.rootLayout);
            if (!this.viewModel.validateAnswer(context, hasAnswer, loginScreen, answers, spinner, rootLayout, 2, "3c")) {
                return;
            }
        } else {
            new PasswordDatabaseHelper(this.requireContext()).deleteLoginByName("3c");
            // The hidden third question is removed before the failure check, so the delete happens
            // whether or not validation passed.
            if (!valid) {
                return;
            }
        }

        // All checks passed: the login screen moves on to the dashboard, while the update screen
        // confirms and redisplays the saved questions locked.
        if (this.isLoginScreen) {
            Navigation.findNavController(this.parentView).navigate(com.renrinix.passwordsecure.interaction.R.id.action_loginSecurityQuesFragment_to_dashboardFragment);
        } else {
            AppUtil.showToast(this.requireContext(), this.getString(com.renrinix.passwordsecure.interaction.R.string.txt_ques_updated));
            this.fillSavedAnswers(true);
        }
    }

    @Override
    public void onToggled(boolean validated) {
        if (validated) {
            this.verifyAnswers();
        }
    }

    @Override
    public void onValidated(int requestCode, boolean validated) {
        if (validated) {
            this.verifyAnswers();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the destroyed hierarchy, so dropping them makes the next view
        // creation look them up again.
        this.clearViewCache();
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    // Looks up a view by id once and keeps it until the view hierarchy is destroyed.
    public View findCachedView(int id) {
        Map cache = this.viewCache;
        View view = (View) cache.get(id);
        // Misses are not cached, so the method returns null before getView is available or when
        // the id is absent, and retries on the next call.
        if (view == null) {
            View root = this.getView();
            if (root != null) {
                view = root.findViewById(id);
                if (view != null) {
                    cache.put(id, view);
                    return view;
                }
            }
        }

        return view;
    }
}
