/*
 * Robolectric tests for the dashboard a logged-in user reaches. Each test stores records straight
 * into the database with Base64-encoded titles, then starts a logged-in activity. The tests check
 * the tab labels and counts, sorting, search, which screen and arguments a tap opens, and what
 * Back does. page() moves the pager to a tab and returns that tab fragment's view, so each check
 * reads the page that is actually shown.
 */
package com.renrinix.passwordsecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavBackStackEntry;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.renrinix.passwordsecure.interaction.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.db.PasswordDatabaseHelper;
import app.model2.AppInfo;
import app.model2.Base64Codec;
import app.model2.CredentialRecord;
import app.model2.FormConfig;
import app.model2.PluginInfo;

/** The dashboard a logged-in user reaches: category tabs, sort, search, opening records, Back. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private static PasswordDatabaseHelper db() {
        // Each call makes a new helper over the application context, so all calls read and write
        // the same database.
        return new PasswordDatabaseHelper(ApplicationProvider.getApplicationContext());
    }

    /** Saves a website record the way the record form stores it (the title Base64-encoded); returns its id. */
    private static int saveWebsite(String title) {
        PluginInfo web = new PluginInfo();
        web.setName(new Base64Codec().encode(title));
        web.setDesc("");
        return db().insertWeb(web);
    }

    /** The tab page of the given position, after the pager has shown it. */
    private static View page(DashboardActivity activity, int position) {
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(position, false);
        AppTestSupport.idle();
        Fragment dashboard = AppTestSupport.currentFragment(activity);
        // ViewPager2 tags tab pages "f" plus their position inside the dashboard fragment.
        return dashboard.getChildFragmentManager().findFragmentByTag("f" + position).requireView();
    }

    private static List<String> rowTitles(View page) {
        ListView list = page.findViewById(R.id.itemList);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row with a null convertView, so titles are read from the adapter whether
            // or not the row is laid out on screen.
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.textViewTitle)).getText().toString());
        }
        return titles;
    }

    private static List<String> sortBy(View page, int menuItemId) {
        page.findViewById(R.id.sortButton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's click listener directly with the chosen item, then reads the new row
        // order.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(menuItemId));
        return rowTitles(page);
    }

    private static void assertOpened(DashboardActivity activity, int destination, int itemType, int recordId) {
        NavBackStackEntry entry = AppTestSupport.navController(activity).getCurrentBackStackEntry();
        assertEquals(destination, entry.getDestination().getId());
        Bundle args = entry.getArguments();
        assertEquals(itemType, args.getInt("ItemType"));
        // A recordId of 0 skips the id check. Any other value, including -1 for a new record, must
        // match exactly.
        if (recordId != 0) assertEquals(recordId, args.getInt("RecordId"));
    }

    private static SearchView searchView(DashboardActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The search box is the action view of the toolbar's menuSearch item.
        return (SearchView) toolbar.getMenu().findItem(R.id.menuSearch).getActionView();
    }

    @Test
    public void tabsShowEachCategoryWithItsCountFromTheDatabase() {
        saveWebsite("Mail");
        saveWebsite("Bank");
        FormConfig card = new FormConfig();
        card.setTitle(new Base64Codec().encode("Visa"));
        db().insertCard(card);
        AppInfo misc = new AppInfo();
        misc.setName(new Base64Codec().encode("Locker"));
        misc.setDesc("");
        db().insertMisc(misc);

        DashboardActivity activity = AppTestSupport.startLoggedIn().get();
        assertEquals(R.id.dashboardFragment, AppTestSupport.navController(activity).getCurrentDestination().getId());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        List<String> tabTexts = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabTexts.add(((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
        }
        // Four tabs in order: websites, cards, images, others.
        assertEquals(Arrays.asList(activity.getString(R.string.text_websites), activity.getString(R.string.text_cards),
                activity.getString(R.string.text_images), activity.getString(R.string.text_others)), tabTexts);

        // Counts come from the database: two websites, one card, no images, one misc.
        assertEquals("2", ((TextView) page(activity, 0).findViewById(R.id.itemCount)).getText().toString());
        assertEquals("1", ((TextView) page(activity, 1).findViewById(R.id.itemCount)).getText().toString());
        View images = page(activity, 2);
        // With no records, the images tab hides its count and shows emptyView.
        assertEquals(View.GONE, images.findViewById(R.id.itemCount).getVisibility());
        assertEquals(View.VISIBLE, images.findViewById(R.id.emptyView).getVisibility());
        assertEquals("1", ((TextView) page(activity, 3).findViewById(R.id.itemCount)).getText().toString());
    }

    @Test
    public void sortButtonOrdersTheTabAToZZToAAndByCreation() {
        saveWebsite("Charlie");
        saveWebsite("Alpha");
        saveWebsite("Bravo");
        DashboardActivity activity = AppTestSupport.startLoggedIn().get();
        View websites = page(activity, 0);

        assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), sortBy(websites, R.id.menuAlphabeticalDesc));
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), sortBy(websites, R.id.menuAlphabeticalAsc));
        // Creation order follows insertion (Charlie, Alpha, Bravo), not the alphabet.
        assertEquals(Arrays.asList("Charlie", "Alpha", "Bravo"), sortBy(websites, R.id.menuCreationOrder));
    }

    @Test
    public void searchByTitleOpensThatRecord() {
        saveWebsite("Bank");
        int mail = saveWebsite("Mail box");
        DashboardActivity activity = AppTestSupport.startLoggedIn().get();

        // The uppercase query "MAIL" still matches "Mail box". The result row shows the title in
        // lower case, while the opened record shows it as stored.
        searchView(activity).setQuery("MAIL", false);
        AppTestSupport.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutSearchItem).getVisibility());
        ListView results = activity.findViewById(R.id.searchList);
        assertEquals(1, results.getAdapter().getCount());
        View row = results.getAdapter().getView(0, null, results);
        assertEquals("mail box", ((TextView) row.findViewById(R.id.titleText)).getText().toString());
        assertEquals(activity.getString(R.string.title_web), ((TextView) row.findViewById(R.id.typeText)).getText().toString());

        row.performClick();
        AppTestSupport.idle();
        assertOpened(activity, R.id.itemFragment, 101, mail);
        assertTrue(AppTestSupport.visibleTexts(AppTestSupport.currentFragment(activity).requireView()).contains("Mail box"));
    }

    @Test
    public void searchWithNoMatchShowsTheEmptyMessageAndBackClosesIt() {
        saveWebsite("Bank");
        DashboardActivity activity = AppTestSupport.startLoggedIn().get();

        searchView(activity).setQuery("zzz", false);
        AppTestSupport.idle();
        // With no match, the empty message replaces the results list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_text).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.searchList).getVisibility());

        // The first Back closes the search layout and stays on the dashboard.
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppTestSupport.idle();
        assertEquals(View.GONE, activity.findViewById(R.id.layoutSearchItem).getVisibility());
        assertEquals(R.id.dashboardFragment, AppTestSupport.navController(activity).getCurrentDestination().getId());
    }

    @Test
    public void tabOpensARecordAndAddsANewOne() {
        saveWebsite("Bank");
        int mail = saveWebsite("Mail");
        DashboardActivity activity = AppTestSupport.startLoggedIn().get();

        ListView list = page(activity, 0).findViewById(R.id.itemList);
        // Position 1 is Mail, the second record saved. Its click must open itemFragment with
        // Mail's id.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        AppTestSupport.idle();
        assertOpened(activity, R.id.itemFragment, 101, mail);

        activity.getOnBackPressedDispatcher().onBackPressed();
        AppTestSupport.idle();
        assertEquals(R.id.dashboardFragment, AppTestSupport.navController(activity).getCurrentDestination().getId());
        // The images tab's add button opens a new record, which arrives with RecordId -1.
        page(activity, 2).findViewById(R.id.addItemButton).performClick();
        AppTestSupport.idle();
        assertOpened(activity, R.id.imageFragment, 103, -1);
    }

    @Test
    public void listButtonOpensTheCategoryList() {
        saveWebsite("Bank");
        DashboardActivity activity = AppTestSupport.startLoggedIn().get();

        page(activity, 0).findViewById(R.id.exportButton).performClick();
        AppTestSupport.idle();
        // The list button passes ItemType 101. A recordId of 0 here skips the id check.
        assertOpened(activity, R.id.categorisedListFragment, 101, 0);
    }

    @Test
    public void cardsTabHasNoCategoryList() {
        FormConfig card = new FormConfig();
        card.setTitle(new Base64Codec().encode("Visa"));
        db().insertCard(card);
        DashboardActivity activity = AppTestSupport.startLoggedIn().get();

        assertFalse(page(activity, 1).findViewById(R.id.exportButton).isEnabled());
        // Only a card is saved in this test. The websites tab, which has no records here, also has
        // its list button disabled.
        assertFalse(page(activity, 0).findViewById(R.id.exportButton).isEnabled());
    }

    @Test
    public void backOnTheDashboardLogsOut() {
        DashboardActivity activity = AppTestSupport.startLoggedIn().get();
        assertEquals(R.id.dashboardFragment, AppTestSupport.navController(activity).getCurrentDestination().getId());

        // Back on the dashboard itself logs out to the login screen, which then shows the login
        // text.
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppTestSupport.idle();
        assertEquals(R.id.loginSignupFragment, AppTestSupport.navController(activity).getCurrentDestination().getId());
        assertTrue(AppTestSupport.visibleTexts(activity.findViewById(R.id.rootLayout))
                .contains(activity.getString(R.string.text_login)));
    }

    // Issue 24: Back once the dashboard is left is no longer handled by the dashboard
    @Test
    public void backOnThePatternLoginAfterLoggingOutReturnsToTheLoginScreen() {
        // Stores a pattern login record so the pattern login can be reached after logging out.
        db().insertLogin(new CredentialRecord(2, "2a", "Pattern", new Base64Codec().encode("0#4#8#")));
        DashboardActivity activity = AppTestSupport.startLoggedIn().get();
        assertEquals(R.id.loginSignupFragment, AppTestSupport.backOutThroughThePatternLogin(activity));
        // The entry below the login screen is still the dashboard, yet Back from the pattern login
        // ended on the login screen.
        assertEquals(R.id.dashboardFragment, AppTestSupport.navController(activity).getPreviousBackStackEntry().getDestination().getId());
    }
}
