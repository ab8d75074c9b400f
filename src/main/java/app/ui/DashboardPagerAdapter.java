/*
 * Supplies three pager pages in order: changing the password, the pattern and the security
 * questions.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.dashboard.ChangePasswordFragment;
import app.dashboard.ChangePatternFragment;
import app.dashboard.ChangeSecurityQuestionsFragment;

import kotlin.jvm.internal.Intrinsics;

public final class DashboardPagerAdapter extends FragmentStateAdapter {
    /**
     * Must stay in step with createFragment, which gives distinct pages only for positions 0, 1
     * and the rest.
     */
    private final int itemCount = 3;

    public DashboardPagerAdapter(FragmentManager fm, Lifecycle lifeCycle) {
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
        // Positions 0 and 1 map to explicit pages; any other position, including 2, yields the
        // security questions page.
        if (position != 0) {
            if (position != 1) {
                return new ChangeSecurityQuestionsFragment();
            }
            return new ChangePatternFragment();
        }
        return new ChangePasswordFragment();
    }
}
