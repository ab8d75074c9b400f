package app.promo;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.viewpager2.widget.ViewPager2;

import com.renrinix.passwordsecure.R;

/// Registers the feature pager page change callback and keeps the page indicators in sync
public final class FeaturePagerController extends ViewModel {
    /**
     * Starts empty so length checks work before setPageIndicators is called, but the dot updates
     * index into it and need it filled first.
     */
    private ImageView[] pageIndicators = new ImageView[0];

    /**
     * Updates the pager dots using the standard indicator drawables.
     */
    private final void updateDotsDefault(int page) {
        int count = pageIndicators.length;
        for (int index = 0; index < count; index++) {
            ImageView imageView = pageIndicators[index];
            imageView.setImageResource(R.drawable.dotInactive);
        }
        // The page must be below the array length; a pager with more pages than indicators throws
        // here.
        pageIndicators[page].setImageResource(R.drawable.dotActive);
    }

    /**
     * Updates the pager dots using the alternate indicator drawables.
     */
    private final void updateDotsAlt(int page) {
        int count = pageIndicators.length;
        for (int index = 0; index < count; index++) {
            ImageView imageView = pageIndicators[index];
            imageView.setImageResource(R.drawable.dotInactiveAlt);
        }
        pageIndicators[page].setImageResource(R.drawable.dotActiveAlt);
    }

    public final void attachPager(Context ctx, final int appId, ViewPager2 featurePager, final TextView txtVwSkip) {
        featurePager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // Runs on every scroll frame, so the dots and the skip label are reapplied
                // repeatedly during a swipe, not just once per page.
                updateIndicators(position, appId);
                // The last indicator index is the final page, whose label reads "done" instead of
                // "skip"; with no indicators the test compares against -1.
                txtVwSkip.setText((position == pageIndicators.length - 1) ? ctx.getString(R.string.doneLabel) : ctx.getString(R.string.skipLabel));
            }
        });
    }

    /**
     * Chooses which dot drawable set to use for the current app screen.
     */
    public final void updateIndicators(int pos, int appId) {
        // Only app id 1001 uses the alternate dot set; every other id falls back to the default
        // drawables.
        if (appId == 1001) {
            updateDotsAlt(pos);
        } else {
            updateDotsDefault(pos);
        }
    }

    public final void setPageIndicators(ImageView[] pageIndArray) {
        pageIndicators = pageIndArray;
    }
}
