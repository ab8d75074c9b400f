/*
 * Runs the main dashboard screen: a ViewPager2 of category pages with matching tabs, a navigation
 * drawer behind the toolbar, and a toolbar search that queries the password database and lists
 * matches in an overlay. onCreate reads the starting page from the arguments, and onViewCreated
 * gets the DashboardNavigator view model and the settings before it builds the biometric prompt,
 * the drawer and the pager. Each view lookup goes through getCachedView, a per-id cache that
 * onDestroyView empties. The search listener hides the overlay for empty text and otherwise calls
 * performSearch. onResume hides the overlay again and collapses the search field.
 */
package com.renrinix.passwordsecure.fragments

import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import com.renrinix.passwordsecure.interaction.R

import app.ui.CategoryPagerAdapter
import app.ui.SearchResultsAdapter
import app.dashboard2.DashboardNavigator
import app.db.PasswordDatabaseHelper
import app.ui3.BiometricBottomSheet
import app.ui3.ThemeSelectionSheet
import app.listeners.ThemeListener
import app.storage.PasswordSettings
import androidx.navigation.Navigation
import app.ui2.ViewHelper
import app.backup.AppUtil
import app.backup.BiometricHelper

import java.util.Locale

/**
 * Implements ThemeListener so that ThemeSelectionSheet, built with this fragment, can call back
 * into onThemeChanged.
 */
class DashboardFragment : Fragment(), ThemeListener {

    /**
     * Assigned in onViewCreated, so the drawer listener and onResume, which use it, depend on that
     * having run first.
     */
    private lateinit var viewModel: DashboardNavigator
    /**
     * Also assigned in onViewCreated. onThemeChanged and the drawer items read it.
     */
    private lateinit var sharedPrefs: PasswordSettings
    /**
     * Root of the inflated layout. It is handed to the navigator and to
     * Navigation.findNavController, which resolves the nav controller from this view.
     */
    private lateinit var parentView: View

    /**
     * Null until the options menu is created, which is why onResume only touches it with a safe
     * call.
     */
    private var searchView: SearchView? = null
    /**
     * Index of the page shown first. It stays 0 when no arguments are given.
     */
    private var startPosition: Int = 0

    /**
     * Maps a view id to the view found in the current layout. A null entry means the view was not
     * found, or the layout did not exist yet at lookup time.
     */
    var viewCache = mutableMapOf<Int, View?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is never invoked, so the search field and its
        // listener would not exist.
        setHasOptionsMenu(true)
        try {
            val bundle: Bundle? = arguments
            if (bundle != null) {
                // Bundle.getInt returns 0 when the "Position" key is absent, so the first page is
                // the default.
                startPosition = bundle.getInt("Position")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_search, menu)
        val menuItem = menu.findItem(R.id.menuSearch)
        val searchManager = requireActivity().getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // Cleared first so that, if the menu lacks the search item, no SearchView from an earlier
        // menu inflation is kept.
        searchView = null

        if (menuItem != null) {
            searchView = menuItem.actionView as SearchView
        }

        searchView?.let {
            // Links the field to the searchable configuration of the hosting activity's component.
            it.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().componentName))
            // SET ON QUERY OPS
            it.setOnQueryTextListener(
                object : SearchView.OnQueryTextListener {
                    override fun onQueryTextChange(query: String): Boolean {
                        // When the last character is erased, the overlay is hidden instead of
                        // running a search for an empty string.
                        if (query.length == 0) {
                            (getCachedView(R.id.layoutSearchItem) as RelativeLayout).visibility = View.GONE
                        } else {
                            performSearch(query)
                        }
                        return true
                    }

                    // Results are already shown while typing, so submit only reports the event as
                    // handled.
                    override fun onQueryTextSubmit(query: String): Boolean = true
                }
            )
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only inflates the layout. All wiring happens in onViewCreated, once the view exists for
        // getCachedView to search.
        return inflater.inflate(R.layout.fragment_dashboard, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the cache stops a later view from getting views of the destroyed hierarchy back
        // from getCachedView.
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the same DashboardNavigator survives configuration changes
        // for as long as the fragment does.
        viewModel = ViewModelProvider(this).get(DashboardNavigator::class.java)
        parentView = view
        sharedPrefs = PasswordSettings.getInstance(requireContext())

        // No action on click
        (getCachedView(R.id.searchIcon) as ImageView).setOnClickListener { }

        // The navigator receives the root, the search overlay and the activity to set up back
        // handling for the search.
        viewModel.setupSearchBackHandler(
            view,
            getCachedView(R.id.layoutSearchItem) as RelativeLayout,
            requireActivity()
        )

        /**
         * SHOW FINGERPRINT PROMPT IF NOT ALREADY ASKED
         */

        showFingerprintPromptIfNeeded()
        /**
         * Setup drawer and toolbar for the dashboard screen
         */

        setupDrawer()
        setupViewPager()
    }

    /**
     * The night mode comes from sharedPrefs.isLightTheme() rather than from the theme argument:
     * light selects MODE_NIGHT_NO, anything else selects MODE_NIGHT_YES.
     */
    override fun onThemeChanged(theme: Int) {
        AppCompatDelegate.setDefaultNightMode(
            if (sharedPrefs.isLightTheme()) AppCompatDelegate.MODE_NIGHT_NO
            else AppCompatDelegate.MODE_NIGHT_YES
        )
    }


    /**
     * The sheet appears only when biometrics are available and the user has neither been asked
     * already nor refused.
     */
    private fun showFingerprintPromptIfNeeded() {
        // Looks up the settings again here instead of reading the field.
        val sharedPrefs = PasswordSettings.getInstance(requireContext())

        if (BiometricHelper().isBiometricAvailable(requireContext()) &&
            !sharedPrefs.isFingerprintAsked() && !sharedPrefs.isFingerprintDenied()
        ) {
            val sheet = BiometricBottomSheet()
            sheet.show(childFragmentManager, sheet.tag)
        }
    }

    /**
     * Makes the layout's toolbar the activity's action bar, routes drawer item clicks, and
     * attaches a toggle that links the drawer to the toolbar.
     */
    private fun setupDrawer() {
        (activity as AppCompatActivity)
            .setSupportActionBar(getCachedView(R.id.toolbar) as Toolbar)

        (getCachedView(R.id.navigation_view) as NavigationView)
            .setNavigationItemSelectedListener { menuItem: MenuItem ->

                (getCachedView(R.id.drawer_layout) as DrawerLayout)
                    .closeDrawers()

                // An exception thrown by any item action is printed, and the listener still
                // returns true.
                try {
                    when (menuItem.itemId) {
                        R.id.item_about_us ->
                            viewModel.openAboutUs(parentView, requireContext())

                        R.id.item_themes -> {
                            val sheet = ThemeSelectionSheet(this)
                            sheet.show(childFragmentManager, sheet.tag)
                            // The theme marker is cleared once the sheet has been shown. onResume
                            // later hands the navigation view to updateMenuVisibility.
                            sharedPrefs.setThemeMarker(false)
                        }

                        R.id.item_rate_us -> {
                            AppUtil.rateApp(context)
                            sharedPrefs.setRateMarker(false)
                        }

                        R.id.item_finger_print -> {
                            // Cleared before the availability check, so the marker is cleared
                            // whether the sheet or the error snackbar appears.
                            sharedPrefs.setFingerPrintMarker(false)
                            if (BiometricHelper().isBiometricAvailable(requireContext())) {
                                val sheet = BiometricBottomSheet()
                                sheet.show(childFragmentManager, sheet.tag)
                            } else {
                                AppUtil.showPrimarySnackbar(
                                    requireContext(), getCachedView(
                                        R.id.snackbar
                                    ) as RelativeLayout,
                                    getString(R.string.error_bio1)
                                )
                            }
                        }

                        R.id.item_more_apps ->
                            viewModel.openOurApps(parentView, requireContext())

                        R.id.item_share_app -> {
                            // Passes a fixed package string, a share text, the URL from
                            // AppUtil.getUrl(1001) and a poster image to the share helper.
                            ViewHelper.factory.shareImage(
                                "com.example.passwordsecure.interaction",
                                requireContext(),
                                getString(R.string.share_pwd_secure_app),
                                AppUtil.getUrl(1001),
                                R.mipmap.pwd_secure_poster
                            )
                            sharedPrefs.setShareMarker(false)
                        }

                        R.id.item_feedback ->
                            viewModel.openFeedback(parentView, requireContext())

                        R.id.item_website -> {
                            AppUtil.openWebLink(
                                getCachedView(R.id.snackbar) as RelativeLayout, context,
                                "http://www.vaultapps.example/"
                            )
                            sharedPrefs.setWebsiteMarker(false)
                        }

                        R.id.item_help -> {
                            AppUtil.openWebLink(
                                getCachedView(R.id.snackbar) as RelativeLayout, context,
                                "http://www.vaultapps.example/help_pws_v4.html"
                            )
                            sharedPrefs.setHelpMarker(false)
                        }

                        R.id.item_help_features ->
                            viewModel.openHelpFeatures(parentView)

                        // The credentials, backup and restore items move to other screens through
                        // nav-graph actions on the controller found from parentView.
                        R.id.item_credentials -> {
                            Navigation
                                .findNavController(parentView)
                                .navigate(R.id.action_dashboardFragment_to_changeCredentialsFragment)
                        }

                        R.id.item_backup -> {
                            // Only backup clears a marker before navigating. Credentials and
                            // restore clear none.
                            sharedPrefs.setBackupMarker(false)
                            Navigation
                                .findNavController(parentView)
                                .navigate(R.id.action_dashboardFragment_to_backupDatabaseFragment)
                        }

                        R.id.item_restore -> {
                            Navigation
                                .findNavController(parentView)
                                .navigate(R.id.action_dashboardFragment_to_recoverDatabaseFragment)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Returning true marks the click as handled, so NavigationView shows the item as
                // selected.
                true
            }

        val toggle = DrawerToggle(
            activity, getCachedView(R.id.drawer_layout),
            getCachedView(R.id.toolbar)
        )
        (getCachedView(R.id.drawer_layout) as DrawerLayout)
            .addDrawerListener(toggle)
        // Aligns the toggle's indicator with the drawer's current open or closed state. It has to
        // run after the toggle is attached.
        toggle.syncState()
    }

    /**
     * Accepts untyped views and casts them to DrawerLayout and Toolbar for ActionBarDrawerToggle.
     * The open and close strings are its accessibility descriptions.
     */
    class DrawerToggle(
        activity: FragmentActivity?, drawerLayout: View?, toolbar: View?
    ) : ActionBarDrawerToggle(
        activity,
        drawerLayout as DrawerLayout?,
        toolbar as Toolbar?,
        R.string.open_drawer,
        R.string.close_drawer
    )

    /**
     * Runs every time the screen returns. It refreshes the drawer menu through the navigator and
     * resets the search UI.
     */
    override fun onResume() {
        super.onResume()

        viewModel.updateMenuVisibility(
            getCachedView(R.id.navigation_view) as NavigationView,
            requireContext()
        )

        (getCachedView(R.id.layoutSearchItem) as RelativeLayout).visibility = View.INVISIBLE
        /**
         * Collapses the search field to its icon. This does nothing when the menu has not been
         * created yet.
         */
        searchView?.isIconified = true
    }

    /**
     * Lowercases the query with the default locale before searching, so "Bank" is searched as
     * "bank". A null or empty result shows the empty text and hides the list.
     */
    private fun performSearch(searchedName: String) {

        (getCachedView(R.id.layoutSearchItem) as RelativeLayout).visibility = View.VISIBLE
        // A new database helper is created on each call, and each keystroke runs a call.
        val searchList = PasswordDatabaseHelper(requireContext())
            .searchAll(searchedName.lowercase(Locale.getDefault()))

        if (searchList == null || searchList.size == 0) {
            (getCachedView(R.id.empty_text) as TextView).visibility = View.VISIBLE
            (getCachedView(R.id.searchList) as ListView).visibility = View.GONE
        } else {
            (getCachedView(R.id.empty_text) as TextView).visibility = View.GONE
            (getCachedView(R.id.searchList) as ListView).visibility = View.VISIBLE
            (getCachedView(R.id.searchList) as ListView).adapter =
                SearchResultsAdapter(parentView, searchList, requireContext())
        }
    }

    private fun setupViewPager() {
        val viewPager = getCachedView(R.id.viewPager) as ViewPager2

        // Pages are child fragments bound to this fragment's lifecycle.
        viewPager.adapter = CategoryPagerAdapter(childFragmentManager, lifecycle)

        // Jumps to startPosition without animation. This runs after the adapter is set, because
        // ViewPager2 has no pages to move to before that.
        viewPager.setCurrentItem(startPosition, false)

        // attach creates one tab per adapter page and keeps tabs and pages in sync, calling
        // setTabIcon for each tab.
        TabLayoutMediator(
            getCachedView(R.id.tabLayout) as TabLayout,
            getCachedView(R.id.viewPager) as ViewPager2
        ) { tabView: TabLayout.Tab, position: Int ->
            setTabIcon(tabView, position)
        }.attach()

        // Called after attach, so the tabs already exist when the navigator sets them up.
        viewModel.setupTabs(
            requireContext(), getCachedView(R.id.tabLayout)
                    as TabLayout
        )
    }

    /**
     * Positions 0 to 3 each get an icon. Any other position is left without one.
     */
    private fun setTabIcon(tabView: TabLayout.Tab, position: Int) {
        when (position) {
            0 -> tabView.setIcon(R.mipmap.icon_web)
            1 -> tabView.setIcon(R.mipmap.icon_card)
            2 -> tabView.setIcon(R.mipmap.icon_images)
            3 -> tabView.setIcon(R.mipmap.icon_misc)
        }
    }

    /**
     * Called from onDestroyView. After that, the next lookup for each id searches the view
     * hierarchy again.
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    // Looks up a view of the fragment's layout, caching it by id
    fun getCachedView(id: Int): View? {
        // Null entries are searched again, so a lookup made while view was null is retried later.
        // An id missing from the layout is searched on every call, and callers that cast the
        // result fail on null.
        if (viewCache[id] == null) {
            viewCache[id] = view?.findViewById(id)
            return viewCache[id]
        }
        return viewCache[id]
    }

}
