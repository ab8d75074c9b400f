/*
 * Drives the record form through the real dashboard under Robolectric, as a user would: helpers
 * pick a pager tab, click its add button or a saved row, then reach the form's rows by index in
 * its fields layout. Each test types into those rows, uses the toolbar menu, the save button and
 * dialogs, then checks the database helper, toasts, the clipboard or the navigation destination.
 * The form is looked up after each navigation and kept in a field that the row, menu and save
 * helpers read, so openNew or openSaved must run before them. Saved text columns are read back
 * through AppUtil.decodeStr before comparing, and AppTestSupport.idle runs after each action
 * before the screen is read.
 */
package com.renrinix.passwordsecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.renrinix.passwordsecure.fragments.ItemFragment;
import com.renrinix.passwordsecure.interaction.DashboardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.backup.AppUtil;
import app.db.PasswordDatabaseHelper;
import app.model2.CustomData;
import app.model2.FormConfig;
import app.model2.PluginInfo;

/** Website, card and other records (ItemFragment), reached from the dashboard's tabs: add, view, edit, delete, custom fields, categories. */
@RunWith(RobolectricTestRunner.class)
public class RecordFormTest {
    /**
     * Record type codes; tab subtracts 101 to get the pager position, so WEB is 0, CARD 1 and
     * OTHER 3.
     */
    private static final int WEB = 101, CARD = 102, OTHER = 104;

    private DashboardActivity activity;
    /**
     * Set only by formShows, so it is null until openNew or openSaved has run in the current test.
     */
    private Fragment form;
    /**
     * Opened on the same activity so tests can check stored rows directly instead of through the
     * screen.
     */
    private PasswordDatabaseHelper db;

    @Before
    public void logIn() {
        // Each test starts from a fresh dashboard that is already past login.
        activity = AppTestSupport.startLoggedIn().get();
        db = new PasswordDatabaseHelper(activity);
    }

    /** The dashboard tab of a record type (Websites, Cards, Images, Others), after the pager has shown it. */
    private View tab(int itemType) {
        // For example, CARD 102 gives position 1.
        int position = itemType - 101;
        ((ViewPager2) activity.findViewById(R.id.viewPager)).setCurrentItem(position, false);
        AppTestSupport.idle();
        Fragment dashboard = AppTestSupport.currentFragment(activity);
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, which
        // here equals the position; requireView throws if the page has no view yet.
        return dashboard.getChildFragmentManager().findFragmentByTag("f" + position).requireView();
    }

    private void formShows() {
        AppTestSupport.idle();
        form = AppTestSupport.currentFragment(activity);
        // Fails the test when the click did not navigate to the record form.
        assertTrue(form instanceof ItemFragment);
    }

    /** The tab's add button, as a user adds a record. */
    private void openNew(int itemType) {
        tab(itemType).findViewById(R.id.addItemButton).performClick();
        formShows();
    }

    /** The tab's row with this title, as a user opens a saved record. */
    private void openSaved(int itemType, String title) {
        ListView list = tab(itemType).findViewById(R.id.itemList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row, which is read only for its
            // title.
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.textViewTitle)).getText().toString())) {
                // The click goes through the list's item click listener as a tap would, with the
                // position also passed as the id.
                list.performItemClick(row, i, i);
            }
        }
        formShows();
    }

    private void back() {
        // Going through the dispatcher lets the form's own back handling run, such as the discard
        // prompt.
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppTestSupport.idle();
    }

    private boolean onDashboard() {
        // Checks the navigation controller's current destination, not what is drawn.
        return AppTestSupport.navController(activity).getCurrentDestination().getId() == R.id.dashboardFragment;
    }

    private View row(int i) {
        // Rows are counted in layout order; for a website, 0 is the title, 1 the category spinner,
        // 2 the user name and 3 the password, 4 and 5 land in the URL and note columns, and custom
        // fields start at 6.
        return ((LinearLayout) form.requireView().findViewById(R.id.fieldsLayout)).getChildAt(i);
    }

    private EditText input(int i) {
        // Returns null for a row without an etInput, such as the category row 1.
        return row(i).findViewById(R.id.etInput);
    }

    private int rowCount() {
        return ((LinearLayout) form.requireView().findViewById(R.id.fieldsLayout)).getChildCount();
    }

    private void menu(int id) {
        ((Toolbar) form.requireView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        AppTestSupport.idle();
    }

    private void save() {
        form.requireView().findViewById(R.id.fabSaveRecord).performClick();
        AppTestSupport.idle();
    }

    private void answer(int button) {
        // Only the most recent AlertDialog is used; any dialogs shown earlier are ignored.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // button is AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE.
        dialog.getButton(button).performClick();
        AppTestSupport.idle();
    }

    private View dialogView() {
        // The one prompt the form uses for both new custom fields and new categories; requireView
        // fails when it is not showing.
        DialogFragment dialog = (DialogFragment) form.getChildFragmentManager().findFragmentByTag("DisplayPromptDialog");
        return dialog.requireView();
    }

    private void addCustomField(String title, int type) {
        menu(R.id.menuAdd);
        View dialog = dialogView();
        ((EditText) dialog.findViewById(R.id.customTitleInput)).setText(title);
        ((Spinner) dialog.findViewById(R.id.fieldTypeSpinner)).setSelection(type);
        dialog.findViewById(R.id.confirmText).performClick();
        AppTestSupport.idle();
    }

    /** A website saved through the form: title, user name, password and one hidden custom field. */
    private int saveWebsite() {
        openNew(WEB);
        input(0).setText("Mail");
        input(2).setText("bob");
        input(3).setText("pw1");
        // The new field becomes row 6, after the six built-in website rows.
        addCustomField("PIN", 1);
        input(6).setText("1234");
        save();
        back();
        // Id of the newest website; the tests pass 1 to getLastId for websites, 0 for cards and 3
        // for others.
        return db.getLastId(1);
    }

    @Test
    public void addWebsiteRecord() {
        openNew(WEB);
        input(0).setText("Mail");
        ((Spinner) row(1).findViewById(R.id.spinnerCategory)).setSelection(1);
        input(2).setText("bob");
        input(3).setText("pw1");
        input(4).setText("mail.example");
        input(5).setText("note");
        save();

        assertEquals(activity.getString(R.string.text_record_saved), ShadowToast.getTextOfLatestToast());
        PluginInfo web = db.getWeb(db.getLastId(1));
        assertEquals("Mail", AppUtil.decodeStr(web.getWebTitle()));
        assertEquals("Mailing Sites", web.getDesc());
        assertEquals("bob", AppUtil.decodeStr(web.getWebUserName()));
        assertEquals("pw1", AppUtil.decodeStr(web.getLicense()));
        assertEquals("mail.example", AppUtil.decodeStr(web.getUrl()));
        assertEquals("note", AppUtil.decodeStr(web.getIconName()));
        // After a save, the form turns read-only.
        assertFalse(input(0).isEnabled());

        back();
        assertTrue(onDashboard());
        View websites = tab(WEB);
        // The tab's count label now reads 1.
        assertEquals("1", ((TextView) websites.findViewById(R.id.itemCount)).getText().toString());
    }

    @Test
    public void addCardKeepsTheDebitOrCreditChosen() {
        openNew(CARD);
        input(0).setText("Visa");
        input(4).setText("4111");
        // Option 1 is stored as card type 0, and option 2, chosen later, is stored as type 1.
        row(2).findViewById(R.id.txtVwOption1).performClick();
        save();
        int id = db.getLastId(0);
        FormConfig card = db.getCard(id);
        assertEquals("4111", AppUtil.decodeStr(card.getCardNumber()));
        assertEquals(0, card.getCardType());

        back();
        openSaved(CARD, "Visa");
        int theme = activity.getColor(R.color.cardThemeColor);
        // When the card is reopened, the chosen option is drawn in the card theme colour.
        assertEquals(theme, ((TextView) row(2).findViewById(R.id.txtVwOption1)).getCurrentTextColor());
        menu(R.id.menuEdit);
        row(2).findViewById(R.id.txtVwOption2).performClick();
        save();
        assertEquals(1, db.getCard(id).getCardType());
    }

    @Test
    public void addOtherRecord() {
        openNew(OTHER);
        input(0).setText("Locker");
        input(2).setText("box 7");
        input(4).setText("gym");
        save();
        int id = db.getLastId(3);
        app.model2.AppInfo misc = db.getMisc(id);
        assertEquals("Locker", AppUtil.decodeStr(misc.getMiscTitle()));
        assertEquals("box 7", AppUtil.decodeStr(misc.getMiscUserName()));
        assertEquals("Others", misc.getDesc());

        // Edited straight after adding, the same record is updated.
        menu(R.id.menuEdit);
        input(2).setText("box 8");
        save();
        // An unchanged last id shows that the row was updated, not inserted again.
        assertEquals(id, db.getLastId(3));
        assertEquals("box 8", AppUtil.decodeStr(db.getMisc(id).getMiscUserName()));
    }

    @Test
    public void openSavedRecordReadOnlyThenEditAndSave() {
        int id = saveWebsite();
        openSaved(WEB, "Mail");
        assertEquals("bob", input(2).getText().toString());
        // The custom field's value is loaded back into row 6.
        assertEquals("1234", input(6).getText().toString());
        assertFalse(input(2).isEnabled());
        // The save button is hidden until Edit is chosen.
        assertEquals(View.GONE, form.requireView().findViewById(R.id.fabSaveRecord).getVisibility());

        menu(R.id.menuEdit);
        assertTrue(input(2).isEnabled());
        input(2).setText("carol");
        save();
        assertEquals("carol", AppUtil.decodeStr(db.getWeb(id).getWebUserName()));
        // Editing another field leaves the custom field's value as it was.
        assertEquals("1234", AppUtil.decodeStr(db.getWeb(id).getCustomField1()));
    }

    @Test
    public void deleteRecordWithConfirm() {
        int id = saveWebsite();
        openSaved(WEB, "Mail");
        menu(R.id.menuDelete);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertNull(db.getWeb(id));
        // The record's custom field data is deleted along with it.
        assertNull(db.getCustomFields(1, id));
        assertTrue(onDashboard());
        // The empty view shows because the only website is gone.
        assertEquals(View.VISIBLE, tab(WEB).findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void cancelOnDeleteKeepsTheRecord() {
        int id = saveWebsite();
        openSaved(WEB, "Mail");
        menu(R.id.menuDelete);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertNotNull(db.getWeb(id));
        // Cancelling leaves the user on the form.
        assertTrue(form.isResumed());
    }

    @Test
    public void customFieldIsAddedHiddenAndRemoved() {
        int id = saveWebsite();
        CustomData custom = db.getCustomFields(1, id);
        assertEquals("PIN", custom.getCustomField1());
        assertEquals(1, custom.getTypeCustomField1());

        openSaved(WEB, "Mail");
        menu(R.id.menuEdit);
        // Six built-in rows plus the PIN field.
        assertEquals(7, rowCount());
        // In edit mode, a custom row's copy icon asks whether to delete the field; the positive
        // answer removes it.
        row(6).findViewById(R.id.imgVwCopy).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(6, rowCount());
    }

    @Test
    public void sixthCustomFieldShowsTheLimit() {
        openNew(OTHER);
        for (int i = 1; i <= 5; i++) addCustomField("Field " + i, 0);
        // An Other record has five built-in rows, so five custom fields bring the count to ten,
        // which is the limit.
        assertEquals(10, rowCount());
        menu(R.id.menuAdd);
        assertEquals(activity.getString(R.string.custom_fields_max), ShadowToast.getTextOfLatestToast());
        // At the limit, no prompt is opened.
        assertNull(form.getChildFragmentManager().findFragmentByTag("DisplayPromptDialog"));
    }

    @Test
    public void copyFieldToClipboard() {
        int id = saveWebsite();
        openSaved(WEB, "Mail");
        // In read-only view, the same icon copies the row's value to the clipboard.
        row(2).findViewById(R.id.imgVwCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("bob", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.text_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createCategoryFromTheSpinnersLastEntry() {
        openNew(WEB);
        Spinner spinner = row(1).findViewById(R.id.spinnerCategory);
        // The spinner's last entry opens the new category prompt instead of selecting a category.
        spinner.setSelection(spinner.getCount() - 1);
        AppTestSupport.idle();
        View dialog = dialogView();
        ((EditText) dialog.findViewById(R.id.categoryNameInput)).setText("Shops");
        dialog.findViewById(R.id.confirmText).performClick();
        AppTestSupport.idle();
        assertTrue(db.getCategoryNames(1).contains("Shops"));
        // The spinner then selects the newly created name.
        assertEquals("Shops", spinner.getSelectedItem());
    }

    @Test
    public void cancellingTheNewCategorySelectsTheFirst() {
        openNew(WEB);
        Spinner spinner = row(1).findViewById(R.id.spinnerCategory);
        spinner.setSelection(spinner.getCount() - 1);
        AppTestSupport.idle();
        dialogView().findViewById(R.id.cancelText).performClick();
        AppTestSupport.idle();
        // Cancelling the prompt falls back to position 0.
        assertEquals(0, spinner.getSelectedItemPosition());
    }

    @Test
    public void backOnChangedFormAsksToDiscard() {
        openNew(WEB);
        input(0).setText("Half typed");
        back();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.dialog_backtitle),
                org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(onDashboard());
        // -1 means that no website was saved after discarding.
        assertEquals(-1, db.getLastId(1));
    }

    @Test
    public void emptyTitleIsNotSaved() {
        openNew(WEB);
        input(2).setText("bob");
        save();
        assertEquals(activity.getString(R.string.error_title_empty), ShadowToast.getTextOfLatestToast());
        // No website with id 1 exists afterwards.
        assertNull(db.getWeb(1));
        // The form stays editable so the title can still be typed.
        assertTrue(input(0).isEnabled());
    }

    @Test
    public void emptyCardNumberIsNotSaved() {
        openNew(CARD);
        input(0).setText("Visa");
        save();
        assertEquals(activity.getString(R.string.error_card_no_empty), ShadowToast.getTextOfLatestToast());
        assertNull(db.getCard(1));
    }

    @Test
    public void deletingTheFirstOfTwoNewCustomFieldsKeepsTheSecond() {
        openNew(OTHER);
        addCustomField("Locker code", 0);
        addCustomField("Key tag", 0);
        // Row 5 is the first custom field, after the five built-in Other rows.
        row(5).findViewById(R.id.imgVwCopy).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(6, rowCount());
        // The second field moves up into row 5.
        assertEquals("Key tag", ((TextView) row(5).findViewById(R.id.txtVwTitle)).getText().toString());
    }

    @Test
    public void aNewRecordDeletedStraightAfterItsSaveIsGone() {
        openNew(OTHER);
        input(0).setText("Locker");
        input(2).setText("box 7");
        save();
        int id = db.getLastId(3);
        // Delete works straight after a save, without reopening the record.
        menu(R.id.menuDelete);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertNull(db.getMisc(id));
        assertTrue(onDashboard());
    }

    @Test
    public void deletingACustomFieldKeepsWhatIsTypedInTheOthers() {
        openNew(OTHER);
        input(0).setText("Locker");
        addCustomField("PIN", 0);
        row(5).findViewById(R.id.imgVwCopy).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(5, rowCount());
        // Text typed in the title row is still there after the field is removed.
        assertEquals("Locker", input(0).getText().toString());
    }
}
