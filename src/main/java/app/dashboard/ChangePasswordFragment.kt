/*
 * Lets the user change the stored password of the first login record. onViewCreated loads that
 * record, decodes its key into recordKey, shows the key in a label and hides the current-password
 * row when the PasswordSettings flag is on. A button click validates the new and confirm fields.
 * If the flag is on, it opens a dialog whose result comes back through onToggled. Otherwise it
 * checks the current password and changes the password directly. Both paths use recordKey, so
 * onViewCreated must run before either one, and both end by locking the fields.
 */
package app.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.backup.AppUtil
import app.dashboard2.PasswordChangeViewModel
import app.db.PasswordDatabaseHelper
import app.listeners.ToggleListener
import app.model2.Base64Codec
import app.storage.PasswordSettings
import com.google.android.material.textfield.TextInputLayout
import com.renrinix.passwordsecure.interaction.R

import com.renrinix.passwordsecure.R.id as ViewIds
class ChangePasswordFragment : Fragment(), ToggleListener {

    private lateinit var viewModel: PasswordChangeViewModel
    /**
     * Holds the decoded key of the first login record, set in onViewCreated. It stays empty until
     * then and is passed to both the verify-and-change path and the save path.
     */
    private var recordKey: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_change_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(PasswordChangeViewModel::class.java)
        // Only the first element of getLogins(1) is used, and an empty result throws an index
        // exception here.
        val credentials = PasswordDatabaseHelper(requireContext()).getLogins(1)[0]
        recordKey = Base64Codec().decode(credentials.recordKey)
        val labelRecord = requireView().findViewById<TextView>(ViewIds.recordLabel)
        // Appends the key and a comma to the label's existing text, so a label reading "Account"
        // becomes "Account <key>,".
        labelRecord.text = labelRecord.text.toString() + " " + recordKey + ","
        val settingsInstance = PasswordSettings.getInstance(requireContext())
        // The current password is not asked for when the setting is enabled
        val currentPasswordContainer = requireView().findViewById<LinearLayout>(ViewIds.currentPasswordLayout)
        currentPasswordContainer.visibility = if (settingsInstance.isEnabled()) View.GONE else View.VISIBLE

        val resolvedHintColor = ContextCompat.getColor(requireContext(), R.color.hint_color)
        AppUtil.setHintColor(requireContext(), requireView().findViewById<TextInputLayout>(
            ViewIds.currentPwdLayout),resolvedHintColor)
        AppUtil.setHintColor(requireContext(), requireView().findViewById<TextInputLayout>(
            ViewIds.pwdLayout),resolvedHintColor)
        AppUtil.setHintColor(requireContext(), requireView().findViewById<TextInputLayout>(
            ViewIds.cpwdLayout),resolvedHintColor)

        // Each click first sets the containers of the three fields back to the resolved hint
        // color, so every attempt starts with the same look.
        requireView().findViewById<Button>(ViewIds.btnChangePassword).setOnClickListener {
            AppUtil.setHintColor(
                requireContext(),
                requireView().findViewById<EditText>(ViewIds.edtTxtCurrentPwd).parent as View,
                resolvedHintColor
            )
            AppUtil.setHintColor(
                requireContext(),
                requireView().findViewById<EditText>(ViewIds.edtTxtPwd).parent as View,
                resolvedHintColor
            )
            AppUtil.setHintColor(
                requireContext(),
                requireView().findViewById<EditText>(ViewIds.edtTxtConfirmPwd).parent as View,
                resolvedHintColor
            )
            
            // Nothing is saved unless validateNewPassword accepts the new and confirm fields.
            if (viewModel.validateNewPassword(
                    requireContext(),
                    requireView().findViewById<EditText>(ViewIds.edtTxtPwd),
                    requireView().findViewById<EditText>(ViewIds.edtTxtConfirmPwd)
                )
            ) {
                // The flag is read again at click time, but the row's visibility was set only once
                // in onViewCreated. If the flag changes in between, the chosen path and the shown
                // fields can disagree.
                if (settingsInstance.isEnabled()) {
                    // Passes this fragment as the ToggleListener, so the dialog's outcome arrives
                    // in onToggled.
                    viewModel.showChangePasswordDialog(requireContext(), requireActivity(), this)
                } else {
                    // A true result means the current password matched and the change was made.
                    // Only then are the current-password field and the other fields locked.
                    if (viewModel.verifyAndChangePassword(
                            requireContext(),
                            recordKey,
                            requireView().findViewById<EditText>(ViewIds.edtTxtCurrentPwd).text.toString(),
                            requireView().findViewById<EditText>(ViewIds.edtTxtPwd).text.toString()
                        )
                    ) {
                        val currentPwdLayout = requireView().findViewById<TextInputLayout>(ViewIds.currentPwdLayout)
                        viewModel.setEnabledWithAlpha(false, currentPwdLayout)
                        disablePasswordFields()
                    }
                }
            }
        }
    }

    /**
     * Only a passed check saves whatever is in the new-password field at that moment and then
     * locks the fields; a failed or cancelled check changes nothing.
     */
    override fun onToggled(enabled: Boolean) {
        if (!enabled) return
        // The new password is not validated again here.
        viewModel.savePassword(
            requireContext(),
            recordKey,
            requireView().findViewById<EditText>(ViewIds.edtTxtPwd).text.toString()
        )
        disablePasswordFields()
    }

    /**
     * Locks the new and confirm fields and the button, but not the current-password field. The
     * direct path disables that field itself, and on the dialog path it is hidden.
     */
    private fun disablePasswordFields() {
        viewModel.setEnabledWithAlpha(false,
            requireView().findViewById<TextInputLayout>(
                ViewIds.pwdLayout))
        viewModel.setEnabledWithAlpha(false,
            requireView().findViewById<TextInputLayout>(
                ViewIds.cpwdLayout))
        viewModel.setEnabledWithAlpha(false, requireView().findViewById<Button>(ViewIds.btnChangePassword))
    }
}
