package com.renrinix.passwordsecure.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import app.dashboard.PatternSetupFragment
import app.db.PasswordDatabaseHelper
import app.listeners.ContinueClickListener
import app.model2.Base64Codec
import app.model2.CredentialRecord
import com.renrinix.passwordsecure.interaction.R

/**
 * The login flow's pattern step. With no saved pattern (right after sign-up) the user sets one or
 * skips, then goes on to the security questions; with one saved, the right pattern logs in.
 */
class LoginPatternFragment : Fragment(), ContinueClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_change_pattern, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle = Bundle()
        bundle.putBoolean("isLogin", PasswordDatabaseHelper(requireContext()).countLogins(2) > 0)
        bundle.putBoolean("isLoginScreen", requireArguments().getBoolean("isLoginScreen", true))
        val fragment = PatternSetupFragment().newInstance()
        fragment.setListener(this)
        fragment.arguments = bundle
        childFragmentManager.beginTransaction().replace(R.id.patternContainer, fragment).commit()
    }

    override fun onContinueClick(flag: Boolean, text: String, relativeLayout: RelativeLayout?, button: Button?) {
        if (flag) {
            Navigation.findNavController(requireView()).navigate(R.id.action_loginPatternFragment_to_dashboardFragment)
            return
        }
        PasswordDatabaseHelper(requireContext()).insertLogin(CredentialRecord(2, "2a", "Pattern", Base64Codec().encode(text)))
        Navigation.findNavController(requireView()).navigate(R.id.action_loginPatternFragment_to_loginSecurityQuesFragment)
    }

    // Skip while setting goes on to the questions; Cancel while logging in goes back to the login screen.
    override fun onToggleChanged(checked: Boolean) {
        if (checked) Navigation.findNavController(requireView()).navigate(R.id.loginSignupFragment)
        else Navigation.findNavController(requireView()).navigate(R.id.action_loginPatternFragment_to_loginSecurityQuesFragment)
    }
}
