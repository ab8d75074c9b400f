package com.renrinix.passwordsecure.interaction;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.storage.PasswordSettings;
import app.model2.CredentialRecord;
import app.model2.Base64Codec;
import app.backup.AppUtil;
import app.ui2.AnimationUtils;
import app.db.PasswordDatabaseHelper;

import java.util.ArrayList;

public class LoginActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance. `refreshLoginMode` sets it, and the button
     * handler reads it to choose between login and sign-up.
     */
    private static boolean hasAccount;
    private Context context;
    private LinearLayout securityQuestionLayout;
    private LinearLayout patternLayout;
    private LinearLayout biometricLayout;
    private RelativeLayout rootLayout;
    private EditText usernameField;
    private EditText passwordField;
    private EditText confirmPasswordField;
    private Button loginButton;
    /**
     * Null when nothing is saved. It is reread in `bindViews`, `onCreate` and `refreshLoginMode`,
     * so it follows the database after sign-up.
     */
    private ArrayList<Integer> savedLoginTypes;
    private PasswordDatabaseHelper database;

    private int titleBarColor;

    private int highlightColor;
    private int bgHighlightColor;
    private Base64Codec cipher;

    @SuppressLint("InlinedApi")
    private void setStatusBarTransparent() {
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.notificationbar_color));
        }
    }

    /**
     * Needs API 23, which `refreshLoginMode` checks before calling. The option is dimmed and
     * disabled when the service is missing or no hardware is found; any exception from the lookup
     * is only printed.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void setupFingerprint() {

        try {
            FingerprintManager fPrintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            if (fPrintManager == null || !fPrintManager.isHardwareDetected()) {
                biometricLayout.setAlpha(0.3f);
                biometricLayout.setEnabled(false);
            } else {
                // The touch listener is attached only when hardware exists, so the disabled layout
                // never reacts to touches.
                biometricLayout.setOnTouchListener(new LoginTouchListener());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Creates `database` and `cipher`, so it must run before anything that reads credentials or
     * login types.
     */
    private void bindViews() {

        patternLayout = findViewById(R.id.layoutPatternLogin);
        securityQuestionLayout = findViewById(R.id.layoutSecLogin);
        biometricLayout = findViewById(R.id.layoutBioLogin);
        rootLayout = findViewById(R.id.rootLayout);
        usernameField = findViewById(R.id.editTextUName);
        passwordField = findViewById(R.id.editTextPwd);
        confirmPasswordField = findViewById(R.id.editTextCnfrmPwd);

        int hintColor = ContextCompat.getColor(context, R.color.hint_color);

        AppUtil.applyHintColor(context, usernameField, hintColor);
        AppUtil.applyHintColor(context, findViewById(R.id.pwdLayout), hintColor);
        AppUtil.applyHintColor(context, findViewById(R.id.cpwdLayout), hintColor);

        usernameField.setHint(context.getString(R.string.hint_username));
        passwordField.setHint(context.getString(R.string.hint_pwd));
        confirmPasswordField.setHint(context.getString(R.string.hint_cpwd));

        loginButton = findViewById(R.id.buttonLogin);
        database = new PasswordDatabaseHelper(context);
        cipher = new Base64Codec();
        titleBarColor = getResources().getColor(R.color.titlebar_color);

        highlightColor = getResources().getColor(R.color.titlebar_hlcolor);
        bgHighlightColor = getResources().getColor(R.color.bg_hlcolor);

        TextView patternLogin = findViewById(R.id.textViewLoginPatrn);
        patternLogin.setPaintFlags(patternLogin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        TextView secQuesLogin = findViewById(R.id.textViewLoginQues);
        secQuesLogin.setPaintFlags(secQuesLogin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        TextView biometricLogin = findViewById(R.id.textViewLoginBio);
        biometricLogin.setPaintFlags(biometricLogin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        View outerllLayout = findViewById(R.id.otherLoginLayout);
        int accentColor = ContextCompat.getColor(context, R.color.colorPrimary);
        AppUtil.applyBorder(context, outerllLayout, Color.TRANSPARENT, accentColor, 1, 4.0f);

        savedLoginTypes = database.getLoginTypes();

        // Takes touches rather than clicks, so pressing highlights the button and releasing
        // performs sign-up or login.
        loginButton.setOnTouchListener(new LoginTouchListener());

        findViewById(R.id.launchListy).setOnClickListener((v) -> AppUtil.launch(this, AppUtil.getLaunchTarget(1003)));
    }

    /**
     * Runs on every `onStart`, so returning from sign-up or the dashboard switches modes and
     * clears the password field.
     */
    private void refreshLoginMode() {

        savedLoginTypes = database.getLoginTypes();

        passwordField.setText("");

        if (savedLoginTypes == null) {
            loginButton.setText(context.getString(R.string.text_signup));
            hasAccount = false;

            findViewById(R.id.txtVwOtherLogin).setVisibility(View.GONE);
            findViewById(R.id.otherLoginLayout).setVisibility(View.GONE);
            // In sign-up mode the keyboard's action moves on to the confirm field; in login mode
            // it is DONE and submits through `attemptLogin`.
            passwordField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        } else {
            loginButton.setText(context.getString(R.string.text_login));
            findViewById(R.id.cpwdLayout).setVisibility(View.GONE);
            findViewById(R.id.txtVwHeaderCpwd).setVisibility(View.GONE);
            hasAccount = true;
            passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);

            passwordField.setOnEditorActionListener((textView, actionId, keyEvent) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    LoginActivity.this.attemptLogin();
                    return true;
                }
                return false;
            });

            findViewById(R.id.txtVwOtherLogin).setVisibility(View.VISIBLE);
            findViewById(R.id.otherLoginLayout).setVisibility(View.VISIBLE);

            // A layout is dimmed to 0.3 when its type is not saved, and it gets a touch listener
            // only when the type is present.
            if (savedLoginTypes.contains(2)) {
                patternLayout.setOnTouchListener(new LoginTouchListener());
                patternLayout.setAlpha(1.0f);

            } else {
                patternLayout.setAlpha(0.3f);
            }

            if (savedLoginTypes.contains(3)) {
                securityQuestionLayout.setOnTouchListener(new LoginTouchListener());
                securityQuestionLayout.setAlpha(1.0f);

            } else {
                securityQuestionLayout.setAlpha(0.3f);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setupFingerprint();
        } else {
            biometricLayout.setAlpha(0.3f);
            biometricLayout.setEnabled(false);
        }

    }

    /**
     * Reads type 1 credentials, decodes the first record's username and password, and compares
     * them exactly with the typed text, untrimmed and case-sensitive. Sign-up stores its
     * credential as type 1, which is the record read here.
     */
    private void attemptLogin() {
        String enteredUsername = usernameField.getText().toString();
        String enteredPassword = passwordField.getText().toString();

        ArrayList<CredentialRecord> credentials = database.getCredentials(1);

        String encryptedUsername = credentials.get(0).getUsername();
        String encryptedPassword = credentials.get(0).getPassword();

        String storedUsername = cipher.decrypt(encryptedUsername);
        String storedPassword = cipher.decrypt(encryptedPassword);

        if (enteredUsername.equals(storedUsername) && enteredPassword.equals(storedPassword)) {
            // The dashboard opens on top of this activity, which stays in the back stack.
            Intent loginIntent = new Intent(context, DashboardActivityNew.class);
            startActivity(loginIntent);
        } else {
            AppUtil.showError(rootLayout, "Invalid Credentials!");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);
        context = this;

        bindViews();

        // With no saved login types, the intro `LaunchActivity` opens over this screen and the
        // root layout fades in behind it.
        savedLoginTypes = database.getLoginTypes();

        if (savedLoginTypes == null) {
            AnimationUtils.animateAlpha(rootLayout, 0, 1, 300, 1000);
            Intent launchIntent = new Intent(context, LaunchActivity.class);
            this.startActivity(launchIntent);
        }

        setStatusBarTransparent();

    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshLoginMode();
    }

    /**
     * ACTION_DOWN paints the touched view: the login button in the highlight color, other layouts
     * in the background highlight. ACTION_UP restores the view and acts on its id. Returning true
     * consumes the whole gesture.
     */
    class LoginTouchListener implements View.OnTouchListener {

        public boolean onTouch(View v, MotionEvent m) {

            if (m.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundColor((v == loginButton) ? highlightColor : bgHighlightColor);
            } else if (m.getAction() == MotionEvent.ACTION_UP) {
                switch (v.getId()) {
                    case R.id.layoutSecLogin:
                        v.setBackgroundColor(Color.TRANSPARENT);
                        Intent securityQuestionIntent = new Intent(context, LoginSecQuesActivity.class);
                        LoginActivity.this.startActivity(securityQuestionIntent);
                        break;

                    case R.id.layoutPatternLogin:
                        v.setBackgroundColor(Color.TRANSPARENT);
                        Intent patternIntent = new Intent(context, LoginPatternActivity.class);
                        LoginActivity.this.startActivity(patternIntent);
                        break;

                    case R.id.layoutBioLogin:
                        v.setBackgroundColor(Color.TRANSPARENT);
                        // Fingerprint login opens only when the stored setting is enabled;
                        // otherwise a message asks the user to enable it first.
                        if (PasswordSettings.getInstance(context).isEnabled()) {
                            Intent fingerPrintIntent = new Intent(context, LoginFingerPrintActivity.class);
                            LoginActivity.this.startActivity(fingerPrintIntent);
                        } else {
                            AppUtil.showMessage(findViewById(R.id.rootLayout), context.getString(R.string.text_enable_biometric_first));
                        }
                        break;

                    case R.id.buttonLogin:
                        // The login button returns to the title-bar color rather than transparent,
                        // unlike the layouts above.
                        v.setBackgroundColor(titleBarColor);

                        String uname = usernameField.getText().toString();
                        String pwd = passwordField.getText().toString();

                        // Emptiness is tested after trimming, but the untrimmed text is what gets
                        // compared or stored: a password " abc" must later be typed with its
                        // leading space.
                        if (uname.trim().equals("")) {
                            AppUtil.showError(rootLayout, "Username field cannot be empty!");
                        } else if (pwd.trim().equals("")) {
                            AppUtil.showError(rootLayout, "Password field cannot be empty!");
                        } else if (hasAccount) {
                            // The account check comes after the field checks, so both login and
                            // sign-up first need a non-blank username and password.
                            attemptLogin();
                        } else {
                            String cpwd = confirmPasswordField.getText().toString();
                            if (uname.trim().equals("")) {
                                AppUtil.showError(rootLayout, "Username field cannot be empty!");
                            } else if (cpwd.trim().equals("")) {
                                AppUtil.showError(rootLayout, "Confirm password field cannot be empty!");
                            } else if (pwd.equals(cpwd)) {
                                // Sign-up needs the confirmation to equal the password exactly;
                                // after that the confirm fields are hidden and the credential is
                                // saved.
                                findViewById(R.id.cpwdLayout).setVisibility(View.GONE);
                                findViewById(R.id.txtVwHeaderCpwd).setVisibility(View.GONE);

                                CredentialRecord credential = new CredentialRecord();

                                // Type 1 is the record `attemptLogin` reads back; the username and
                                // password are stored as returned by `cipher.encrypt`.
                                credential.setType(1);
                                credential.setCode("1a");
                                credential.setUsername(cipher.encrypt(uname));
                                credential.setPassword(cipher.encrypt(pwd));

                                database.insertCredential(credential);

                                // After sign-up, `LoginPatternActivity` opens next; when this
                                // screen returns, `onStart` finds saved login types and switches
                                // to login mode.
                                Intent intent = new Intent(context, LoginPatternActivity.class);
                                startActivity(intent);
                            } else {
                                AppUtil.showError(rootLayout, "Password and confirm password mismatched!");
                            }
                        }

                        break;

                    default:
                        break;
                }
            }
            return true;
        }
    }

}
