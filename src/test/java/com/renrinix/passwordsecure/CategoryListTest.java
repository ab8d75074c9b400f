/*
 * Robolectric tests for the list that shows one record type's entries by category. Before each
 * test, the database is seeded with three website records in two categories, one misc record and
 * one document whose single page is a small PNG, and then a logged-in dashboard is started. Each
 * test first calls open(), which reaches the list through a dashboard tab's list button and stores
 * the resulting fragment in list. The other helpers read views through list, so they only work
 * after open(). Each check looks at both the titles on screen and the rows left in the database.
 */
package com.renrinix.passwordsecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavBackStackEntry;
import androidx.viewpager2.widget.ViewPager2;

import com.renrinix.passwordsecure.fragments.CategorisedListFragment;
import com.renrinix.passwordsecure.interaction.DashboardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.backup.AppUtil;
import app.db.PasswordDatabaseHelper;
import app.model2.AppInfo;
import app.model2.OptionItem;
import app.model2.PayloadBuffer;
import app.model2.PluginInfo;

/** A category's list (CategorisedListFragment): filter, multi-select delete, rename and delete a category, open a record, home. */
@RunWith(RobolectricTestRunner.class)
public class CategoryListTest {
    /**
     * The list screen under test. It is set by open() and set again after Back, because the
     * helpers look up every view through it.
     */
    private DashboardActivity activity;
    private PasswordDatabaseHelper db;
    private Fragment list;
    /**
     * Ids returned by insertWeb, used later to read back each record's category or to check that a
     * record was deleted.
     */
    private int gmail, bank;

    @Before
    public void seedAndLogIn() {
        // The records are stored before the activity starts, so they are already in the database
        // when the dashboard and list load.
        db = new PasswordDatabaseHelper(androidx.test.core.app.ApplicationProvider.getApplicationContext());
        // Two records go in "Mailing Sites" and one in "Banking Site", so choosing "Mailing Sites"
        // later narrows three rows to Gmail and Yahoo.
        gmail = web("Gmail", "Mailing Sites");
        bank = web("My Bank", "Banking Site");
        web("Yahoo", "Mailing Sites");
        // The only misc record, so it is the single row of the 104 list.
        AppInfo misc = new AppInfo();
        misc.setName(AppUtil.sanitize("Locker"));
        misc.setDesc("Others");
        db.insertMisc(misc);
        // The only document record, so row 0 of the 103 list is this one and its id equals
        // getLastId(2).
        OptionItem passport = new OptionItem();
        passport.setKey(AppUtil.sanitize("Passport"));
        passport.setText("IDPROOF Documents");
        PayloadBuffer page = new PayloadBuffer();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A 4×4 bitmap is compressed to PNG at quality 100, and those bytes become the page's
        // data.
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        page.setData(png.toByteArray());
        passport.setItems(new ArrayList<>(List.of(page)));
        db.insertDocument(passport);
        activity = AppTestSupport.startLoggedIn().get();
    }

    /**
     * Stores a website record with the sanitized title as its name and the category in desc, then
     * returns the new id.
     */
    private int web(String title, String category) {
        PluginInfo web = new PluginInfo();
        web.setName(AppUtil.sanitize(title));
        web.setDesc(category);
        return db.insertWeb(web);
    }

    /** Opens the list of one type (101 websites, 103 images, 104 others) with its tab's list button on the dashboard. */
    private void open(int itemType) {
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        // The pager position is itemType minus 101, so 101 gives page 0 and 104 gives page 3.
        pager.setCurrentItem(itemType - 101, false);
        AppTestSupport.idle();
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, which
        // here equals the position. The idle call before this lets the page attach.
        Fragment tab = AppTestSupport.currentFragment(activity).getChildFragmentManager().findFragmentByTag("f" + (itemType - 101));
        // The tab's list button. It is id exportButton in the layout.
        tab.requireView().findViewById(R.id.exportButton).performClick();
        AppTestSupport.idle();
        list = AppTestSupport.currentFragment(activity);
        assertTrue(list instanceof CategorisedListFragment);
        // Guards that the list was opened with the ItemType the test asked for.
        assertEquals(itemType, list.requireArguments().getInt("ItemType"));
    }

    private ListView listView() {
        return list.requireView().findViewById(R.id.listCategories);
    }

    /** The titles the list shows, in order. */
    private List<String> titles() {
        ListView view = listView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // Each adapter item's text holds the title before "#@#", so only the first part of the
            // split is kept.
            titles.add(view.getAdapter().getItem(i).toString().split("#@#")[0]);
        }
        return titles;
    }

    /** The row on the screen. */
    private View row(int position) {
        ListView view = listView();
        // getChildAt indexes only the rows on screen, so the adapter position is shifted by the
        // first visible position.
        return view.getChildAt(position - view.getFirstVisiblePosition());
    }

    private Spinner spinner() {
        return list.requireView().findViewById(R.id.spinnerCategoryType);
    }

    private void pickCategory(String name) {
        Spinner spinner = spinner();
        // Selects the position whose item equals the name. If no item matches, the selection stays
        // as it was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i, false);
        }
        // Idling lets the spinner's selection listener reload the list before the test reads it.
        AppTestSupport.idle();
    }

    private List<Object> spinnerItems() {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner().getCount(); i++) items.add(spinner().getItemAtPosition(i));
        return items;
    }

    private Toolbar toolbar() {
        return list.requireView().findViewById(R.id.toolbar);
    }

    private void menu(int id) {
        // Fires the menu item by id, the same as tapping it in the toolbar.
        toolbar().getMenu().performIdentifierAction(id, 0);
        AppTestSupport.idle();
    }

    private void answer(int button) {
        // Acts on whichever alert dialog was opened last, so it must follow the step that opened
        // the prompt.
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(button).performClick();
        AppTestSupport.idle();
    }

    /** Checks the row of this title and taps the delete button, which asks first. */
    private void deleteChecked(String title) {
        // The row is found by its title's index, which relies on titles() following the same order
        // as the rows on screen.
        View row = row(titles().indexOf(title));
        ((CheckBox) row.findViewById(R.id.selectCheckBox)).setChecked(true);
        // On this screen the addFab button deletes the checked rows, after a confirmation prompt.
        list.requireView().findViewById(R.id.addFab).performClick();
        AppTestSupport.idle();
    }

    private String categoryOf(int webId) {
        // A record's category is stored in its desc.
        return db.getWeb(webId).getDesc();
    }

    @Test
    public void listsOneTypeAllOrOneCategory() {
        open(101);
        assertEquals("Websites", toolbar().getTitle().toString());
        assertEquals(List.of("Gmail", "My Bank", "Yahoo"), titles());
        // Position 0 is "All categories", and the edit menu item stays hidden while it is
        // selected.
        assertEquals("All categories", spinner().getItemAtPosition(0));
        assertFalse(toolbar().getMenu().findItem(R.id.menuEdit).isVisible());

        pickCategory("Mailing Sites");
        assertEquals(List.of("Gmail", "Yahoo"), titles());
        // The edit item only appears once one real category is chosen.
        assertTrue(toolbar().getMenu().findItem(R.id.menuEdit).isVisible());
    }

    @Test
    public void deletesCheckedRecordsAfterOk() {
        open(101);
        deleteChecked("Gmail");
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("My Bank", "Yahoo"), titles());
        // getWeb returns null once the record is gone from the database.
        assertEquals(null, db.getWeb(gmail));
    }

    @Test
    public void cancelKeepsCheckedRecords() {
        open(101);
        deleteChecked("Gmail");
        answer(AlertDialog.BUTTON_NEGATIVE);
        // Cancelling the prompt leaves all three rows in place.
        assertEquals(List.of("Gmail", "My Bank", "Yahoo"), titles());
    }

    @Test
    public void renamesCategoryWithItsRecords() {
        open(101);
        pickCategory("Mailing Sites");
        menu(R.id.menuEdit);
        // The rename prompt is a child fragment of the list, found by the tag
        // "DisplayPromptDialog". Its input starts with the current category name.
        DialogFragment dialog = (DialogFragment) list.getChildFragmentManager().findFragmentByTag("DisplayPromptDialog");
        EditText name = dialog.requireView().findViewById(R.id.categoryNameInput);
        assertEquals("Mailing Sites", name.getText().toString());
        name.setText("Mail");
        dialog.requireView().findViewById(R.id.confirmText).performClick();
        AppTestSupport.idle();

        // After renaming, the spinner keeps the renamed category selected and still shows its two
        // records.
        assertEquals("Mail", spinner().getSelectedItem());
        assertEquals(List.of("Gmail", "Yahoo"), titles());
        assertEquals("Mail", categoryOf(gmail));
        // The old name is gone from the category names read with 1, not just from the spinner.
        assertFalse(db.getCategoryNames(1).contains("Mailing Sites"));
    }

    @Test
    public void deletesCategoryMovingRecordsToTheFirst() {
        open(101);
        pickCategory("Mailing Sites");
        menu(R.id.menuDelete);
        answer(AlertDialog.BUTTON_POSITIVE);

        // Records of a deleted category move to "Other Sites", which is the first entry after "All
        // categories" in the spinner list below.
        assertEquals("Other Sites", categoryOf(gmail));
        assertFalse(db.getCategoryNames(1).contains("Mailing Sites"));
        assertEquals(List.of("All categories", "Other Sites", "Social Networking Sites", "Banking Site", "Bills Site"),
                spinnerItems());
        // After the delete, the list shows all three records again.
        assertEquals(List.of("Gmail", "My Bank", "Yahoo"), titles());
    }

    @Test
    public void cancelKeepsCategory() {
        open(101);
        pickCategory("Mailing Sites");
        menu(R.id.menuDelete);
        answer(AlertDialog.BUTTON_NEGATIVE);

        // A negative answer leaves both the record's category and the stored category name
        // unchanged.
        assertEquals("Mailing Sites", categoryOf(gmail));
        assertTrue(db.getCategoryNames(1).contains("Mailing Sites"));
    }

    @Test
    public void opensRecordAndComesBack() {
        open(101);
        // Tapping the row's rowLayout opens the record. The arguments below carry its type, its id
        // and the IsCategorisedList flag.
        row(titles().indexOf("My Bank")).findViewById(R.id.rowLayout).performClick();
        AppTestSupport.idle();

        NavBackStackEntry entry = AppTestSupport.navController(activity).getCurrentBackStackEntry();
        assertEquals(R.id.itemFragment, entry.getDestination().getId());
        assertEquals(101, entry.getArguments().getInt("ItemType"));
        assertEquals(bank, entry.getArguments().getInt("RecordId"));
        assertTrue(entry.getArguments().getBoolean("IsCategorisedList"));

        activity.getOnBackPressedDispatcher().onBackPressed();
        AppTestSupport.idle();
        // The fragment is looked up again after Back, so the titles are read from the list now on
        // screen.
        list = AppTestSupport.currentFragment(activity);
        assertTrue(list instanceof CategorisedListFragment);
        assertEquals(List.of("Gmail", "My Bank", "Yahoo"), titles());
    }

    @Test
    public void opensImageRecordOnTheImageScreen() {
        open(103);
        // Row 0 is the only document record seeded above.
        row(0).findViewById(R.id.rowLayout).performClick();
        AppTestSupport.idle();

        NavBackStackEntry entry = AppTestSupport.navController(activity).getCurrentBackStackEntry();
        assertEquals(R.id.imageFragment, entry.getDestination().getId());
        // The record opened from this list is the last document inserted.
        assertEquals(db.getLastId(2), entry.getArguments().getInt("RecordId"));
        assertTrue(entry.getArguments().getBoolean("IsCategorisedList"));
    }

    @Test
    public void homeGoesToDashboard() {
        open(104);
        assertEquals(List.of("Locker"), titles());
        // Clicks every ImageButton child of the toolbar, which includes its navigation (home)
        // button, and then expects the dashboard.
        for (int i = 0; i < toolbar().getChildCount(); i++) {
            if (toolbar().getChildAt(i) instanceof ImageButton) toolbar().getChildAt(i).performClick();
        }
        AppTestSupport.idle();
        assertEquals(R.id.dashboardFragment, AppTestSupport.navController(activity).getCurrentDestination().getId());
    }

    // Issue 24: a row the list binds to another record (as scrolling does) shows that record's check
    @Test
    public void rowBoundToAnotherRecordShowsThatRecordsCheck() {
        open(101);
        ((CheckBox) row(0).findViewById(R.id.selectCheckBox)).setChecked(true);
        // Rebinds the view of row 0 (Gmail, checked) to position 1 (My Bank). The checkbox must
        // then show My Bank's own unchecked state, not keep the check the view had before.
        View recycled = listView().getAdapter().getView(1, row(0), listView());
        assertFalse(((CheckBox) recycled.findViewById(R.id.selectCheckBox)).isChecked());
        // Deleting now removes only Gmail, which shows that the check stayed with the record and
        // not with the reused view.
        list.requireView().findViewById(R.id.addFab).performClick();
        AppTestSupport.idle();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("My Bank", "Yahoo"), titles());
    }
}
