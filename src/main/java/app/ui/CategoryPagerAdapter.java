/*
 * Supplies four pager pages, each an ItemDashboardFragment for one category: website, card, images
 * and misc at positions 0 to 3.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.storage.CategoryType;

import app.dashboard.ItemDashboardFragment;

import kotlin.jvm.internal.Intrinsics;

public final class CategoryPagerAdapter extends FragmentStateAdapter {
    /**
     * Must match the positions createFragment handles, because the pager asks for pages only up to
     * this count.
     */
    private final int itemCount = 4;

    public CategoryPagerAdapter(FragmentManager fm, Lifecycle lifeCycle) {
        super(fm, lifeCycle);
        Intrinsics.checkNotNullParameter(fm, "fm");
        Intrinsics.checkNotNullParameter(lifeCycle, "lifeCycle");
    }

    @Override
    public int getItemCount() {
        return this.itemCount;
    }

    @Override
    public Fragment createFragment(int position) {
        if (position == 0) {
            return new ItemDashboardFragment(CategoryType.Website);
        }
        if (position == 1) {
            return new ItemDashboardFragment(CategoryType.Card);
        }
        if (position == 2) {
            return new ItemDashboardFragment(CategoryType.Images);
        }
        // Any position other than 0 to 3 falls back to the website page.
        if (position != 3) {
            return new ItemDashboardFragment(CategoryType.Website);
        }
        return new ItemDashboardFragment(CategoryType.Misc);
    }
}
