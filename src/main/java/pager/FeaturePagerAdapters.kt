package pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.renrinix.passwordsecure.interaction.LaunchActivity

/** The three feature pages of the splash tour (the pages of the older tour, LaunchActivity). */
open class DefaultFeaturePagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int = 3

    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> LaunchActivity.FeaturePage11Fragment()
        1 -> LaunchActivity.FeaturePage12Fragment()
        else -> LaunchActivity.FeaturePage13Fragment()
    }
}

/** The pages for app 1003; this app has no pages of its own for it, so they are the default ones. */
class AppFeaturePagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    DefaultFeaturePagerAdapter(fragmentManager, lifecycle)
