package app.dashboard2;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;

import com.renrinix.passwordsecure.interaction.R;

import app.backup.AppUtil;
import app.backup.BiometricHelper;
import app.db.PasswordDatabaseHelper;
import app.listeners.ToggleListener;
import app.model2.Base64Codec;
import app.model2.CredentialRecord;

/**
 * The security-questions screen's work: the question lists, the answer fields' borders, and the
 * answers saved as login rows (id 3, sub id "3a".."3c", key = question position, value = answer).
 */
public final class SecurityQuestionsViewModel extends ViewModel {

    /** Borders the answer fields in the hint colour, the one at errorIndex (-1: none) in red. */
    public final void initAnswers(Context ctx, EditText[] answers, int errorIndex) {
        for (int i = 0; i < answers.length; i++)
            AppUtil.setBorder(ctx, answers[i], ContextCompat.getColor(ctx, i == errorIndex ? R.color.color_incorrect : R.color.hint_color));
    }

    public final void populateSpinner(Context ctx, Spinner spinner) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(ctx, R.array.security_ques, R.layout.spinner_layout);
        adapter.setDropDownViewResource(R.layout.spinner_layout_login);
        spinner.setAdapter(adapter);
    }

    /** The first question that the first spinner does not show. */
    public final int getSelectionForSecond(Spinner first, int questionCount) {
        return getSelectionForThird(first, first, questionCount);
    }

    /** The first question that neither earlier spinner shows. */
    public final int getSelectionForThird(Spinner first, Spinner second, int questionCount) {
        for (int i = 0; i < questionCount; i++)
            if (i != first.getSelectedItemPosition() && i != second.getSelectedItemPosition()) return i;
        return 0;
    }

    /** Saves the answer at index under subId, or marks it and says so if it is blank. */
    public final boolean validateAnswer(Context ctx, boolean hasAnswer, boolean isLoginScreen, EditText[] answers,
                                        Spinner spinner, FrameLayout rootLayout, int index, String subId) {
        initAnswers(ctx, answers, hasAnswer ? -1 : index);
        if (!hasAnswer) {
            AppUtil.showMessage(rootLayout, ctx.getString(R.string.error_answer_empty), ctx);
            return false;
        }
        PasswordDatabaseHelper db = new PasswordDatabaseHelper(ctx);
        CredentialRecord answer = new CredentialRecord(3, subId, String.valueOf(spinner.getSelectedItemPosition()),
                new Base64Codec().encode(answers[index].getText().toString()));
        if (db.countLoginsByName(subId) > 0) db.updateLogin(answer, -1, subId);
        else db.insertLogin(answer);
        return true;
    }

    /** Asks for the fingerprint before the questions change; the listener hears the result. */
    public final void requestValidation(Context ctx, FragmentActivity activity, ToggleListener listener) {
        BiometricHelper helper = new BiometricHelper();
        helper.setListener(listener);
        helper.authenticate(ctx.getString(R.string.biometric_change_pwd_title),
                ctx.getString(R.string.biometric_change_questions), "", activity);
    }
}
