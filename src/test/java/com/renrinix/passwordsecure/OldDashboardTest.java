/*
 * Robolectric tests cover DashboardActivityNew and the RecordsListActivity and
 * NotificationActivity screens it leads to. Each test starts from reset settings and writes web
 * records straight through PasswordDatabaseHelper, with titles encoded by Base64Codec and
 * categories in plain text. Screens are built with Robolectric, the main looper is idled after
 * each action, and a started screen is read back from the shadow's next started intent instead of
 * being launched. Views whose rows must exist before a click are measured and laid out by hand.
 */
package com.renrinix.passwordsecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.renrinix.passwordsecure.interaction.AboutUsActivity;
import com.renrinix.passwordsecure.interaction.DashboardActivityNew;
import com.renrinix.passwordsecure.interaction.ExportDatabaseActivity;
import com.renrinix.passwordsecure.interaction.NotificationActivity;
import com.renrinix.passwordsecure.interaction.RecordsListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


import app.db.PasswordDatabaseHelper;
import app.model2.Base64Codec;
import app.model2.PluginInfo;
import app.notification.NotificationBottomSheet;
import app.storage.PasswordSettings;

/** The older dashboard (DashboardActivityNew), its records list and its notifications. */
@RunWith(RobolectricTestRunner.class)
public class OldDashboardTest {
    private PasswordDatabaseHelper database;

    /**
     * Only the settings are reset; no login is planted, because the dashboard is opened directly.
     */
    @Before
    public void fresh() {
        AppTestSupport.resetSettings();
        database = new PasswordDatabaseHelper(ApplicationProvider.getApplicationContext());
    }

    /**
     * The category goes into desc without encoding, and insertWeb's returned id is what the tests
     * compare with the recordId extra.
     */
    private int saveWebsite(String title, String category) {
        PluginInfo web = new PluginInfo();
        web.setName(new Base64Codec().encode(title));
        web.setDesc(category);
        return database.insertWeb(web);
    }

    private static DashboardActivityNew openDashboard() {
        DashboardActivityNew activity = Robolectric.buildActivity(DashboardActivityNew.class).setup().get();
        AppTestSupport.idle();
        return activity;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls read successive
     * started screens.
     */
    private static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    private static void drawerItem(DashboardActivityNew activity, int id) {
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        // performIdentifierAction runs the drawer's item listener just as a tap would.
        drawer.getMenu().performIdentifierAction(id, 0);
        AppTestSupport.idle();
    }

    @Test
    public void aTabListsItsRecordsAndOpensOneAndTheVersionIsStamped() {
        int id = saveWebsite("Mail", "Mailing Sites");
        DashboardActivityNew activity = openDashboard();
        // Opening the dashboard stamps app version 30 into the settings.
        assertEquals(30, PasswordSettings.getInstance(activity).getAppVersion());

        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        AppTestSupport.idle();
        // The page is taken as child 0 when only one page is attached, and as child 1 otherwise.
        ListView list = pager.getChildAt(pager.getChildCount() == 1 ? 0 : 1).findViewById(R.id.listViewItems);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Mail", list.getAdapter().getItem(0));
        // A click on row 0 starts WebItemActivity with the saved record's id under recordId.
        list.performItemClick(null, 0, 0);
        Intent item = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.renrinix.passwordsecure.interaction.WebItemActivity", item.getComponent().getClassName());
        assertEquals(id, item.getIntExtra("recordId", -1));
    }

    @Test
    public void searchByTitleListsTheMatchesAndOpensOne() {
        int id = saveWebsite("Bank Login", "Banking Site");
        saveWebsite("Mail", "Mailing Sites");
        DashboardActivityNew activity = openDashboard();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menuSearch).getActionView();
        // With submit false, filtering depends on the query-text listener reacting as the text
        // changes.
        search.setQuery("Bank", false);
        AppTestSupport.idle();

        ListView results = activity.findViewById(R.id.listViewRecords);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutSearchItem).getVisibility());
        assertEquals(1, results.getAdapter().getCount());
        // The row view built by the adapter carries its own click handler, so performClick on it
        // opens the matching record.
        results.getAdapter().getView(0, null, results).performClick();
        Intent item = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.renrinix.passwordsecure.interaction.WebItemActivity", item.getComponent().getClassName());
        assertEquals(id, item.getIntExtra("recordId", -1));

        // A query that matches nothing shows the no-record text.
        search.setQuery("nothing like it", false);
        AppTestSupport.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewNoRecord).getVisibility());
    }

    @Test
    public void drawerItemsStartTheirScreensAndClearTheirDots() {
        DashboardActivityNew activity = openDashboard();
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        // On fresh settings the backup item shows its dot.
        assertEquals(View.VISIBLE, drawer.getMenu().findItem(R.id.item_backup).getActionView().getVisibility());

        drawerItem(activity, R.id.item_backup);
        assertEquals(ExportDatabaseActivity.class.getName(), nextScreen(activity));
        drawerItem(activity, R.id.item_aboutus);
        assertEquals(AboutUsActivity.class.getName(), nextScreen(activity));
        drawerItem(activity, R.id.item_share_app);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        // Share opens a chooser and clears the share marker, and rate us opens a market: URI and
        // clears the rate marker.
        assertFalse(PasswordSettings.getInstance(activity).isShareMarker());
        drawerItem(activity, R.id.item_rate_us);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://details?id="));
        assertFalse(PasswordSettings.getInstance(activity).isRateMarker());

        // The backup marker is cleared by hand; a new dashboard must then hide the dots whose
        // markers are off while help keeps its dot.
        PasswordSettings.getInstance(activity).setBackupMarker(false);
        NavigationView again = openDashboard().findViewById(R.id.navigation_view);
        assertEquals(View.GONE, again.getMenu().findItem(R.id.item_backup).getActionView().getVisibility());
        assertEquals(View.GONE, again.getMenu().findItem(R.id.item_share_app).getActionView().getVisibility());
        assertEquals(View.VISIBLE, again.getMenu().findItem(R.id.item_help).getActionView().getVisibility());
    }

    @Test
    public void theHelpOverlayShowsItsTextsOneAfterAnother() {
        DashboardActivityNew activity = openDashboard();
        drawerItem(activity, R.id.item_help);
        // The overlay appears after a delay, so the looper is run 500 ms ahead.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        View root = activity.getWindow().getDecorView();
        int[] helps = {R.string.help_cards, R.string.help_website, R.string.help_images, R.string.help_others,
                R.string.help_list, R.string.help_sort};
        // The six help texts appear in turn, and each is dismissed by tapping its Got it text.
        for (int help : helps) {
            assertTrue(AppTestSupport.visibleTexts(root).contains(activity.getString(help)));
            clickText(root, activity.getString(R.string.text_got_it));
        }
        assertFalse(AppTestSupport.visibleTexts(root).contains(activity.getString(R.string.text_got_it)));
    }

    /**
     * Depth-first search for a TextView with exactly this text, visiting children from last to
     * first so that a view drawn on top is tried before the views under it.
     */
    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
            AppTestSupport.idle();
            return;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) clickText(group.getChildAt(i), text);
        }
    }

    @Test
    public void eachStartPostsANotificationWhoseUnreadCountShowsUntilItIsOpened() {
        DashboardActivityNew activity = openDashboard();
        // Opening the dashboard posted one notification, and the drawer badge shows the unread
        // count as text.
        assertEquals(1, database.getUnreadCount());
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        assertEquals("1", ((TextView) drawer.getMenu().findItem(R.id.item_notifications).getActionView()).getText().toString());

        drawerItem(activity, R.id.item_notifications);
        assertEquals(NotificationActivity.class.getName(), nextScreen(activity));
        // Robolectric only records the started intent, so the notifications screen is built here
        // directly.
        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = notifications.findViewById(R.id.recyclerNotifications);
        // The RecyclerView is measured and laid out at 1000 by 2000 so that it creates its rows,
        // and a click on the first row marks it read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        AppTestSupport.idle();
        assertEquals(0, database.getUnreadCount());
    }

    @Test
    public void theToolbarNotificationIconShowsAndOpensANotificationWithContent() {
        DashboardActivityNew activity = openDashboard();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menuNotification).isVisible());
        shadowOf(activity).clickMenuItem(R.id.menuNotification);
        AppTestSupport.idle();
        androidx.fragment.app.Fragment sheet = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NotificationBottomSheet).findFirst().get();
        assertFalse(((TextView) sheet.requireView().findViewById(R.id.txtVwTitle)).getText().toString().isEmpty());
    }

    @Test
    public void blockedOrReadNotificationsAreNotCountedAndOnlyOneIsPostedASession() {
        // Two checks with new values post two unread notifications.
        assertTrue(database.hasNewNotifications("1000"));
        assertTrue(database.hasNewNotifications("2000"));
        assertEquals(2, database.getUnreadCount());
        // Blocking 10001 and marking 10002 read drops the count to 0, so those ids must be the two
        // rows just posted; a third check then adds one unread row.
        database.setNotificationBlocked(10001, 1);
        database.setNotificationRead(10002, 1);
        assertEquals(0, database.getUnreadCount());
        assertTrue(database.hasNewNotifications("3000"));
        assertEquals(1, database.getUnreadCount());
    }

    private RecordsListActivity openList(int category) {
        RecordsListActivity activity = Robolectric.buildActivity(RecordsListActivity.class,
                new Intent().putExtra("Category", category)).setup().get();
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 1080 by 1920, so the list and the
        // spinner have sizes before rows are read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        AppTestSupport.idle();
        return activity;
    }

    private static void checkRow(ListView list, int position) {
        // getView with no recycled view builds a fresh row, and ticking its checkbox is enough for
        // the delete below to treat that record as selected.
        View row = list.getAdapter().getView(position, null, list);
        ((CheckBox) row.findViewById(R.id.selectCheckBox)).setChecked(true);
    }

    @Test
    public void aCategoryListFiltersAndDeletesTheCheckedRecordsOnlyWhenConfirmed() {
        saveWebsite("Bank", "Banking Site");
        saveWebsite("Mail", "Mailing Sites");
        RecordsListActivity activity = openList(1);
        ListView list = activity.findViewById(R.id.listViewRecordDetails);
        assertEquals(2, list.getAdapter().getCount());
        // The category spinner is the first child of categoryLayout, and selecting position 2
        // leaves only the Mail record.
        Spinner categories = (Spinner) ((android.view.ViewGroup) activity.findViewById(R.id.categoryLayout)).getChildAt(0);
        categories.setSelection(2);
        AppTestSupport.idle();
        assertEquals(1, list.getAdapter().getCount());
        // The adapter item is checked exactly as the list stores it for the row.
        assertEquals("Mail#@#2", list.getAdapter().getItem(0));

        categories.setSelection(0);
        AppTestSupport.idle();
        checkRow(list, 0);
        // Delete asks first in dialogLayout: No keeps both records, and Yes then removes the
        // checked one.
        AppTestSupport.press(activity.findViewById(R.id.imageViewDelete));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dialogLayout).getVisibility());
        AppTestSupport.press(activity.findViewById(R.id.textViewDialogNo));
        assertEquals(2, database.getIdTitleMap(1, "").size());

        checkRow(list, 0);
        AppTestSupport.press(activity.findViewById(R.id.imageViewDelete));
        AppTestSupport.press(activity.findViewById(R.id.textViewDialogYes));
        assertEquals(1, database.getIdTitleMap(1, "").size());
    }

    @Test
    public void aCategoryIsRenamedWithItsRecordsAndDeletedIntoTheDefault() {
        saveWebsite("Mail", "Mailing Sites");
        RecordsListActivity activity = openList(1);
        Spinner categories = (Spinner) ((android.view.ViewGroup) activity.findViewById(R.id.categoryLayout)).getChildAt(0);
        categories.setSelection(2);
        AppTestSupport.idle();
        // The first press on the edit icon opens the name field and the second saves it, moving
        // the category's record to Inboxes.
        AppTestSupport.press(activity.findViewById(R.id.imageViewEditCateg));
        ((EditText) activity.findViewById(R.id.editTextCateg)).setText("Inboxes");
        AppTestSupport.press(activity.findViewById(R.id.imageViewEditCateg));
        assertTrue(database.getCategoryNames(1).contains("Inboxes"));
        assertEquals(1, database.getIdTitleMap(1, "Inboxes").size());

        // Deleting the category, once confirmed, moves its record into Other Sites.
        AppTestSupport.press(activity.findViewById(R.id.imageViewDeleteCateg));
        AppTestSupport.press(activity.findViewById(R.id.textViewDialogYes));
        assertFalse(database.getCategoryNames(1).contains("Inboxes"));
        assertEquals(1, database.getIdTitleMap(1, "Other Sites").size());
    }
}
