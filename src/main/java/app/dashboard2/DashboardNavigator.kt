/*
 * ViewModel that sets up the dashboard's surrounding UI. It provides a back handler that first
 * closes an open search panel, tab headers built from a custom layout, drawer badges driven by
 * PasswordSettings flags, and navigation into four library screens. Each open method navigates
 * with a Bundle carrying AppId 1001 and the dashboard as BackFragmentId, then clears the matching
 * PasswordSettings marker. Once a marker is cleared, the next updateMenuVisibility hides that
 * badge. setupTabs needs the TabLayout to already hold at least four tabs, because it only
 * replaces their views.
 */
package app.dashboard2

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.navigation.Navigation
import app.storage.PasswordSettings
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.renrinix.passwordsecure.interaction.DashboardActivity
import com.renrinix.passwordsecure.interaction.R

class DashboardNavigator : ViewModel() {
    /**
     * Toggles the item's action view, not the item itself, so the entry stays in the drawer and
     * only its extra view shows or hides. An item without an action view is left alone. An id
     * missing from the menu throws when actionView is read.
     */
    private fun setMenuItemVisible(
        navView: NavigationView,
        itemId: Int,
        visible: Boolean,
    ) {
        val view = navView.menu.findItem(itemId).actionView
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun addTab(ctx: Context,
        layout: TabLayout,
        text: String,
        colorRes: Int,
        iconRes: Int,
        index: Int,
    ) {
        // Inflated with no parent, so the root's layout params are not applied.
        val view = LayoutInflater.from(ctx).inflate(R.layout.custom_tab, null) as TextView
        view.text = text
        view.setTextColor(ContextCompat.getColor(ctx, colorRes))
        // The icon goes in the top drawable slot, above the text.
        view.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0)
        // getTabAt(index)!! throws when the layout has fewer than index + 1 tabs.
        layout.getTabAt(index)!!.setCustomView(view)
    }

    /**
     * Back first hides a visible search panel and stays on the screen. Only a later back, with the
     * panel no longer VISIBLE, navigates to loginSignupFragment. A panel that is INVISIBLE rather
     * than GONE counts as closed. Any failure while registering finishes the activity, as in
     * NavigationUi.addBackCallback.
     */
    fun setupSearchBackHandler(
        parentVw: View,
        layoutSearchItem: View,
        activity: Activity,
    ) {
        try {
            (activity as DashboardActivity).onBackPressedDispatcher.addCallback(parentVw.findViewTreeLifecycleOwner()!!,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        if (layoutSearchItem.visibility == View.VISIBLE) {
                            layoutSearchItem.visibility = View.GONE
                        } else {
                            Navigation.findNavController(parentVw).navigate(R.id.loginSignupFragment)
                        }
                    }
                },
            )
        } catch (e: Exception) {
            activity.finish()
        }
    }

    /**
     * Each marker is read once per call, so this must run again after an open method clears a
     * marker for that badge to disappear.
     */
    fun updateMenuVisibility(navVw: NavigationView, ctx: Context) {
        val settingsInfo = PasswordSettings.getInstance(ctx)

        setMenuItemVisible(navVw, R.id.item_backup, settingsInfo.isBackupMarker())
        setMenuItemVisible(navVw, R.id.item_finger_print, settingsInfo.isFingerPrintMarker())
        setMenuItemVisible(navVw, R.id.item_feedback, settingsInfo.isFeedbackMarker())
        setMenuItemVisible(navVw, R.id.item_share_app, settingsInfo.isShareMarker())
        setMenuItemVisible(navVw, R.id.item_rate_us, settingsInfo.isRateMarker())
        setMenuItemVisible(navVw, R.id.item_more_apps, settingsInfo.isOurAppsMarker())
        setMenuItemVisible(navVw, R.id.item_help, settingsInfo.isHelpMarker())
        setMenuItemVisible(navVw, R.id.item_about_us, settingsInfo.isAboutUsMarker())

        setMenuItemVisible(navVw, R.id.item_features, settingsInfo.isFeaturesMarker())
        setMenuItemVisible(navVw, R.id.item_themes, settingsInfo.isThemeMarker())
        setMenuItemVisible(navVw, R.id.item_website, settingsInfo.isWebsiteMarker())
        // item_help_features reads the same isHelpMarker as item_help, so the two badges always
        // show or hide together.
        setMenuItemVisible(navVw, R.id.item_help_features, settingsInfo.isHelpMarker())
    }

    /**
     * Tab 0 is Websites and tab 1 is Cards. Each tab's text uses the same base colour that
     * NavigationUi.themeFor returns for its category.
     */
    fun setupTabs(ctx: Context, tabLayout: TabLayout) {
        addTab(
            ctx,
            tabLayout,
            ctx.getString(R.string.text_websites),
           R.color.webThemeColor,
            R.mipmap.icon_web,
            0,
        )

        addTab(
            ctx,
            tabLayout,
            ctx.getString(R.string.text_cards),
            R.color.cardThemeColor,
            R.mipmap.icon_card,
            1,
        )

        addTab(
            ctx,
            tabLayout,
            ctx.getString(R.string.text_images),
            R.color.imagesThemeColor,
            R.mipmap.icon_images,
            2,
        )

        addTab(
            ctx,
            tabLayout,
            ctx.getString(R.string.text_others),
            R.color.miscThemeColor,
            R.mipmap.icon_misc,
            3,
        )
    }

    /**
     * Besides the shared keys, this also passes a fixed AppVersion string. navigate runs before
     * the marker is cleared, so if it throws the badge stays.
     */
    fun openAboutUs(parentView: View, ctx: Context) {
        val bundle = Bundle()
        bundle.putInt("AppId", 1001)
        bundle.putString("AppVersion", "5.0.10")
        bundle.putInt("BackFragmentId", R.id.dashboardFragment)
        Navigation.findNavController(parentView).navigate(
            R.id.action_dashboardFragment_to_lib_aboutUsFragment,
            bundle,
        )
        PasswordSettings.getInstance(ctx).setAboutUsMarker(false)
    }

    /**
     * Takes its context from parentView instead of a parameter. Clearing the help marker hides
     * both help badges on the next updateMenuVisibility.
     */
    fun openHelpFeatures(parentView: View) {
        val bundle = Bundle()
        bundle.putInt("AppId", 1001)
        bundle.putInt("BackFragmentId", R.id.dashboardFragment)
        Navigation.findNavController(parentView).navigate(
            R.id.action_dashboardFragment_to_lib_help_features_fragment,
            bundle,
        )
        PasswordSettings.getInstance(parentView.context).setHelpMarker(false)
    }

    /**
     * Carries only the two shared keys and clears the feedback marker.
     */
    fun openFeedback(parentView: View, ctx: Context) {
        val bundle = Bundle()
        bundle.putInt("AppId", 1001)
        bundle.putInt("BackFragmentId", R.id.dashboardFragment)
        Navigation.findNavController(parentView).navigate(
            R.id.action_dashboardFragment_to_lib_feedbackFragment,
            bundle,
        )
        PasswordSettings.getInstance(ctx).setFeedbackMarker(false)
    }

    /**
     * Adds an ApplicationId string beside AppId and clears the our-apps marker that item_more_apps
     * reads.
     */
    fun openOurApps(parentView: View, ctx: Context) {
        val bundle = Bundle()
        bundle.putInt("AppId", 1001)
        bundle.putString("ApplicationId", "com.example.passwordsecure.interaction")
        bundle.putInt("BackFragmentId", R.id.dashboardFragment)
        Navigation.findNavController(parentView).navigate(
            R.id.action_dashboardFragment_to_lib_ourAppsFragment,
            bundle,
        )
        PasswordSettings.getInstance(ctx).setOurAppsMarker(false)
    }
}
