/*
 * ViewModel for the change-password screen. A biometric prompt gates the change, input checks
 * compare the two new-password fields, and login row 1 is rewritten with the user name and
 * password encoded by Base64Codec. The ToggleListener given to showChangePasswordDialog receives
 * BiometricHelper's outcome. savePassword writes without looking at the stored password, while
 * verifyAndChangePassword first requires the stored user name and password to match. Each method
 * reports to the user by toast.
 */
package app.dashboard2

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import app.backup.AppUtil
import app.backup.BiometricHelper
import app.db.PasswordDatabaseHelper
import app.listeners.ToggleListener
import app.model2.Base64Codec
import app.model2.CredentialRecord
import com.renrinix.passwordsecure.interaction.R

class PasswordChangeViewModel : ViewModel() {
    /**
     * The outcome reaches listener rather than a return value. authenticate receives an empty
     * string as its third argument.
     */
    fun showChangePasswordDialog(
        ctx: Context,
        activity: FragmentActivity,
        listener: ToggleListener,
    ) {
        val biometricHelper = BiometricHelper()
        biometricHelper.setListener(listener)
        val dialogTitle = ctx.getString(R.string.biometric_change_pwd_title)
        val dialogDesc = ctx.getString(R.string.biometric_change_pwd)
        biometricHelper.authenticate(dialogTitle, dialogDesc, "", activity)
    }

    fun setEnabledWithAlpha(isEnabled: Boolean, view: View) {
        // A disabled view is dimmed to 0.4 alpha, and an enabled one is restored to full opacity.
        view.alpha = if (isEnabled) 1.0f else 0.4f
        view.isEnabled = isEnabled
    }

    /**
     * Both fields are trimmed before any check, so " abc" and "abc " match. The checks run in this
     * order: first field empty, second field empty, then mismatch. Only the first failure shows a
     * toast and highlights the parent of its field; a mismatch marks the confirm field.
     */
    fun validateNewPassword(
        ctx: Context,
        edtTxtPwd: EditText,
        edtTxtConfirmPwd: EditText,
    ): Boolean {
        val currentPwd = edtTxtPwd.text.toString().trim()
        val newPwd = edtTxtConfirmPwd.text.toString().trim()
        val errorColor = ContextCompat.getColor(ctx, R.color.color_incorrect)
        return when {
            currentPwd.toString().isEmpty() -> {
                Toast.makeText(ctx, ctx.getString(R.string.error_login2), Toast.LENGTH_SHORT).show()
                AppUtil.highlightError(ctx, edtTxtPwd.parent as View, errorColor)
                false
            }
            newPwd.toString().isEmpty() -> {
                Toast.makeText(ctx, ctx.getString(R.string.error_login4), Toast.LENGTH_SHORT).show()
                AppUtil.highlightError(ctx, edtTxtConfirmPwd.parent as View, errorColor)
                false
            }
            currentPwd != newPwd -> {
                Toast.makeText(ctx, ctx.getString(R.string.error_login5), Toast.LENGTH_SHORT).show()
                AppUtil.highlightError(ctx, edtTxtConfirmPwd.parent as View, errorColor)
                false
            }
            else -> true
        }
    }

    fun savePassword(ctx: Context, userName: String, pwd: String) {
        val encode = Base64Codec()
        // The toast appears before updateLogin runs. Only the user name and password are encoded;
        // the id 1 and the "1a" field are stored as given.
        Toast.makeText(ctx, ctx.getString(R.string.msg_pwd_updated), Toast.LENGTH_SHORT).show()
        val encodedUser = encode.encode(userName)
        val encodedPwd = encode.encode(pwd)
        val login = CredentialRecord(1, "1a", encodedUser, encodedPwd)
        val db = PasswordDatabaseHelper(ctx)
        db.updateLogin(login, 1, "")
    }

    /**
     * Verifies the old credentials and updates if they match.
     * @return true if password updated successfully, false otherwise.
     */
    fun verifyAndChangePassword(
        ctx: Context,
        userName: String,
        currentPwd: String,
        pwd: String,
    ): Boolean {
        val codec = Base64Codec()
        val db = PasswordDatabaseHelper(ctx)
        // Uses element 0 of the logins for id 1. An empty result throws here instead of returning
        // false.
        val passwordData = db.getLogins(1)
        val oldUserName = codec.decode(passwordData[0].username)
        val decodedPwd = codec.decode(passwordData[0].password)

        // Both the stored user name and the current password must match exactly, with no trimming.
        // The right password with a different user name is refused.
        if (currentPwd == decodedPwd && oldUserName == userName) {
            Toast.makeText(ctx, ctx.getString(R.string.msg_pwd_updated), Toast.LENGTH_SHORT).show()
            // Writes the same record shape as savePassword, through a new PasswordDatabaseHelper.
            val login = CredentialRecord(1, "1a", codec.encode(userName), codec.encode(pwd))
            PasswordDatabaseHelper(ctx).updateLogin(login, 1, "")
            return true
        } else {
            Toast.makeText(ctx, ctx.getString(R.string.error_login9), Toast.LENGTH_SHORT).show()
            return false
        }
    }
}
