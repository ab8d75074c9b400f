/*
 * Shows one screen that either creates the first account or logs in to an existing one, depending
 * on whether the database helper returns stored login ids. onViewCreated sets up the fields, the
 * biometric row and the submit button, then calls setupAuthMode, which switches the layout to
 * login or signup mode and records the result in hasAccount. Credential checks and biometric
 * prompts are handed to LoginViewModel. The fragment registers itself as the ToggleListener for
 * the biometric login and moves to the dashboard when that reports success. viewModel and
 * parentView must be assigned before setupAuthMode runs, because the listeners it installs use
 * both.
 */
package com.renrinix.passwordsecure.fragments

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputLayout
import com.renrinix.passwordsecure.interaction.DashboardActivity
import com.renrinix.passwordsecure.interaction.R
import com.renrinix.passwordsecure.R.id as ViewIds
import app.backup.AppUtil
import app.backup.BiometricHelper
import app.backup.NavigationUi
import app.dashboard2.LoginViewModel
import app.db.PasswordDatabaseHelper
import app.listeners.ThemeListener
import app.listeners.ToggleListener
import app.ui3.MessageBottomSheet
import app.storage.PasswordSettings
import androidx.navigation.Navigation

class LoginSignupFragment : Fragment(), ToggleListener, ThemeListener {
    private lateinit var viewModel: LoginViewModel
    /**
     * Stays false until setupAuthMode runs. The submit button passes it to validateAndLogin so the
     * view model can tell a login from a signup.
     */
    private var hasAccount = false
    /**
     * Holds the root view given to onViewCreated, and the click handlers look up the nav
     * controller from it. Because it is lateinit, reading it before onViewCreated throws.
     */
    private lateinit var parentView: View

    /**
     * A non-null loginIds result means an account already exists. The values in that result decide
     * which alternate login rows are active.
     */
    private fun setupAuthMode() {
        val authIds = PasswordDatabaseHelper(requireContext()).loginIds
        hasAccount = authIds != null
        // The password field is cleared on every call, so switching modes never carries a typed
        // password over.
        requireView().findViewById<EditText>(ViewIds.editPassword).setText("")
        // In login mode the confirm field and the signup text are hidden, and the alternate login
        // options are shown.
        if (authIds != null) {
            requireView().findViewById<Button>(ViewIds.btnSubmit)
                .setText(getString(R.string.text_login))
            requireView().findViewById<TextInputLayout>(ViewIds.layoutConfirmPassword)
                .visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.textSignupInfo)
                .visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.textLoginOptions)
                .visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.layoutLoginOptions)
                .visibility = View.VISIBLE
            // The confirm field is hidden in this mode, so the keyboard's done action on the
            // password field submits the login directly.
            requireView().findViewById<EditText>(ViewIds.editPassword).imeOptions = EditorInfo.IME_ACTION_DONE
            requireView().findViewById<EditText>(ViewIds.editPassword).setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Username and password are read and trimmed when the action fires, so " abc "
                    // is sent as "abc".
                    viewModel.loginWithCredentials(
                        requireContext(),
                        requireActivity(),
                        parentView,
                        requireView().findViewById<EditText>(ViewIds.editUsername).text.toString().trim(),
                        requireView().findViewById<EditText>(ViewIds.editPassword).text.toString().trim(),
                        requireView().findViewById<FrameLayout>(ViewIds.rootLayout)
                    )
                    // Returning true consumes the done action. Any other action returns false and
                    // gets the default handling.
                    return@setOnEditorActionListener true
                }
                false
            }

            // Lock type 2 opens the pattern login, lock type 3 the security question login
            viewModel.setEnabledWithAlpha(
                authIds.contains(2),
                requireView().findViewById(ViewIds.layoutPatternLogin)
            )
            // The click listener is attached only when id 2 is present, so a dimmed row does
            // nothing when tapped. For example, ids [1, 3] leave the pattern row inert while the
            // question row still navigates.
            if (authIds.contains(2)) {
                requireView().findViewById<LinearLayout>(ViewIds.layoutPatternLogin)
                    .setOnClickListener {
                        Navigation.findNavController(parentView)
                            .navigate(R.id.action_loginSignupFragment_to_loginPatternFragment)
                    }
            }
            viewModel.setEnabledWithAlpha(
                authIds.contains(3),
                requireView().findViewById(ViewIds.layoutQuesLogin)
            )
            if (authIds.contains(3)) {
                requireView().findViewById<LinearLayout>(ViewIds.layoutQuesLogin)
                    .setOnClickListener {
                        Navigation.findNavController(parentView)
                            .navigate(R.id.action_loginSignupFragment_to_loginSecurityQuesFragment)
                    }
            }
        } else {
            // In signup mode the confirm password layout keeps whatever visibility it was inflated
            // with, and the login options are hidden.
            requireView().findViewById<Button>(ViewIds.btnSubmit).text =
                getString(R.string.text_signup)
            requireView().findViewById<TextView>(ViewIds.textLoginOptions).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(ViewIds.layoutLoginOptions).visibility =
                View.GONE
            // NEXT moves focus from the password field to the confirm field, whose done action
            // then submits the signup.
            requireView().findViewById<EditText>(ViewIds.editPassword).imeOptions =
                EditorInfo.IME_ACTION_NEXT
            requireView().findViewById<EditText>(ViewIds.editConfirmPassword)
                .setOnEditorActionListener { v, actionId, event ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // The last argument is a literal false because this listener is installed
                        // only in signup mode.
                        viewModel.validateAndLogin(
                            requireContext(),
                            requireActivity(),
                            parentView,
                            requireView().findViewById<EditText>(ViewIds.editUsername).text.toString().trim(),
                            requireView().findViewById<EditText>(ViewIds.editPassword).text.toString().trim(),
                            requireView().findViewById<EditText>(ViewIds.editConfirmPassword).text.toString().trim(),
                            requireView().findViewById<FrameLayout>(ViewIds.rootLayout),
                            false
                        )
                        return@setOnEditorActionListener true
                    }
                    false
                }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is inflated without being attached, because the fragment manager adds it to the
        // container itself.
        return inflater.inflate(R.layout.fragment_login_signup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to this fragment, so it survives configuration changes while
        // the fragment lives.
        viewModel = ViewModelProvider(this)[LoginViewModel::class.java]
        // This must be assigned before setupAuthMode, since the navigation listeners installed
        // there read it.
        parentView = view
        NavigationUi.addBackCallback(view, requireActivity(), -1)
        val hintColor = ContextCompat.getColor(requireContext(), R.color.hint_color)
        AppUtil.applyHintColor(
            requireContext(), requireView().findViewById<EditText>(ViewIds.editUsername),
            hintColor
        )
        AppUtil.applyHintColor(
            requireContext(), requireView().findViewById<TextInputLayout>(ViewIds.layoutPassword),
            hintColor
        )
        AppUtil.applyHintColor(
            requireContext(),
            requireView().findViewById<TextInputLayout>(ViewIds.layoutConfirmPassword), hintColor
        )
        requireView().findViewById<EditText>(ViewIds.editUsername).hint = getString(R.string.hint_username)
        requireView().findViewById<EditText>(ViewIds.editPassword).hint = getString(R.string.hint_pwd)
        requireView().findViewById<EditText>(ViewIds.editConfirmPassword).hint = getString(R.string.hint_cpwd)
        // The underline flag is ORed into the existing paint flags, so flags already set on the
        // text are kept.
        requireView().findViewById<TextView>(ViewIds.textLinkPrimary).paintFlags =
            requireView().findViewById<TextView>(ViewIds.textLinkPrimary).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        requireView().findViewById<TextView>(ViewIds.textLinkSecondary).paintFlags =
            requireView().findViewById<TextView>(ViewIds.textLinkSecondary).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        AppUtil.setBorderBackground(
            requireContext(),
            requireView().findViewById<LinearLayout>(ViewIds.layoutLoginOptions),
            0,
            ContextCompat.getColor(requireContext(), R.color.app_theme_color),
            1,
            4f
        )
        // The biometric row is dimmed when BiometricHelper reports no biometric support. Its click
        // listener below is still attached either way.
        viewModel.setEnabledWithAlpha(
            BiometricHelper().isBiometricAvailable(requireContext()),
            requireView().findViewById(ViewIds.layoutBioLogin)
        )
        // Runs after the view model, parentView and field hints are set. It decides the mode and
        // fills in hasAccount before the submit listener can read it.
        setupAuthMode()
        requireView().findViewById<LinearLayout>(ViewIds.layoutBioLogin)
            .setOnClickListener {
                // The app setting is checked on each tap, so turning fingerprint on elsewhere
                // takes effect without rebuilding the view. When it is off, a message sheet asks
                // the user to enable it first.
                if (PasswordSettings.getInstance(requireContext())
                        .isFingerPrintEnabled()
                ) {
                    // This fragment is passed as the listener, so the biometric result comes back
                    // through onToggled.
                    viewModel.startBiometricLogin(
                        requireContext(),
                        requireActivity(),
                        this@LoginSignupFragment
                    )
                } else {
                    val messageSheet = MessageBottomSheet(
                        getString(R.string.text_enable_biometric_first),
                        getString(R.string.text_ok),
                        -1,
                        this@LoginSignupFragment
                    )
                    // The context is cast to DashboardActivity, which throws if the fragment is
                    // hosted by any other activity.
                    messageSheet.show(
                        (requireContext() as DashboardActivity).supportFragmentManager,
                        messageSheet.tag
                    )
                }
            }
        // The confirm field is read even in login mode, where it is hidden. hasAccount tells the
        // view model whether to use or ignore it.
        requireView().findViewById<Button>(ViewIds.btnSubmit).setOnClickListener {
            viewModel.validateAndLogin(
                requireContext(),
                requireActivity(),
                parentView,
                requireView().findViewById<EditText>(ViewIds.editUsername).text.toString().trim(),
                requireView().findViewById<EditText>(ViewIds.editPassword).text.toString().trim(),
                requireView().findViewById<EditText>(ViewIds.editConfirmPassword).text.toString().trim(),
                requireView().findViewById<FrameLayout>(ViewIds.rootLayout),
                hasAccount
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Called with the outcome of the biometric login. true navigates to the dashboard and false
     * leaves the screen as it is.
     */
    override fun onToggled(status: Boolean) {
        if (status)
            Navigation.findNavController(parentView).navigate(R.id.action_loginSignupFragment_to_dashboardFragment)
    }

    override fun onThemeChanged(theme: Int) {
    }
}
