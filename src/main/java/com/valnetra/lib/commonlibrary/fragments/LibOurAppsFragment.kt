/*
 * Lists promotional apps in a grid and opens a details dialog for the entry that is tapped.
 * onCreate reads AppId, ApplicationId and BackFragmentId. onViewCreated then locks the orientation
 * and shows the logo when appId is 1004, creates the fragment-scoped PromoAppsProvider, sets up
 * the toolbar and calls loadApps. loadApps builds the list once and hands that same list to both
 * the grid adapter and the click listener, so a grid position indexes straight into it. Looked-up
 * views are cached until onDestroyView clears them.
 */
package com.valnetra.lib.commonlibrary.fragments

import adapters.AppListAdapter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import dialog.AppDetailsDialog
import app.ui2.AppColorsHolder
import app.ui2.ViewHelper
import com.renrinix.passwordsecure.R
import com.renrinix.passwordsecure.R.layout as LayoutIds
import com.renrinix.passwordsecure.R.string as StringIds
import com.renrinix.passwordsecure.R.id as ViewIds
import app.promo.PromoAppsProvider

class LibOurAppsFragment : Fragment() {
    private var appId = -1
    /**
     * getString returns null when the key is absent, so this must be present in the arguments
     * before an item is tapped, because the click handler asserts it with !!.
     */
    private var applicationId: String? = ""
    private var backFragmentId = -1

    private lateinit var viewModel: PromoAppsProvider

    var cachedViews = mutableMapOf<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            appId = it.getInt("AppId")
            applicationId = it.getString("ApplicationId")
            backFragmentId = it.getInt("BackFragmentId")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutIds.fragment_lib_our_apps, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    fun clearViews() {
        cachedViews.clear()
    }

    // Looks up a view by id and caches it until the view is destroyed
    fun findCachedView(viewId: Int): View? {
        // Only successful lookups are cached; a null result is retried on the next call.
        if (!cachedViews.containsKey(viewId)) {
            val view = this.view
            if (view != null) {
                val v = view.findViewById<View>(viewId)
                if (v != null) {
                    cachedViews[viewId] = v
                    return v
                }
            }
        }
        return cachedViews[viewId]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // For appId 1004 only, the logo is shown and acts as a back control by navigating to
        // backFragmentId, which is also passed to setupToolbar.
        if (appId == 1004) {
            // Lock this app to portrait
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            (findCachedView(ViewIds.appLogo) as ImageView).visibility = View.VISIBLE
            (findCachedView(ViewIds.appLogo) as ImageView).setOnClickListener {
                // App logo click - Back button
                Navigation.findNavController(view).navigate(backFragmentId)
            }

        }
        // Assigned before loadApps, which calls buildPromoApps on it straight away.
        viewModel = ViewModelProvider(this)[PromoAppsProvider::class.java]

        val appColors = AppColorsHolder.factory.getAppColors(requireContext(), appId)
        ViewHelper.factory.setupToolbar(
            findCachedView(ViewIds.toolbar) as Toolbar,
            view,
            requireActivity() as AppCompatActivity,
            getString(StringIds.title_our_apps),
            backFragmentId,
            appColors
        )

        loadApps()
    }

    private fun loadApps() {
        // The list is rebuilt each time the view is created, and both the adapter and the click
        // listener below hold this same instance.
        val appsList = viewModel.buildPromoApps(requireContext())

        (findCachedView(ViewIds.appsGrid) as GridView).adapter = AppListAdapter(
            requireContext(),
            appsList,
            findCachedView(ViewIds.rootLayout) as FrameLayout
        )
        (findCachedView(ViewIds.appsGrid) as GridView).setOnItemClickListener { _, _, position, _ ->

            val dialog = AppDetailsDialog()

            // The grid position indexes appsList directly because the adapter was built from the
            // same list; each tap creates a new dialog.
            dialog.show(
                applicationId!!,
                requireContext(),
                appsList[position]
            )
        }

    }
}
