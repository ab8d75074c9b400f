package com.renrinix.passwordsecure.interaction;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui2.AnimationUtils;

public class LaunchActivity extends FragmentActivity {

    PagerAdapter pagerAdapter;
    ViewPager featurePager;
    ImageView pageIndicators[];
    RelativeLayout featureLayout;
    TextView skipText;

    /**
     * From API 21 the window draws its own status-bar background in the notification-bar color; on
     * older versions the bar is left unchanged.
     */
    @SuppressLint("InlinedApi")
    private void setTransparentStatusBar() {
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.notificationbar_color));
        }
    }

    /**
     * Resets all three dots to the unselected drawable, then marks `index`. `index` must be 0 to
     * 2, or the array access throws.
     */
    private void selectPage(int index) {

        for (int i = 0; i < 3; i++) {
            pageIndicators[i].setImageDrawable(getResources().getDrawable(R.drawable.pager_unselected_item));
        }

        pageIndicators[index].setImageDrawable(getResources().getDrawable(R.drawable.pager_selected_item));
    }

    private void initFeatures() {
        RelativeLayout loginLayout = findViewById(R.id.loginLayout);
        featureLayout = findViewById(R.id.featureLayout);
        skipText = findViewById(R.id.textViewSkip);
        // Must be filled before `selectPage` runs; `selectPage(0)` below is the first call, and
        // the page listener fires only after `onCreate` returns.
        pageIndicators = new ImageView[3];
        pageIndicators[0] = findViewById(R.id.imageViewPageInd1);
        pageIndicators[1] = findViewById(R.id.imageViewPageInd2);
        pageIndicators[2] = findViewById(R.id.imageViewPageInd3);

        AnimationUtils.fadeView(findViewById(R.id.imageViewBgIcon), 0, 1, 300, 500);
        AnimationUtils.fadeTranslateView(findViewById(R.id.txtVwSplash1), 0, 1, -80, 0, 0, 0, 300, 1000, false);
        AnimationUtils.fadeTranslateView(findViewById(R.id.txtVwSplash2), 0, 1, 80, 0, 0, 0, 300, 1000, false);
        AnimationUtils.fadeView(featureLayout, 0, 1, 300, 2000);

        int feature_color_1 = Color.parseColor("#026DA7");
        int feature_color_2 = Color.parseColor("#01527D");

        selectPage(0);

        // `LoginActivity` starts this screen when no login types are saved, so finishing it
        // returns there.
        skipText.setOnClickListener(v -> {
            LaunchActivity.this.finish();
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Has to be called before `setContentView`, because window features cannot be requested
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.launch_screen);

        setTransparentStatusBar();

        featurePager = findViewById(R.id.featurePager);
        // Uses the support fragment manager, which `FragmentActivity` provides for the `androidx`
        // fragments below.
        pagerAdapter = new FeaturePagerAdapter(this.getSupportFragmentManager());
        featurePager.setAdapter(pagerAdapter);

        featurePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                selectPage(position);

                // The last page, index 2, turns the label into "START"; every other page shows
                // "SKIP". Either way a tap finishes the activity.
                if (position == 2) {
                    skipText.setText("START");
                } else {
                    skipText.setText("SKIP");
                }
            }

        });

        initFeatures();

    }

    /**
     * Holds state only for nearby pages and builds each page fresh from its position.
     */
    public class FeaturePagerAdapter extends FragmentStatePagerAdapter {

        FeaturePagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    return new FeaturePage11Fragment();

                case 1:
                    return new FeaturePage12Fragment();

                case 2:
                    return new FeaturePage13Fragment();

                default:
                    break;
            }

            // Never reached for positions 0 to 2, the only ones requested while `getCount` returns
            // 3.
            return null;

        }

        @Override
        public int getCount() {
            return 3;
        }

    }

    /**
     * Static so the fragment manager can recreate the page by its no-argument constructor after a
     * configuration change. Each page inflates a different layout without attaching it to the
     * container, which the pager does itself.
     */
    public static class FeaturePage11Fragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = null;
            // With a null inflater the method returns a null view, which shows no content for that
            // page.
            if (inflater != null) {
                view = inflater.inflate(R.layout.features_page11, container, false);
            }

            return view;
        }
    }

    public static class FeaturePage12Fragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = null;
            if (inflater != null) {
                view = inflater.inflate(R.layout.features_page12, container, false);
            }

            return view;
        }
    }

    public static class FeaturePage13Fragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = null;
            if (inflater != null) {
                view = inflater.inflate(R.layout.features_page13, container, false);
            }

            return view;
        }
    }

}
