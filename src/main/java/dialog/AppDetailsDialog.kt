/*
 * Shows a full-screen, untitled dialog with an AppInfo's icon and title. The dialog has three
 * buttons: close dismisses it, share passes the id, share description, short URL and icon to
 * ViewHelper.factory.shareImage, and open maps appId to a store package through AppColorsHolder
 * and opens that store page. Each handler captures the arguments given to show. Only close
 * dismisses the dialog.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.renrinix.passwordsecure.interaction.R
import app.ui2.AppColorsHolder
import app.ui2.ViewHelper
import app.model.AppInfo

class AppDetailsDialog {
    fun show(applicationId: String, context: Context?, appDetails: AppInfo) {
        // A null context throws a NullPointerException here, before any view is created.
        val dialog = Dialog(context!!, android.R.style.Theme_Black_NoTitleBar)
        dialog.setContentView(R.layout.dialog_app_details)
        dialog.window?.attributes?.windowAnimations = R.style.DialogAnimation
        dialog.show()

        val icon = dialog.findViewById<View>(R.id.imageViewAppIcon) as ImageView
        icon.setImageResource(appDetails.shareIconRes)

        val title = dialog.findViewById<View>(R.id.textViewAppTitle) as TextView
        title.text = appDetails.title

        dialog.findViewById<View>(R.id.buttonClose).setOnClickListener { dismissDialog(dialog,it) }
        dialog.findViewById<View>(R.id.buttonShare).setOnClickListener { onPrimaryClick(applicationId, context, appDetails,it) }
        dialog.findViewById<View>(R.id.buttonOpen).setOnClickListener { onSecondaryClick(context, appDetails,it) }
    }

    private fun dismissDialog(dialog: Dialog, v: View) {
        dialog.dismiss()
    }

    private fun onPrimaryClick(applicationId: String, context: Context?, appDetails: AppInfo, v: View) {
        ViewHelper.factory.shareImage(applicationId, context,
                appDetails.shareDescription, appDetails.shortUrl, appDetails.shareIconRes)
    }

    private fun onSecondaryClick(context: Context?, appDetails: AppInfo, v: View) {
        // Open shows the entry's store page.
        ViewHelper.factory.openPlayStore(context, AppColorsHolder.factory.getStorePackage(appDetails.appId))
    }
}
