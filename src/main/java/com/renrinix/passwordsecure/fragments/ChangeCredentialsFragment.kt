/*
 * Hosts a pager for changing login credentials, with swiping turned off so pages change only
 * through the tab strip. onGetLayoutInflater themes every view the fragment inflates.
 * onViewCreated sets up the toolbar and attaches a TabLayoutMediator that labels positions 0 to 2.
 * For positions 1 and 2, the mediator reads the database's login ids and shows a badge on the tab
 * when id 2 or 3, respectively, is absent. Views are cached by id until the view is destroyed.
 */
package com.renrinix.passwordsecure.fragments

import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.renrinix.passwordsecure.interaction.R
import com.renrinix.passwordsecure.R.id as ViewIds
import app.backup.NavigationUi
import app.dashboard2.ChangeCredentialViewModel as CredentialsViewModel
import app.db.PasswordDatabaseHelper
import app.ui.DashboardPagerAdapter

class ChangeCredentialsFragment : Fragment() {
    private lateinit var viewModel: CredentialsViewModel
    /**
     * Views keyed by id, emptied in onDestroyView so a recreated view never gets stale references.
     */
    val viewCache = mutableMapOf<Int, View?>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_change_credentials,
            container,
            false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Wrapping the context in MaterialTheme gives every view inflated here, including TabLayout
     * and its badges, that theme regardless of the host activity's theme.
     */
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        val contextWrapper = ContextThemeWrapper(requireContext(), R.style.MaterialTheme)
        return inflater.cloneInContext(contextWrapper)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : View?> getCachedView(id: Int): T? {
        // A null lookup result is retried on the next call, since getOrPut treats a stored null as
        // absent.
        return viewCache.getOrPut(id) { view?.findViewById(id) }?.let {
            it as? T
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this)[CredentialsViewModel::class.java]

        NavigationUi.helper.setupToolbar(
            getCachedView<Toolbar?>(ViewIds.toolbar)!!,
            view,
            requireActivity(),
            getString(R.string.menu_credentials),
            R.id.dashboardFragment
        )
        initViewPager()
    }

    private fun initViewPager() {
        val pager = getCachedView<ViewPager2?>(ViewIds.viewPager)
        pager!!.adapter = DashboardPagerAdapter(
            childFragmentManager, lifecycle
        )
        // Swiping is off; tab taps still switch pages through the mediator.
        pager.isUserInputEnabled = false

        TabLayoutMediator(
            getCachedView<TabLayout?>(ViewIds.tabLayout)!!,
            getCachedView<ViewPager2?>(ViewIds.viewPager)!!
        ) { tab: TabLayout.Tab, position ->
            when (position) {
                0 -> {
                    tab.text = getString(R.string.text_password)
                    // Returning here skips the badge offset below, so the first tab never gets a
                    // badge.
                    return@TabLayoutMediator
                }
                1 -> {
                    tab.text = getString(R.string.text_pattern)
                    // Each badged tab opens its own helper and reads the login ids when the
                    // mediator configures it.
                    val db = PasswordDatabaseHelper(requireContext())
                    val loginIds = db.getLoginIds()
                    // Login ids of [1] would show badges on both this tab and the next.
                    tab.orCreateBadge.isVisible = !loginIds.contains(2)
                }

                2 -> {
                    tab.text = getString(R.string.text_question)
                    val db = PasswordDatabaseHelper(requireContext())
                    val loginIds = db.getLoginIds()
                    tab.orCreateBadge.isVisible = !loginIds.contains(3)
                }
                else -> return@TabLayoutMediator
            }
            // orCreateBadge creates a badge if none exists; only positions 1 and 2 reach this
            // line.
            tab.orCreateBadge.horizontalOffset = resources.getDimension(R.dimen.dimen_16).toInt()
        }.attach()
    }

}
