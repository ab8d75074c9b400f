/*
 * Runs the main screen: a toolbar with a navigation drawer, a four-tab pager of ItemListFragment
 * pages, an action-bar search, and a notification icon with a badge. onCreate builds the pager
 * before linking the TabLayout to it, and only then styles the tabs, because addTab addresses tabs
 * by position. Typing in the search view queries the database and shows the matches in an overlay
 * list; clearing the text hides the overlay and tells the fragment at currentPage to clear its own
 * search. Drawer items either start other activities or act in place. The dot indicators on drawer
 * items follow PasswordSettings flags, which other screens clear and onResume re-reads.
 */
package com.renrinix.passwordsecure.interaction;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import com.renrinix.passwordsecure.customviews.NotificationBadgeDrawable;

import app.ui.SearchResultsAdapter;
import app.storage.PasswordSettings;
import app.model2.SearchResult;
import app.ui3.BiometricBottomSheet;
import app.notification.NotificationBottomSheet;
import app.db.PasswordDatabaseHelper;
import app.backup.AppUtil;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

import java.util.ArrayList;
import java.util.List;

public class DashboardActivityNew extends AppCompatActivity {
    private PasswordDatabaseHelper database;
    Context context;
    private PasswordSettings appSettings;
    /**
     * Set once per activity creation from the current time in milliseconds and passed to
     * database.hasNewNotifications, so each new instance of this screen sends a different value.
     */
    private String sessionId;
    private TextView noRecordsText,notificationBadge;
    private RelativeLayout searchItemLayout;
    private ListView recordsList;
    private LayerDrawable notificationIcon;
    private NotificationBadgeDrawable badgeDrawable;
    private NavigationView navigationView;
    public MaterialShowcaseSequence helpView;
    private SearchView searchView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Index into fragments used by the search listener; reset to 0 in setupViewPager and
     * overwritten by the pager listener.
     */
    private int currentPage;
    private int pendingItemId = -1;
    /**
     * Four pages created in setupViewPager, in the same order as the tabs: cards, websites,
     * images, others.
     */
    private ItemListFragment[] fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_new);
        context = this;

        applyStatusBarStyle(this, getWindow());

        // Wall-clock millis as a string, for example "1700000000000"; a recreated activity gets a
        // new value.
        sessionId = String.valueOf(System.currentTimeMillis());
        appSettings = PasswordSettings.getInstance(context);

        setupToolbarAndDrawer();

        viewPager = findViewById(R.id.viewPager);
        setupViewPager();

        noRecordsText = (TextView) findViewById(R.id.textViewNoRecord);
        recordsList = (ListView) findViewById(R.id.listViewRecords);
        searchItemLayout = (RelativeLayout) findViewById(R.id.layoutSearchItem);
        // Must exist before the search listener or updateNotificationBadge use it, since both
        // query it directly.
        database = new PasswordDatabaseHelper(context);

        tabLayout = findViewById(R.id.tabs);
        // Links the tabs to the pager, which already has its adapter and titles; addTabs below
        // then customises each tab by index 0 to 3.
        tabLayout.setupWithViewPager(viewPager);
        addTabs();

        // FingerprintManager is only available from API 23, so older devices never see the prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            checkFingerprint();

        updateAppVersion();
    }

    /**
     * On API 21 and later the window must draw system bar backgrounds and must not have a
     * translucent status bar; otherwise setStatusBarColor has no visible effect.
     */
    private void applyStatusBarStyle(Context context, Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // The notification icon must be a layer drawable that contains a layer with id
        // item_notif_count, because the badge is swapped into that layer.
        notificationIcon = (LayerDrawable)menu.findItem(R.id.menuNotification).getIcon();
        menu.findItem(R.id.menuNotification).setVisible(true);
        MenuItem menuItem = menu.findItem(R.id.menuSearch);

        try {
            // Reuses the badge layer if it is already a NotificationBadgeDrawable; otherwise a
            // fresh one is kept in badgeDrawable for updateNotificationBadge to install into the
            // layer.
            Drawable counter = notificationIcon.findDrawableByLayerId(R.id.item_notif_count);
            if (counter != null) {
                if (counter instanceof NotificationBadgeDrawable) {
                    badgeDrawable = (NotificationBadgeDrawable) counter;
                } else {
                    badgeDrawable = new NotificationBadgeDrawable(context);
                }
            }
            else
                new NotificationBadgeDrawable(context);

            // Any exception while preparing the badge is printed and swallowed, so the search view
            // setup below still runs.
            updateNotificationBadge();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = null;
        // If the menu has no search item, searchView stays null and all search wiring is skipped.
        if (menuItem != null) {
            searchView = (SearchView) menuItem.getActionView();
        }

        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

            SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    // Every non-empty text change re-runs the database search. Null or empty text
                    // hides the overlay and resets the current page; the fragments check guards
                    // against a call before setupViewPager has run.
                    if (newText != null && newText.length() != 0)
                        searchRecords(newText);
                    else {
                        searchItemLayout.setVisibility(View.INVISIBLE);
                        if (fragments != null)
                            fragments[currentPage].clearSearch();
                    }

                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returns true without doing anything, because results are already shown as
                    // the user types.
                    return true;
                }
            };

            searchView.setOnQueryTextListener(searchListener);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle action bar item clicks
        int itemId = item.getItemId();
        // The notification icon opens the item in pendingItemId when it is not -1. Otherwise it
        // shows a dialog for an id picked from a fixed list, and the bounds check skips the dialog
        // when the picked index is not below the list length.
        if (itemId == R.id.menuNotification) {
            if(pendingItemId != -1)
                openItem(pendingItemId);
            else {
                int[] itemArr = {10001, 10002, 10003, 10004, 10005, 10006, 10007, 10008, 10009, 10010, 10011, 10051, 10052, 10053};
                int itemIdx = AppUtil.randomInt(0, itemArr.length);
                if (itemIdx < itemArr.length) {
                    NotificationBottomSheet itemDialog = new NotificationBottomSheet();
                    Bundle bundle = new Bundle();
                    bundle.putInt("ItemId", itemArr[itemIdx]);
                    itemDialog.setArguments(bundle);
                    itemDialog.show(getSupportFragmentManager(), itemDialog.getTag());
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Resuming always starts with the search overlay hidden and the search view collapsed.
        // Drawer indicators are re-read here because other screens, such as the export and
        // feedback activities, clear their flags while this one is paused.
        super.onResume();

        searchItemLayout.setVisibility(View.INVISIBLE);
        if (searchView != null) searchView.setIconified(true);

        updateMenuIndicators();
    }

    /**
     * Holds pages and their titles in two lists kept in step by addFragment, so index n of one
     * list always belongs to index n of the other.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        void addFragment(Fragment frag, String title) {
            fragments.add(frag);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * colorRes and iconRes receive a color resource id and a drawable resource id. The custom_tab
     * layout must inflate to a TextView, and the icon is placed above the text.
     */
    private void addTab(String title, int colorRes, int iconRes, int position){
        TextView tabView = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabView.setText(title);
        tabView.setTextColor(ContextCompat.getColor(context, colorRes));
        tabView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        tabLayout.getTabAt(position).setCustomView(tabView);
    }

    /**
     * Configures the help overlay with a colour and a duration, then registers six targets in a
     * fixed order: the four tabs, the list-all view and the sort view. Each target gets its own
     * help text and the same confirmation text. showHelpOnly picks the constructor that takes the
     * extra "1" argument, and the only caller here passes false.
     */
    private void showHelp(boolean showHelpOnly) {
        ShowcaseConfig config = new ShowcaseConfig();
        config.setMaskColor (Color.argb (140, 50, 25, 17));
        config.setDelay (200L);

        if(showHelpOnly) helpView = new MaterialShowcaseSequence(this,"1");
        else helpView = new MaterialShowcaseSequence (this);
        helpView.setConfig (config);

        try {
            // If any target lookup throws, the exception is printed and neither the remaining
            // targets nor the final helpView.start() call run.
            helpView.addSequenceItem(tabLayout.getTabAt(0).getCustomView(), context.getString(R.string.help_cards),
                    context.getString(R.string.text_got_it));
            helpView.addSequenceItem(tabLayout.getTabAt(1).getCustomView(), context.getString(R.string.help_website),
                    context.getString(R.string.text_got_it));
            helpView.addSequenceItem(tabLayout.getTabAt(2).getCustomView(), context.getString(R.string.help_images),
                    context.getString(R.string.text_got_it));
            helpView.addSequenceItem(tabLayout.getTabAt(3).getCustomView(), context.getString(R.string.help_others),
                    context.getString(R.string.text_got_it));
            helpView.addSequenceItem(findViewById(R.id.imgVwListAll), context.getString(R.string.help_list),
                    context.getString(R.string.text_got_it));
            helpView.addSequenceItem(findViewById(R.id.imgVwSort), context.getString(R.string.help_sort),
                    context.getString(R.string.text_got_it));
            helpView.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // When isIconified() returns false, back collapses the search view and the screen
        // stays; otherwise normal back handling runs.
        if (! searchView.isIconified()) {
            searchView.setIconified (true);
        } else {
            super.onBackPressed ();
        }
    }

    /**
     * Lower-cases the keyword in the default locale before the database query, so typing "Bank"
     * searches "bank". A null or empty result shows the "no records" text and hides the list
     * without freeing its space. Each call builds a fresh adapter from the new result list.
     */
    private void searchRecords(String keyword) {
        searchItemLayout.setVisibility(View.VISIBLE);
        keyword = keyword.toLowerCase();
        ArrayList<SearchResult> recordList = database.searchRecords(keyword);
        if (recordList == null || recordList.size() == 0) {
            noRecordsText.setVisibility(View.VISIBLE);
            recordsList.setVisibility(View.INVISIBLE);
        } else {
            noRecordsText.setVisibility(View.GONE);
            recordsList.setVisibility(View.VISIBLE);
            SearchResultsAdapter adapter = new SearchResultsAdapter(context, recordList);
            recordsList.setAdapter(adapter);
        }
    }

    /**
     * Shows the item dialog with the id under the "ItemId" key, then marks that item's
     * notification with status 1 and refreshes both badges so the unread count reflects the
     * change.
     */
    private void openItem(final int itemId) {
        NotificationBottomSheet itemDialog = new NotificationBottomSheet();
        Bundle bundle = new Bundle();
        bundle.putInt("ItemId", itemId);
        itemDialog.setArguments(bundle);
        itemDialog.show(getSupportFragmentManager(), itemDialog.getTag());

        database.updateNotificationStatus(itemId, 1);
        updateNotificationBadge();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkFingerprint() {
        // Shadows the field with an instance from the same getInstance call.
        PasswordSettings appSettings = PasswordSettings.getInstance(context);
        try {
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            // The dialog appears only on devices with fingerprint hardware and only while neither
            // the prompted flag nor the skipped flag is set. Any exception from the service is
            // printed and the screen carries on.
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                if (!appSettings.isFingerprintPrompted() && !appSettings.isFingerprintSkipped()) {
                    BiometricBottomSheet fingerDialog = new BiometricBottomSheet();
                    fingerDialog.show(getSupportFragmentManager(), fingerDialog.getTag());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Positions 0 to 3 and titles must match the order in setupViewPager, since the custom views
     * replace tabs already created from the adapter's titles.
     */
    private void addTabs() {
        addTab(context.getString(R.string.text_cards), R.color.cardtheme_color, R.drawable.card_img, 0);
        addTab(context.getString(R.string.text_websites), R.color.webtheme_color, R.drawable.web_img, 1);
        addTab(context.getString(R.string.text_images), R.color.imagetheme_color, R.drawable.images_img, 2);
        addTab(context.getString(R.string.text_others), R.color.misctheme_color, R.drawable.misc_img, 3);
    }

    /**
     * Each page gets its index under the "Position" key so the fragment knows which category it
     * lists. currentPage starts at 0 to match the pager's first page.
     */
    private void setupViewPager() {
        currentPage = 0;
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        fragments = new ItemListFragment[4];
        for(int idx = 0; idx < fragments.length; idx++) {
            fragments[idx] = new ItemListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("Position", idx);
            fragments[idx].setArguments(bundle);
        }

        adapter.addFragment(fragments[0], context.getString(R.string.text_cards));
        adapter.addFragment(fragments[1], context.getString(R.string.text_websites));
        adapter.addFragment(fragments[2], context.getString(R.string.text_images));
        adapter.addFragment(fragments[3], context.getString(R.string.text_others));

        viewPager.setAdapter(adapter);
        // Only onPageSelected does work: it stores the position in currentPage, which the search
        // listener uses to pick the fragment to clear.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setOffscreenPageLimit(0);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void setupToolbarAndDrawer() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        // The notifications drawer item must have a TextView action view; updateNotificationBadge
        // writes the unread count into it.
        notificationBadge = (TextView) navigationView.getMenu().findItem(R.id.item_notifications).getActionView();

        navigationView.setNavigationItemSelectedListener(menuItem -> {
            Intent intent = null;
            // The drawer is closed before any action, so it is never left open behind a new
            // activity or dialog.
            drawer.closeDrawers(); //Close drawer

            switch (menuItem.getItemId()) {
                // Choosing fingerprint clears the prompted flag and shows the dialog directly when
                // hardware is present. Without hardware, or below API 23, only a snackbar error
                // appears.
                case R.id.item_finger_print:
                    appSettings.setFingerprintPrompted(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        try {
                            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
                            if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                                BiometricBottomSheet fingerDialog = new BiometricBottomSheet();
                                fingerDialog.show(getSupportFragmentManager(), fingerDialog.getTag());
                            } else {
                                AppUtil.showSnackbar(findViewById(R.id.drawer_layout), context.getString(R.string.error_bio1));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else AppUtil.showSnackbar(findViewById(R.id.drawer_layout), context.getString(R.string.error_bio1));

                    break;
                case R.id.item_backup:
                    intent = new Intent(context, ExportDatabaseActivity.class);
                    break;
                case R.id.item_restore:
                    intent = new Intent(context, ImportDatabaseActivity.class);
                    break;
                case R.id.item_credentials:
                    intent = new Intent(context, ChangeCredentialsActivity.class);
                    break;
                case R.id.item_more_apps:
                    intent = new Intent(context, OurAppsActivity.class);
                    break;
                case R.id.item_share_app:
                    AppUtil.shareApp(context, context.getString(R.string.share_pwd_secure_app), AppUtil.getPosterUri(1001), R.drawable.pwd_secure_poster);
                    appSettings.setShareMarker(false);

                    break;
                case R.id.item_feedback:
                    startActivity(new Intent(context, FeedbackActivity.class));
                    break;
                case R.id.item_rate_us:
                    AppUtil.openUrl(context, "com.example.passwordsecure.interaction&hl=en");
                    appSettings.setRateMarker(false);
                    break;
                case R.id.item_help:
                    showHelp(false);
                    break;
                case R.id.item_aboutus:
                    intent = new Intent(context, AboutUsActivity.class);
                    break;
                case R.id.item_credits:
                    intent = new Intent(context, CreditsActivity.class);
                    break;
                case R.id.item_notifications:
                    intent = new Intent(context, NotificationActivity.class);
                    break;
            }

            // Only cases that set intent start an activity here; feedback starts its own, and
            // share, rate and help act in place.
            if (intent != null)
                startActivity(intent);

            // Returning true marks every drawer selection as handled, including ids the switch
            // does not list.
            return true;
        });

        // Initializing Drawer Layout and ActionBarToggle
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.open_drawer, R.string.close_drawer) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        //Setting the actionbarToggle to drawer layout
        drawer.addDrawerListener(actionBarDrawerToggle);

        actionBarDrawerToggle.syncState();
    }

    /**
     * Each drawer item's action view is shown when its PasswordSettings flag is true and removed
     * from layout when false, after the flag values are logged. An exception, such as an item
     * without an action view, is printed and leaves the remaining items unchanged.
     */
    private void updateMenuIndicators() {
        try {
            Log.e("DashboardActivity", "displayMenuIndicators > FingerPrimt : " + appSettings.isFingerPrintMarker() + " - Backup : " + appSettings.isBackupEnabled() +
                    " - Feedback : " + appSettings.isFeedbackEnabled() + " - Share : " + appSettings.isShareEnabled() +
                    " - Rate : " + appSettings.isRateEnabled() + " - Apps : " + appSettings.isMoreAppsEnabled() + " - Help : " + appSettings.isHelpEnabled() + " - AboutUs : " + appSettings.isAboutUsEnabled());

            View layout;
            layout = navigationView.getMenu().findItem(R.id.item_finger_print).getActionView();
            layout.setVisibility(appSettings.isFingerPrintMarker() ? View.VISIBLE : View.GONE);
            layout = navigationView.getMenu().findItem(R.id.item_backup).getActionView();
            layout.setVisibility(appSettings.isBackupEnabled() ? View.VISIBLE : View.GONE);
            layout = navigationView.getMenu().findItem(R.id.item_feedback).getActionView();
            layout.setVisibility(appSettings.isFeedbackEnabled() ? View.VISIBLE : View.GONE);
            layout = navigationView.getMenu().findItem(R.id.item_share_app).getActionView();
            layout.setVisibility(appSettings.isShareEnabled() ? View.VISIBLE : View.GONE);
            layout = navigationView.getMenu().findItem(R.id.item_rate_us).getActionView();
            layout.setVisibility(appSettings.isRateEnabled() ? View.VISIBLE : View.GONE);
            layout = navigationView.getMenu().findItem(R.id.item_more_apps).getActionView();
            layout.setVisibility(appSettings.isMoreAppsEnabled() ? View.VISIBLE : View.GONE);
            layout = navigationView.getMenu().findItem(R.id.item_help).getActionView();
            layout.setVisibility(appSettings.isHelpEnabled() ? View.VISIBLE : View.GONE);
            layout = navigationView.getMenu().findItem(R.id.item_aboutus).getActionView();
            layout.setVisibility(appSettings.isAboutUsEnabled() ? View.VISIBLE : View.GONE);
        } catch (Exception ex) {ex.printStackTrace();}
    }

    private void updateNotificationBadge() {
        String count = "";
        // The header badge gets an empty count and is reinstalled into the icon when
        // hasNewNotifications returns true for this sessionId, and gets "0" when it returns false.
        boolean hasNew = database.hasNewNotifications(sessionId);
        if (badgeDrawable != null) {
            if (hasNew) {
                badgeDrawable.setCount(count);

                // mutate is called before the layer is replaced so the change does not alter other
                // users of the same drawable state.
                notificationIcon.mutate();
                notificationIcon.setDrawableByLayerId(R.id.item_notif_count, badgeDrawable);
            } else badgeDrawable.setCount("0");
        }

        // The drawer count shows the number of unread items, for example 3 shows "3"; zero shows
        // empty text.
        int itemCnt = database.getUnreadCount();
        if (notificationBadge != null) {
            if (itemCnt > 0)
                notificationBadge.setText(String.valueOf(itemCnt));
            else
                notificationBadge.setText(count);
        }
    }

    /**
     * Only logs when a stored version other than -1 is below 30, and always stores 30 afterwards.
     * For example, a stored 28 logs once and becomes 30, so the next launch does not log.
     */
    private void updateAppVersion() {
        int prevAppVersion = appSettings.getAppVersion();
        if (prevAppVersion != -1 && prevAppVersion < 30) {
            Log.e("DashboardActivity", "updateAppVersion > inside if");

        }

        appSettings.setAppVersion(30);
    }
}
