/*
 * Shows three tappable cards, for features, help and the website, and styles them from the appId
 * in the arguments. onCreate reads AppId and BackFragmentId; onViewCreated then creates the
 * fragment-scoped view model, sets up the toolbar and calls setupCards with the accent resource
 * from the app colours. setupCards binds each card's header and attaches a click listener that
 * routes through openFeatures, openHelp or openWebsite. Each of these passes the root FrameLayout
 * and a context to the view model, and the first two also pass appId. Views that have been looked
 * up are cached in cachedViews until onDestroyView clears them.
 */
package com.valnetra.lib.commonlibrary.fragments

import android.os.Bundle
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.ui2.AppColorsHolder
import app.ui2.ViewHelper
import com.renrinix.passwordsecure.R.drawable as DrawableIds
import com.renrinix.passwordsecure.R
import com.renrinix.passwordsecure.R.layout as LayoutIds
import com.renrinix.passwordsecure.R.string as StringIds
import com.renrinix.passwordsecure.R.id as ViewIds
import app.promo.WebLinksViewModel as HelpViewModel

class LibHelpFeaturesFragment : Fragment() {
    /**
     * Both values stay -1 only when there are no arguments; a Bundle without the key gives 0 from
     * getInt.
     */
    private var appId = -1
    private var backFragmentId = -1

    private lateinit var viewModel: HelpViewModel

    /**
     * Only views that were actually found are stored here, and the map is cleared with each
     * destroyed view.
     */
    var cachedViews = mutableMapOf<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            appId = it.getInt("AppId")
            backFragmentId = it.getInt("BackFragmentId")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutIds.fragment_lib_help_features, container, false)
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
        // Misses are not cached, so a lookup made before the view exists, or for an id absent from
        // the layout, returns null and is retried on the next call.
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

        // Scoped to this fragment and assigned before setupCards, whose click listeners read it
        // through the open methods.
        viewModel = ViewModelProvider(this)[HelpViewModel::class.java]

        val appColors = AppColorsHolder.factory.getAppColors(requireContext(), appId)
        ViewHelper.factory.setupToolbar(
            findCachedView(ViewIds.toolbar) as Toolbar,
            view,
            requireActivity() as AppCompatActivity,
            getString(StringIds.title_help_features),
            backFragmentId,
            appColors
        )

        // getAccentRes supplies the overlay colour shared by all three card headers.
        setupCards(appColors.getAccentRes())
    }


    private fun setupCards(overlayColor: Int) {
        val colorsHolder = AppColorsHolder.factory
        val viewHelper = ViewHelper.factory
        // The flag passed is the inverse of isDarkMode, so the accent colour lookup differs
        // between light and dark themes.
        val primaryColor = colorsHolder.getAccentColor(appId, !viewHelper.isDarkMode(resources))
        // The !! assertions require every card layout to be present; the features card passes the
        // app's title resource where the help and website cards pass fixed drawables.
        viewHelper.bindHeader(findCachedView(ViewIds.featuresLayout)!!, colorsHolder.getTitleRes(appId), primaryColor, overlayColor,
            getString(StringIds.text_features),
            getString(StringIds.txt_app_features)
        )
        findCachedView(ViewIds.featuresLayout)!!.setOnClickListener { 
            openFeatures(
                this,
                it
            )
        }

        viewHelper.bindHeader(findCachedView(ViewIds.helpLayout)!!, DrawableIds.help_icon, primaryColor, overlayColor,
            getString(StringIds.text_help),
            getString(StringIds.txt_app_help)
        )
        findCachedView(ViewIds.helpLayout)!!.setOnClickListener {
            openHelp(
                this,
                it
            )
        }

        viewHelper.bindHeader(findCachedView(ViewIds.websiteLayout)!!, DrawableIds.website_icon, primaryColor, overlayColor,
            getString(StringIds.text_website),
            getString(StringIds.txt_app_website)
        )
        findCachedView(ViewIds.websiteLayout)!!.setOnClickListener {
            openWebsite(
                this,
                it
            )
        }
        // Linkify runs after bindHeader, so it scans whatever text the website card's
        // headerDescription holds at that point and makes its web URLs clickable.
        Linkify.addLinks(findCachedView(ViewIds.websiteLayout)!!.findViewById<TextView>(ViewIds.headerDescription), Linkify.WEB_URLS)
    }

    private fun openFeatures(
        fragment: LibHelpFeaturesFragment,
        view: View
    ) {
        // Delegates to the view model with the root layout, a fresh context and appId, so the view
        // model can choose its target per app.
        fragment.viewModel.openFeatures(fragment.findCachedView(
            ViewIds.rootLayout
        ) as FrameLayout, fragment.requireContext(), fragment.appId)
    }


    private fun openHelp(
        fragment: LibHelpFeaturesFragment,
        view: View
    ) {
        fragment.viewModel.openHelp(fragment.findCachedView(
            ViewIds.rootLayout
        ) as FrameLayout, fragment.requireContext(), fragment.appId)
    }


    private fun openWebsite(
        fragment: LibHelpFeaturesFragment,
        view: View
    ) {
        // Unlike the other two open methods, it passes no appId to the view model.
        fragment.viewModel.openWebsite(fragment.findCachedView(
            ViewIds.rootLayout
        ) as FrameLayout, fragment.requireContext())
    }
}
