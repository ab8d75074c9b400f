/*
 * Exercises the older website, card and other-record screens under Robolectric, and checks that
 * their data agrees with the newer dashboard forms in both directions. open builds each screen
 * with an intent that carries "recordId" only for an existing record, then runs it until visible
 * and idles. Small helpers read a row's field or header inside the included row layouts, save
 * through the floating button, click menu items, answer the latest alert dialog and add custom
 * fields through the add dialog. Most helpers idle afterwards, so dialogs, snackbars and database
 * writes are done before the next assertion. Stored record values come back encoded and are
 * decoded with AppUtil.decodeStr before comparison. The number passed to getLastId,
 * getCustomFields and getCategoryNames follows the screen as these tests use it: 1 for websites, 0
 * for cards and 3 for other records.
 */
package com.renrinix.passwordsecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.renrinix.passwordsecure.interaction.CardsItemActivity;
import com.renrinix.passwordsecure.interaction.DashboardActivity;
import com.renrinix.passwordsecure.interaction.MiscItemActivity;
import com.renrinix.passwordsecure.interaction.WebItemActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.backup.AppUtil;
import app.db.PasswordDatabaseHelper;
import app.model2.AppInfo;
import app.model2.FormConfig;
import app.model2.PluginInfo;

/** The older record screens (website, card, other), each started by its intent with "recordId" (none: a new record). */
@RunWith(RobolectricTestRunner.class)
public class OldRecordScreensTest {
    /**
     * Built before every test and used to read back records, custom fields and categories the
     * screens saved.
     */
    private PasswordDatabaseHelper db;

    @Before
    public void fresh() {
        AppTestSupport.resetSettings();
        db = new PasswordDatabaseHelper(ApplicationProvider.getApplicationContext());
    }

    /**
     * A recordId of -1 adds no extra, so the screen opens as a new, empty record. visible()
     * attaches the window so clicks and the options menu act as on a shown screen.
     */
    private static <T extends Activity> T open(Class<T> screen, int recordId) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), screen);
        if (recordId != -1) intent.putExtra("recordId", recordId);
        T activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
        AppTestSupport.idle();
        return activity;
    }

    /** The input of the row included under this id (item_field_row_old). */
    private static EditText field(Activity activity, int rowId) {
        // Every row is the same included layout, so inner ids repeat. The lookup goes through the
        // row's own id first to reach the right input.
        return activity.findViewById(rowId).findViewById(R.id.editTextField);
    }

    private static String header(Activity activity, int rowId) {
        // Same route as field, through the row id, to reach that row's label.
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.txtVwHeader)).getText().toString();
    }

    private static void save(Activity activity) {
        activity.findViewById(R.id.fabSaveRecord).performClick();
        AppTestSupport.idle();
    }

    /** The message of the snackbar shown on the screen. */
    private static String snackbar(Activity activity) {
        AppTestSupport.idle();
        // The text view exists only while a snackbar is attached, so null means none is shown.
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Whether the row's field is outlined in the error colour. */
    private static boolean flagged(Activity activity, int rowId) {
        // Casts the row's background to GradientDrawable and compares its stroke with
        // color_incorrect. A row drawn with any other background type would throw here.
        View layout = activity.findViewById(rowId).findViewById(R.id.fieldLayout);
        return shadowOf((GradientDrawable) layout.getBackground()).getStrokeColor() == activity.getColor(R.color.color_incorrect);
    }

    private static void menu(Activity activity, int id) {
        // Sends the id through the options-menu path, as a user tap on that item would.
        shadowOf(activity).clickMenuItem(id);
        AppTestSupport.idle();
    }

    private static AlertDialog dialog() {
        // Returns the most recent alert dialog. If a click opened none, this can still be an
        // earlier one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void answer(int button) {
        dialog().getButton(button).performClick();
        AppTestSupport.idle();
    }

    private static void select(Spinner spinner, int position) {
        // Idles after the selection so the spinner's selection listener has run before the test
        // checks it.
        spinner.setSelection(position);
        AppTestSupport.idle();
    }

    /**
     * Opens the add dialog from the menu and fills it in. Type 0 gives a plain field and type 1 a
     * masked one, as later tests assert through the input type.
     */
    private static void addField(Activity activity, String title, int type) {
        menu(activity, R.id.menuAdd);
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.customTitleInput)).setText(title);
        ((Spinner) dialog.findViewById(R.id.fieldTypeSpinner)).setSelection(type);
        dialog.findViewById(R.id.confirmText).performClick();
        AppTestSupport.idle();
    }

    private static String decoded(String stored) {
        return AppUtil.decodeStr(stored);
    }

    /** A website saved through the older screen; its id. */
    private int saveWebsite(String title, String user) {
        // Saves a website through a fresh screen with a fixed password. It returns getLastId(1)
        // once the screen has finished, which is the new record's id.
        WebItemActivity web = open(WebItemActivity.class, -1);
        field(web, R.id.layoutTitle).setText(title);
        field(web, R.id.layoutUserName).setText(user);
        field(web, R.id.layoutPassword).setText("pw1");
        save(web);
        assertTrue(web.isFinishing());
        return db.getLastId(1);
    }

    @Test
    public void addWebsiteWithItsChecksAndTheNewerScreensShowIt() {
        WebItemActivity web = open(WebItemActivity.class, -1);
        assertEquals("User Name", header(web, R.id.layoutUserName));
        // An empty save shows err_title_empty in a snackbar and outlines the title row in the
        // error colour.
        save(web);
        assertEquals(web.getString(R.string.err_title_empty), snackbar(web));
        assertTrue(flagged(web, R.id.layoutTitle));
        field(web, R.id.layoutTitle).setText("Mail");
        // Setting text alone clears the outline, before any save.
        assertFalse(flagged(web, R.id.layoutTitle));
        save(web);
        // The user name is required next. Nothing is stored, and getLastId(1) reports -1 while no
        // website exists.
        assertTrue(flagged(web, R.id.layoutUserName));
        assertFalse(web.isFinishing());
        assertEquals(-1, db.getLastId(1));

        field(web, R.id.layoutUserName).setText("bob");
        field(web, R.id.layoutPassword).setText("pw1");
        field(web, R.id.layoutWebUrl).setText("mail.example");
        // Category position 1 is read back later as "Mailing Sites" in the newer form.
        select(web.findViewById(R.id.spnrCategoryType), 1);
        save(web);
        assertTrue(web.isFinishing());

        // The newer dashboard lists it, and its form shows the same values.
        DashboardActivity dashboard = AppTestSupport.startLoggedIn().get();
        // "f0" is the tag ViewPager2 gives the fragment at position 0, here the websites tab.
        Fragment tab = AppTestSupport.currentFragment(dashboard).getChildFragmentManager().findFragmentByTag("f0");
        ListView list = tab.requireView().findViewById(R.id.itemList);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppTestSupport.idle();
        // The newer form lists its rows in order: title, category, user name, password, URL.
        LinearLayout rows = AppTestSupport.currentFragment(dashboard).requireView().findViewById(R.id.fieldsLayout);
        assertEquals("Mail", ((EditText) rows.getChildAt(0).findViewById(R.id.etInput)).getText().toString());
        assertEquals("Mailing Sites", ((Spinner) rows.getChildAt(1).findViewById(R.id.spinnerCategory)).getSelectedItem());
        assertEquals("bob", ((EditText) rows.getChildAt(2).findViewById(R.id.etInput)).getText().toString());
        assertEquals("pw1", ((EditText) rows.getChildAt(3).findViewById(R.id.etInput)).getText().toString());
        assertEquals("mail.example", ((EditText) rows.getChildAt(4).findViewById(R.id.etInput)).getText().toString());
    }

    @Test
    public void addCardWithItsChecksKeepsDebitOrCredit() {
        CardsItemActivity card = open(CardsItemActivity.class, -1);
        assertEquals("Card Holder Name", header(card, R.id.layoutHolderName));
        save(card);
        // The title is checked first and the card number second. Each failed save outlines the
        // missing row and stores nothing.
        assertTrue(flagged(card, R.id.layoutTitle));
        field(card, R.id.layoutTitle).setText("Visa");
        save(card);
        assertTrue(flagged(card, R.id.layoutCardNumber));
        assertEquals(-1, db.getLastId(0));

        field(card, R.id.layoutCardNumber).setText("4111");
        field(card, R.id.layoutCardCvv).setText("123");
        field(card, R.id.layoutCardExpiryDate).setText("12/30");
        // Choosing credit is what makes getCardType return 1 after the save.
        card.findViewById(R.id.txtVwCardCredit).performClick();
        save(card);
        assertTrue(card.isFinishing());

        // Stored in the columns the newer card form reads.
        FormConfig saved = db.getCard(db.getLastId(0));
        assertEquals("Visa", decoded(saved.getCardTitle()));
        assertEquals("4111", decoded(saved.getCardNumber()));
        // The older screen writes the CVV into the subtitle column and the expiry into the summary
        // column, which the newer card form reads.
        assertEquals("123", decoded(saved.getSubtitle()));
        assertEquals("12/30", decoded(saved.getSummary()));
        assertEquals(1, saved.getCardType());
    }

    @Test
    public void aCardSavedByTheNewerFormOpensInTheOlderScreen() {
        DashboardActivity dashboard = AppTestSupport.startLoggedIn().get();
        ((ViewPager2) dashboard.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        AppTestSupport.idle();
        Fragment tab = AppTestSupport.currentFragment(dashboard).getChildFragmentManager().findFragmentByTag("f1");
        tab.requireView().findViewById(R.id.addItemButton).performClick();
        AppTestSupport.idle();
        View form = AppTestSupport.currentFragment(dashboard).requireView();
        LinearLayout rows = form.findViewById(R.id.fieldsLayout);
        ((EditText) rows.getChildAt(0).findViewById(R.id.etInput)).setText("Visa");
        ((EditText) rows.getChildAt(4).findViewById(R.id.etInput)).setText("4111");
        ((EditText) rows.getChildAt(5).findViewById(R.id.etInput)).setText("123");
        rows.getChildAt(2).findViewById(R.id.txtVwOption2).performClick();
        form.findViewById(R.id.fabSaveRecord).performClick();
        AppTestSupport.idle();

        CardsItemActivity card = open(CardsItemActivity.class, db.getLastId(0));
        assertEquals("Visa", field(card, R.id.layoutTitle).getText().toString());
        assertEquals("4111", field(card, R.id.layoutCardNumber).getText().toString());
        assertEquals("123", field(card, R.id.layoutCardCvv).getText().toString());
        // An existing record opens read-only: the PIN row is hidden, the credit choice is drawn in
        // white and the title is disabled.
        assertEquals(View.GONE, card.findViewById(R.id.layoutCardPin).getVisibility());
        assertEquals(android.graphics.Color.WHITE, ((TextView) card.findViewById(R.id.txtVwCardCredit)).getCurrentTextColor());
        assertFalse(field(card, R.id.layoutTitle).isEnabled());
    }

    @Test
    public void addOtherRecord() {
        MiscItemActivity misc = open(MiscItemActivity.class, -1);
        field(misc, R.id.layoutTitle).setText("Wi-Fi");
        field(misc, R.id.layoutUserName).setText("home");
        field(misc, R.id.layoutComments).setText("router");
        save(misc);
        assertTrue(misc.isFinishing());

        AppInfo saved = db.getMisc(db.getLastId(3));
        assertEquals("Wi-Fi", decoded(saved.getMiscTitle()));
        // A record saved without a chosen category is stored as "Others". The comments field goes
        // to the url column.
        assertEquals("Others", saved.getDesc());
        assertEquals("home", decoded(saved.getMiscUserName()));
        assertEquals("router", decoded(saved.getUrl()));
    }

    @Test
    public void openSavedRecordThenEditAndSave() {
        int id = saveWebsite("Bank", "bob");
        WebItemActivity web = open(WebItemActivity.class, id);
        assertEquals("Bank", field(web, R.id.layoutTitle).getText().toString());
        // In view mode the title is disabled, the save button is gone and the web URL row is
        // hidden. Edit from the menu shows them again.
        assertFalse(field(web, R.id.layoutTitle).isEnabled());
        assertEquals(View.GONE, web.findViewById(R.id.fabSaveRecord).getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.layoutWebUrl).getVisibility());

        menu(web, R.id.menuEdit);
        assertEquals(View.VISIBLE, web.findViewById(R.id.layoutWebUrl).getVisibility());
        field(web, R.id.layoutUserName).setText("carol");
        save(web);
        assertTrue(web.isFinishing());
        PluginInfo saved = db.getWeb(id);
        assertEquals("carol", decoded(saved.getWebUserName()));
        // Fields left untouched in the edit keep their stored values.
        assertEquals("Bank", decoded(saved.getWebTitle()));
    }

    @Test
    public void deleteAfterThePromptWithItsCustomFields() {
        MiscItemActivity misc = open(MiscItemActivity.class, -1);
        field(misc, R.id.layoutTitle).setText("Locker");
        field(misc, R.id.layoutUserName).setText("me");
        addField(misc, "Code", 0);
        field(misc, R.id.layoutCustomField1).setText("42");
        save(misc);
        int id = db.getLastId(3);
        // Custom field keys are compared without decoding, since they are stored as typed.
        assertEquals("Code", db.getCustomFields(3, id).getCustomKey1());

        misc = open(MiscItemActivity.class, id);
        menu(misc, R.id.menuDelete);
        assertEquals("Delete record", shadowOf(dialog()).getTitle().toString());
        // The negative answer keeps the screen. The positive one finishes it and removes the
        // record together with its custom fields.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(misc.isFinishing());
        menu(misc, R.id.menuDelete);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(misc.isFinishing());
        assertEquals("Locker deleted", ShadowToast.getTextOfLatestToast());
        assertNull(db.getMisc(id));
        assertNull(db.getCustomFields(3, id));
    }

    @Test
    public void upToFiveCustomFieldsPlainOrHiddenAndCopyOne() {
        WebItemActivity web = open(WebItemActivity.class, -1);
        field(web, R.id.layoutTitle).setText("Shop");
        field(web, R.id.layoutUserName).setText("bob");
        menu(web, R.id.menuAdd);
        // Confirming with an empty title only shows a toast and leaves the dialog open, so the
        // test dismisses it itself.
        dialog().findViewById(R.id.confirmText).performClick();
        assertEquals(web.getString(R.string.text_insert_custom_title), ShadowToast.getTextOfLatestToast());
        dialog().dismiss();

        int[] rows = {R.id.layoutCustomField1, R.id.layoutCustomField2, R.id.layoutCustomField3,
                R.id.layoutCustomField4, R.id.layoutCustomField5};
        for (int i = 0; i < 5; i++) {
            // The first field is added masked and the other four plain. Each addition fills the
            // next free row in order.
            addField(web, "Field " + i, i == 0 ? 1 : 0);
            field(web, rows[i]).setText("value " + i);
        }
        assertEquals("Field 4", header(web, R.id.layoutCustomField5));
        // After the fifth field the add item is hidden, which holds the count at five.
        assertFalse(shadowOf(web).getOptionsMenu().findItem(R.id.menuAdd).isVisible());
        save(web);

        web = open(WebItemActivity.class, db.getLastId(1));
        assertEquals("Field 0", header(web, R.id.layoutCustomField1));
        // A masked field reopens with the text-password input type.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                field(web, R.id.layoutCustomField1).getInputType());
        assertEquals("value 4", field(web, R.id.layoutCustomField5).getText().toString());
        // The row's copy icon puts that field's value on the clipboard as its first item.
        web.findViewById(R.id.layoutCustomField1).findViewById(R.id.imgVwCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("value 0", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void createCategoryFromTheLastEntryAndCancelSelectsTheFirst() {
        WebItemActivity web = open(WebItemActivity.class, -1);
        Spinner spinner = web.findViewById(R.id.spnrCategoryType);
        // The last spinner entry is the add-category action. Cancelling its dialog falls back to
        // position 0.
        int last = spinner.getCount() - 1;
        assertEquals(web.getString(R.string.text_add_category), spinner.getItemAtPosition(last));
        select(spinner, last);
        dialog().findViewById(R.id.cancelText).performClick();
        AppTestSupport.idle();
        assertEquals(0, spinner.getSelectedItemPosition());

        select(spinner, last);
        ((EditText) dialog().findViewById(R.id.categoryNameInput)).setText("Shops");
        dialog().findViewById(R.id.confirmText).performClick();
        AppTestSupport.idle();
        // A new category is selected at once. The add entry stays last, and the name is stored for
        // websites.
        assertEquals("Shops", spinner.getSelectedItem());
        assertEquals(web.getString(R.string.text_add_category), spinner.getItemAtPosition(spinner.getCount() - 1));
        assertTrue(db.getCategoryNames(1).contains("Shops"));
    }

    @Test
    public void backOnAChangedFormAsksToDiscard() {
        CardsItemActivity card = open(CardsItemActivity.class, -1);
        field(card, R.id.layoutTitle).setText("Visa");
        // A changed form prompts on back. The negative answer keeps it, the positive one closes it
        // without saving.
        card.onBackPressed();
        AppTestSupport.idle();
        assertEquals(card.getString(R.string.dialog_backtitle), shadowOf(dialog()).getTitle().toString());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(card.isFinishing());
        card.onBackPressed();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(card.isFinishing());
        assertEquals(-1, db.getLastId(0));

        MiscItemActivity empty = open(MiscItemActivity.class, -1);
        // With nothing entered, back closes the screen without a prompt.
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void aCardWithItsFirstCustomFieldEmptyKeepsBothNamesOnEdit() {
        CardsItemActivity card = open(CardsItemActivity.class, -1);
        field(card, R.id.layoutTitle).setText("Visa");
        field(card, R.id.layoutCardNumber).setText("4111");
        // Only the second custom field gets a value, so the first is saved empty. Editing and
        // saving again must keep both labels and the second field's type.
        addField(card, "Branch", 0);
        addField(card, "Code", 1);
        field(card, R.id.layoutCustomField2).setText("77");
        save(card);
        int id = db.getLastId(0);

        card = open(CardsItemActivity.class, id);
        menu(card, R.id.menuEdit);
        assertEquals("Branch", header(card, R.id.layoutCustomField1));
        save(card);
        assertEquals("Branch", db.getCustomFields(0, id).getCustomKey1());
        assertEquals("Code", db.getCustomFields(0, id).getCustomKey2());
        assertEquals(1, db.getCustomFields(0, id).getCustomType2());
    }

    @Test
    public void anOtherRecordWithItsFirstCustomFieldEmptyAddsTheNextFieldAfterBoth() {
        MiscItemActivity misc = open(MiscItemActivity.class, -1);
        field(misc, R.id.layoutTitle).setText("Locker");
        field(misc, R.id.layoutUserName).setText("me");
        addField(misc, "Room", 0);
        addField(misc, "Code", 0);
        field(misc, R.id.layoutCustomField2).setText("42");
        save(misc);
        int id = db.getLastId(3);

        misc = open(MiscItemActivity.class, id);
        menu(misc, R.id.menuEdit);
        // The edit adds the new field as the third, after both stored ones, rather than in the
        // empty first slot. The second field keeps its value.
        addField(misc, "Floor", 0);
        field(misc, R.id.layoutCustomField3).setText("3");
        assertEquals("42", field(misc, R.id.layoutCustomField2).getText().toString());
        save(misc);
        assertEquals("Room", db.getCustomFields(3, id).getCustomKey1());
        assertEquals("Code", db.getCustomFields(3, id).getCustomKey2());
        assertEquals("Floor", db.getCustomFields(3, id).getCustomKey3());
        assertEquals("42", decoded(db.getMisc(id).getCustomField2()));
    }

    @Test
    public void aWebsiteWithItsFirstCustomFieldEmptyKeepsTheLabelAndMaskOfTheSecond() {
        WebItemActivity web = open(WebItemActivity.class, -1);
        field(web, R.id.layoutTitle).setText("Shop");
        field(web, R.id.layoutUserName).setText("bob");
        addField(web, "Question", 0);
        addField(web, "Answer", 1);
        field(web, R.id.layoutCustomField2).setText("blue");
        save(web);
        int id = db.getLastId(1);

        web = open(WebItemActivity.class, id);
        menu(web, R.id.menuEdit);
        // Saving from edit mode without changes, then reopening, must keep the second field's
        // label, its mask and the first field's label.
        save(web);
        web = open(WebItemActivity.class, id);
        assertEquals("Answer", header(web, R.id.layoutCustomField2));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                field(web, R.id.layoutCustomField2).getInputType());
        assertEquals("Question", db.getCustomFields(1, id).getCustomKey1());
    }
}
