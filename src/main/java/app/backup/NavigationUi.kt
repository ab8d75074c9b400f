/*
 * Shared UI helpers reached through the Helper companion: two methods route the back button and
 * toolbar arrow into the Navigation component for a fragment's view, two hand plain text to the
 * clipboard or to a share chooser, and one turns a CategoryType into a ColorsModal of three
 * colours resolved from resources. The back helpers cast the activity to DashboardActivity and
 * bind their callback to the lifecycle owner found on the given view. They can only work once that
 * view sits in a view tree that has a lifecycle owner. CategoryViewModel calls themeFor to colour
 * its layouts.
 */
package app.backup

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.navigation.Navigation
import app.storage.CategoryType
import app.model2.ColorsModal
import com.renrinix.passwordsecure.interaction.DashboardActivity
import com.renrinix.passwordsecure.interaction.R

/**
 * It is supposed to hold Helper methods required for presentation layer/UI stuff
 */
abstract class NavigationUi {
    companion object Helper {
        /** Callers reach these helpers as NavigationUi.helper. */
        @JvmField val helper: Helper = this

        /**
         * Registers an always-enabled back callback bound to the view's lifecycle owner, so it
         * goes away when that owner is destroyed. A targetId of -1 means back closes the activity.
         * Any other value is passed to the view's NavController as the navigation target.
         */
        fun addBackCallback(parentVw: View, activity: Activity, targetId: Int) {
            try {
                (activity as DashboardActivity).onBackPressedDispatcher.addCallback(parentVw.findViewTreeLifecycleOwner()!!,
                    object : OnBackPressedCallback(true) {
                        override fun handleOnBackPressed() {
                            if (targetId != -1)
                                Navigation.findNavController(parentVw).navigate(targetId)
                            else
                                activity.finish()
                        }
                    }
                )
            } catch (e: Exception) {
                // Any failure while registering finishes the activity at once. Such failures
                // include the activity not being a DashboardActivity or the view having no
                // lifecycle owner yet.
                activity.finish()
            }
        }

        /**
         * Unlike addBackCallback, this has no -1 case and no exception guard. Both the toolbar
         * arrow and the back button always navigate to targetId, and a missing lifecycle owner or
         * a non-DashboardActivity throws to the caller.
         */
        fun setupToolbar(
            customToolBar: Toolbar,
            parentVw: View,
            activity: Activity,
            title: String,
            targetId: Int,
        ) {
            customToolBar.setNavigationIcon(R.mipmap.ic_lib_back)
            customToolBar.title = title
            customToolBar.setNavigationOnClickListener { Navigation.findNavController(parentVw).navigate(targetId) }
            (activity as DashboardActivity).onBackPressedDispatcher.addCallback(parentVw.findViewTreeLifecycleOwner()!!,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        Navigation.findNavController(parentVw).navigate(targetId)
                    }
                }
            )
        }

        fun copyToClipboard(
            ctx: Context,
            title: String,
            content: String,
        ) {
            // title becomes the ClipData label, not part of the copied text. The toast confirms
            // the copy only after setPrimaryClip has returned.
            val clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText(title, content)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(ctx, ctx.getString(R.string.text_copied), Toast.LENGTH_SHORT).show()
        }

        fun shareText(ctx: Context, title: String, content: String) {
            // title serves both as EXTRA_SUBJECT and as the chooser heading. Since no
            // FLAG_ACTIVITY_NEW_TASK is added, ctx should be an Activity context for startActivity
            // to succeed.
            val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, content)
            ctx.startActivity(Intent.createChooser(intent, title))
        }

        fun themeFor(
            ctx: Context,
            type: CategoryType,
        ): ColorsModal {
            // The when has no else branch, so it must name every CategoryType. A new enum constant
            // will not compile until it gets a branch here. Each ColorsModal receives the base,
            // Light and Dark colour of that category, in that order.
            return when (type) {
                CategoryType.Website -> ColorsModal(
                    ContextCompat.getColor(ctx, R.color.webThemeColor),
                    ContextCompat.getColor(ctx, R.color.webThemeColorLight),
                    ContextCompat.getColor(ctx, R.color.webThemeColorDark),
                )
                CategoryType.Card -> ColorsModal(
                    ContextCompat.getColor(ctx, R.color.cardThemeColor),
                    ContextCompat.getColor(ctx, R.color.cardThemeColorLight),
                    ContextCompat.getColor(ctx, R.color.cardThemeColorDark),
                )
                CategoryType.Images -> ColorsModal(
                    ContextCompat.getColor(ctx, R.color.imagesThemeColor),
                    ContextCompat.getColor(ctx, R.color.imagesThemeColorLight),
                    ContextCompat.getColor(ctx, R.color.imagesThemeColorDark),
                )
                CategoryType.Misc -> ColorsModal(
                    ContextCompat.getColor(ctx, R.color.miscThemeColor),
                    ContextCompat.getColor(ctx, R.color.miscThemeColorLight),
                    ContextCompat.getColor(ctx, R.color.miscThemeColorDark),
                )
            }
        }
    }
}
