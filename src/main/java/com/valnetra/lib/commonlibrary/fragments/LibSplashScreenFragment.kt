/*
 * Runs an animated splash screen with a swipeable feature pager, styled per app id. onCreate reads
 * the app id and two navigation destinations from the arguments; onViewCreated fetches a color
 * palette for that id, applies status bar and back handling, then setupViews fills logos, titles
 * and background, builds the pager and hands the pager, Skip label and page indicators to the
 * FeaturePagerController. Skip navigates to the target destination, and views are found through
 * viewCache, which is cleared when the view is destroyed.
 */
package com.valnetra.lib.commonlibrary.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import androidx.navigation.Navigation
import pager.AppFeaturePagerAdapter
import pager.DefaultFeaturePagerAdapter
import app.promo.FeaturePagerController
import com.renrinix.passwordsecure.R
import com.renrinix.passwordsecure.R.id as SplashViewIds
import app.model.ThemeColorsModel as ThemeConfig
import app.ui2.AppColorsHolder
import app.ui2.ColorPalette
import app.ui2.AnimationUtils as ViewAnimations
import app.ui2.ViewHelper

@SuppressLint("CustomSplashScreen")
class LibSplashScreenFragment : Fragment() {

    private lateinit var viewModel: FeaturePagerController
    private lateinit var parentView: View
    /**
     * All three stay -1 when there are no arguments; with arguments present, a missing key reads
     * as 0 because Bundle.getInt defaults to 0.
     */
    private var appId = -1
    private var backFragmentId = -1
    private var targetFragmentId = -1
    private var pageIndicators = arrayOf<ImageView>()
    /**
     * Views found in the current layout, keyed by id; cleared in onDestroyView so a new view never
     * reuses views from the old one.
     */
    val viewCache = mutableMapOf<Int, View?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.apply {
            appId = getInt("AppId")
            backFragmentId = getInt("BackFragmentId")
            targetFragmentId = getInt("TargetFragmentId")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_lib_splash_screen,
            container, false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView() // Call super first
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Null lookups are not stored, so an id absent from the layout is searched again on every
     * call, and nothing is found before the view exists.
     */
    fun findCachedView(id: Int): View? {
        viewCache[id]?.let { return it }                            // Use cached view if present
        val foundView: View? = view?.findViewById(id)               // Else find view
        if (foundView != null) viewCache[id] = foundView            // And cache it
        return foundView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize the View Model.
        viewModel = ViewModelProvider(this).get(FeaturePagerController::class.java)

        // Kept for the Skip listener, which looks up the NavController from it; it is assigned
        // before setupViews adds that listener.
        parentView = view

        // Fetched once and shared by the status bar setup and by setupViews for the text colors.
        val colorPalette = AppColorsHolder.factory.getAlternateAppColors(requireContext(), appId)
        ViewHelper.factory.applyStatusBarAndBack(view,  requireActivity() as AppCompatActivity, backFragmentId, colorPalette)

        setupViews(colorPalette)
    }

    /**
     * Starts fade animations for the first logo, the title and the second logo, then fills images
     * and text for appId; the same title string goes to both title views.
     */
    private fun setupViews(colorPalette: ThemeConfig) {
        val imgIcon1 = findCachedView(SplashViewIds.imgLogo1) as ImageView
        ViewAnimations.fadeView(imgIcon1, 0f, 1f, 300, 200)

        val tvTitle = findCachedView(SplashViewIds.textViewTitle) as TextView
        ViewAnimations.fadeTranslateView(tvTitle, 0f, 1f, 0, 80, 0, 0, 300, 600, false)

        val layoutLogo2 = findCachedView(SplashViewIds.layoutLogo2) as RelativeLayout

        ViewAnimations.fadeView(layoutLogo2, 0f, 1f, 300, 2000)

        val layoutBg = findCachedView(SplashViewIds.layoutBackground) as LinearLayout
        // Resource ids for the background, both logos and the title all come from factories keyed
        // by appId.
        layoutBg.background =  ContextCompat.getDrawable(requireContext(), AppColorsHolder.factory.getIconRes(appId))
        imgIcon1.setImageResource(AppColorsHolder.factory.getBackgroundRes(appId, 1))
        tvTitle.text = getString(ColorPalette.factory.getTitleStringRes(appId))

        (findCachedView(SplashViewIds.imgLogo2) as ImageView).setImageResource(AppColorsHolder.factory.getBackgroundRes(appId, 2))
        (findCachedView(SplashViewIds.textViewTitle2) as TextView).text = getString(ColorPalette.factory.getTitleStringRes(appId))

        (findCachedView(SplashViewIds.textViewSkip) as TextView).setTextColor(colorPalette.textColor)
        (findCachedView(SplashViewIds.textViewTitle2) as TextView).setTextColor(colorPalette.textColor)

        // Exactly three indicators are handed to the controller before the pager is attached.
        pageIndicators = arrayOf(
            findCachedView(SplashViewIds.imgVwPageInd1) as ImageView,
            findCachedView(SplashViewIds.imgVwPageInd2) as ImageView,
            findCachedView(SplashViewIds.imgVwPageInd3) as ImageView
        )
        viewModel.setPageIndicators(pageIndicators)

        // appId 1003 gets AppFeaturePagerAdapter; every other id, including the defaults -1 and 0,
        // gets DefaultFeaturePagerAdapter.
        val pagerAdapter = when (appId) {
            1003 -> AppFeaturePagerAdapter(childFragmentManager, lifecycle)
            else -> DefaultFeaturePagerAdapter(childFragmentManager, lifecycle)
        }
        (findCachedView(SplashViewIds.featurePager) as ViewPager2).adapter = pagerAdapter

        // The adapter is assigned first, so the controller receives a pager that already has its
        // pages.
        viewModel.attachPager(requireContext(), appId,
            (findCachedView(SplashViewIds.featurePager) as ViewPager2),
            (findCachedView(SplashViewIds.textViewSkip) as TextView)
        )
        // On Skip, navigate to the target screen
        (findCachedView(SplashViewIds.textViewSkip) as TextView).setOnClickListener {
            // Uses targetFragmentId as read in onCreate.
            Navigation.findNavController(parentView).navigate(targetFragmentId)
        }

        // Runs last, after the pager is attached, to set the indicators for page 0.
        viewModel.updateIndicators(0, appId)
    }
}
