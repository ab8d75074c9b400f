/*
 * Shows a form for one web login entry, either blank for a new entry or filled from the database
 * for an existing one, and saves, edits or deletes it. onCreate reads the record id from the
 * intent, then initServices builds the ten field rows, the category spinner and the three dialogs;
 * when the id is not -1, loadRecord fills the form and locks it. The edit menu unlocks the form,
 * the save button runs validateInputs and then saveRecord, and the dialogs call back into
 * onCategoryAdded, onFieldAdded and onDeleteConfirmed. The parallel arrays fieldLayouts,
 * fieldEditTexts and fieldInputLayouts share indexes: 0 title, 1 user name, 2 password, 3 URL, 4
 * comments, and 5 to 9 custom fields.
 */
package com.renrinix.passwordsecure.interaction;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.renrinix.passwordsecure.R;

import app.model2.CustomModal;
import app.model2.Base64Codec;
import app.model2.CustomData;
import app.model2.PluginInfo;
import common.base.app.dialog.AddFieldDialog;
import common.base.app.dialog.CategoryDialog;
import common.base.app.dialog.DeleteDialog;
import app.db.PasswordDatabaseHelper;
import common.base.app.listener.CategoryListener;
import common.base.app.listener.DialogListener;
import common.base.app.listener.DeleteListener;
import app.backup.AppUtil;

import java.util.ArrayList;

public class WebItemActivity extends AppCompatActivity implements DeleteListener, CategoryListener, DialogListener {
    // DB and cipher
    PasswordDatabaseHelper database;
    Base64Codec cipher;
    // Dialogs
    CategoryDialog categoryDialog;
    AddFieldDialog addFieldDialog;
    DeleteDialog deleteDialog;

    private Context context;
    private Spinner categorySpinner;
    /**
     * Holds the category names from the database plus one extra entry appended last; selecting
     * that last entry opens the category dialog, so new categories are always inserted just before
     * it.
     */
    ArrayList<String> categories;
    // UI components
    private View[] fieldLayouts;
    private EditText[] fieldEditTexts;
    private TextInputLayout[] fieldInputLayouts;
    //Menu
    MenuItem editMenuItem, addMenuItem, deleteMenuItem;

    /**
     * Holds the type and label of each custom field in slot order, so entry k belongs to view
     * index k + 5; saveRecord writes five slots and fills the ones with no entry with type 0 and
     * an empty label.
     */
    ArrayList<CustomModal> customFields;

    /**
     * -1 when the intent carried no id, meaning a new record; otherwise it is the id used for
     * every load, update and delete.
     */
    private int recordId;
    private int hintColor;
    private int errorColor;

    /**
     * Both flags start true. validateInputs sets a flag true when its field fails, and the text
     * watcher then resets that row to the hint colour on each keystroke until the field holds
     * non-blank text; at that point the flag turns false and later edits leave the layout alone.
     */
    private boolean userNameValid;
    private boolean titleValid;

    /**
     * Attached only to indexes 0 and 1 in initFields; the index chooses which flag and which
     * layout it resets.
     */
    private class FieldTextWatcher implements TextWatcher {
        int index;

        FieldTextWatcher(int idx) {
            index = idx;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (titleValid && index == 0) {
                AppUtil.setLayoutState(context, fieldInputLayouts[index], hintColor, 1);
                titleValid = !fieldEditTexts[index].getText().toString().trim().equals("");
            }

            if (userNameValid && index == 1) {
                AppUtil.setLayoutState(context, fieldInputLayouts[index], hintColor, 1);
                userNameValid = !fieldEditTexts[index].getText().toString().trim().equals("");
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Used only while loading. It sets the slot header, switches the input to a hidden password
     * with a visibility toggle when type is 1, and appends to customFields, so calls must come in
     * slot order to keep list entry k matched to slot k + 5.
     */
    private void addCustomField(int id, int type, String label){
        ((TextView) fieldLayouts[id].findViewById(R.id.txtVwHeader)).setText(label);
        if (type == 1) {
            fieldEditTexts[id].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            fieldInputLayouts[id].setPasswordVisibilityToggleEnabled(true);
        }
        customFields.add(new CustomModal(type, label));
    }

    /**
     * Reads the stored labels and types for this record and restores each custom slot that has a
     * stored label. A slot with empty text still adds its entry to customFields, so entries stay
     * matched to slots, and setFieldText has already hidden it.
     */
    private void populateCustomFields(PluginInfo patternRecord){
        CustomData record = database.getPasswordRecord(1, recordId);
        if (record != null && !TextUtils.isEmpty(record.getLabel1())) {
            addCustomField(5, record.getType1(), record.getLabel1());
        }
        if (record != null && !TextUtils.isEmpty(record.getLabel2())) {
            addCustomField(6, record.getType2(), record.getLabel2());
        }
        if (record != null && !TextUtils.isEmpty(record.getLabel3())) {
            addCustomField(7, record.getType3(), record.getLabel3());
        }
        if (record != null && !TextUtils.isEmpty(record.getLabel4())) {
            addCustomField(8, record.getType4(), record.getLabel4());
        }
        if (record != null && !TextUtils.isEmpty(record.getLabel5())) {
            addCustomField(9, record.getType5(), record.getLabel5());
        }
    }

    /**
     * Disabled fields are dimmed to 70% opacity, and the save button and its padding view are
     * removed from the layout, so a loaded record stays read-only until the edit menu calls this
     * with true.
     */
    private void setFieldsEnabled(boolean enabled){
        for (EditText et : fieldEditTexts) {
            et.setEnabled(enabled);
            et.setAlpha(enabled ? 1.0f : 0.7f);
        }
        categorySpinner.setEnabled(enabled);
        categorySpinner.setAlpha(enabled ? 1.0f : 0.7f);
        findViewById(R.id.fabSaveRecord).setVisibility(enabled ? View.VISIBLE : View.GONE);
        findViewById(R.id.txtVwPadding).setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Expects text that validateInputs has already trimmed; an empty value colours the layout with
     * errorColor and shows the title or user name message, depending on isTitle.
     */
    private boolean validateField(String text, int position, boolean isTitle) {
        if (text.length() == 0) {
            AppUtil.setLayoutColor(context, fieldInputLayouts[position], errorColor);
            AppUtil.setErrorText(fieldLayouts[position], context.getString(isTitle ? R.string.err_title_empty : R.string.err_user_name_empty));
            return false;
        }
        return true;
    }

    /**
     * Stored values are decrypted before they are shown. Null or blank values never reach the
     * cipher and their row is hidden, which is why the edit menu later shows rows 0 to 4 again.
     */
    private void setFieldText(int index, String value) {
        boolean show = value != null && !value.trim().equals("");
        fieldEditTexts[index].setText(show ? cipher.decrypt(value) : "");
        fieldLayouts[index].setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // Returns {type, label} of the custom field at pos, or {"0", ""} if there is none
    private String[] getCustomField(int pos) {
        // The type travels as a String only so it can share the array with the label; saveRecord
        // parses it back, so a missing third field gives type 0 and an empty label.
        return customFields.size() > pos ?
                new String[]{String.valueOf(customFields.get(pos).getType()),
                        customFields.get(pos).getLabel()}
                : new String[]{"0", ""};
    }

    /**
     * Checks hidden and disabled fields too and does not trim, so a field holding only spaces
     * makes the form count as non-empty.
     */
    private boolean isFormEmpty() {
        for (EditText et : fieldEditTexts) {
            if (!et.getText().toString().equals(""))
                return false;
        }
        return true;
    }

    /**
     * Order matters here: the colours must exist before initFields applies them, customFields must
     * exist before initFields reads its size (0 at this point, so all custom rows start hidden),
     * and recordId must already be set for the copy icons.
     */
    private void initServices() {
        database = new PasswordDatabaseHelper(context);
        hintColor = ContextCompat.getColor(context, R.color.hint_color);
        errorColor = ContextCompat.getColor(context, R.color.color_incorrect);
        cipher = new Base64Codec();

        userNameValid = true;
        titleValid = true;

        customFields = new ArrayList<>();

        initFields();

        findViewById(R.id.fabSaveRecord).setOnClickListener(v -> {
            if (validateInputs()) {
                saveRecord();
            }
        });

        categories = database.getCategories(1);
        // Category Spinner
        categorySpinner = findViewById(R.id.spnrCategoryType);
        // Appending the add entry before the adapter is built makes it the last spinner position,
        // which onItemSelected compares against categories.size() - 1.
        categories.add(context.getString(R.string.text_add_category));
        String[] list = categories.toArray(new String[categories.size()]);
        ArrayAdapter adapter = new ArrayAdapter(context, R.layout.spinner_layout, list);
        categorySpinner.setAdapter(adapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the last entry reacts; the spinner is updated afterwards through
                // onCategoryAdded or onCategoryCancelled.
                if (position == categories.size() - 1)
                    categoryDialog.show(context);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        AppUtil.setLayoutColor(context, findViewById(R.id.layoutSpnrParent), hintColor);

        deleteDialog = new DeleteDialog();
        deleteDialog.setListener(this);

        addFieldDialog = new AddFieldDialog();
        addFieldDialog.setListener(this);

        categoryDialog = new CategoryDialog();
        categoryDialog.setListener(this);
    }

    /**
     * Discard finishes the activity without saving, and cancel only closes the dialog. The button
     * colours are set after show() because getButton returns the buttons only once the dialog is
     * shown.
     */
    private void showDiscardDialog(){
        int accentColor = ContextCompat.getColor(context, R.color.colorAccentDark);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.dialog_backdesc)
                .setTitle(R.string.dialog_backtitle);
        builder.setPositiveButton(context.getString(R.string.text_discard), (dialog, i) -> {
            dialog.dismiss();
            finish();
        });
        builder.setNegativeButton(context.getString(R.string.text_cancel), (dialog, i) -> dialog.dismiss());
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(accentColor);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(accentColor);
    }

    /**
     * Builds the ten rows from layoutIds, the web_et_fields headers and the web_et_hints strings,
     * which must each have at least ten entries in that order. Only index 2 starts as a password
     * input with a visibility toggle.
     */
    private void initFields() {
        int[] layoutIds = {R.id.layoutTitle, R.id.layoutUserName, R.id.layoutPassword,
                R.id.layoutWebUrl, R.id.layoutWebComments, R.id.layoutCustomField1,
                R.id.layoutCustomField2, R.id.layoutCustomField3, R.id.layoutCustomField4, R.id.layoutCustomField5};
        String[] headers = AppUtil.withoutItem(context.getResources().getStringArray(R.array.web_et_fields), 1);
        String[] hints = AppUtil.withoutItem(context.getResources().getStringArray(R.array.web_et_hints), 1);

        boolean[] layoutPasswordEnabled = {false, false, true, false, false,
                false, false, false, false, false};

        fieldLayouts = new View[10];
        fieldEditTexts = new EditText[10];
        fieldInputLayouts = new TextInputLayout[10];

        // Initialize fields
        for (int i = 0; i < 10; i++) {
            fieldLayouts[i] = findViewById(layoutIds[i]);
            fieldEditTexts[i] = fieldLayouts[i].findViewById(R.id.editTextField);
            fieldEditTexts[i].setHint(hints[i]);
            fieldEditTexts[i].setInputType(InputType.TYPE_CLASS_TEXT | (layoutPasswordEnabled[i] ?
                    InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_NORMAL));

            ((TextView) fieldLayouts[i].findViewById(R.id.txtVwHeader)).setText(headers[i]);
            fieldInputLayouts[i] = fieldLayouts[i].findViewById(R.id.fieldLayout);
            fieldInputLayouts[i].setPasswordVisibilityToggleEnabled(layoutPasswordEnabled[i]);
            AppUtil.setLayoutColor(context, fieldInputLayouts[i], hintColor);

            // Rows whose layout has no copy icon skip this block. The icon stays hidden for a new
            // record, and a click copies the field's current text, using the row header as the
            // clip label.
            if (fieldLayouts[i].findViewById(R.id.imgVwCopy) != null) {
                fieldLayouts[i].findViewById(R.id.imgVwCopy)
                        .setVisibility(recordId == -1 ? View.GONE : View.VISIBLE);
                // Copied to a final local so that the lambda captures this row's index.
                final int index = i;
                fieldLayouts[i].findViewById(R.id.imgVwCopy)
                        .setOnClickListener(v -> {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText(headers[index], fieldEditTexts[index].getText().toString());
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(context, "Text is copied to clipboard", Toast.LENGTH_SHORT).show();
                        });
            }
        }
        // Set comments field input type
        fieldEditTexts[4].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // These settings run after the loop and replace the input types it gave the comments and
        // title rows.
        fieldEditTexts[4].setMinLines(4);

        // The title gets word capitalisation; because this call comes after the loop, it replaces
        // the normal variation set there.
        fieldEditTexts[0].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        fieldEditTexts[0].addTextChangedListener(new FieldTextWatcher(0));
        fieldEditTexts[1].addTextChangedListener(new FieldTextWatcher(1));

        // j walks customFields alongside slot i, and a slot is shown only if an entry exists for
        // it; with two entries, slots 5 and 6 show and 7 to 9 hide.
        for (int i = 5, j = 0; i <= 9; i++, j++) {
            fieldLayouts[i].setVisibility(j < customFields.size() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Listener callback for a newly added custom field. The slot is the new entry's list index
     * plus 5: the first field makes the size 1, so the position is 1 + 5 - 1 = 5. Once five custom
     * fields exist the add menu is hidden, and the bounds check keeps any further entry from
     * indexing past slot 9.
     */
    @Override
    public void onFieldAdded(int type, String label) {
        customFields.add(new CustomModal(type, label));

        int position = customFields.size() + 5 - 1;
        if (position < fieldLayouts.length) {
            fieldLayouts[position].setVisibility(View.VISIBLE);
            ((TextView) fieldLayouts[position].findViewById(R.id.txtVwHeader)).setText(label);
            fieldEditTexts[position].requestFocus();

            if (type == 1) {
                fieldEditTexts[position].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                fieldInputLayouts[position].setPasswordVisibilityToggleEnabled(true);
            }
        }

        if (customFields.size() == 5)
            addMenuItem.setVisible(false);
    }

    /**
     * Removes the pattern row and the per-record entry under the same id, then reads the title for
     * the toast before finish closes the screen.
     */
    @Override
    public void onDeleteConfirmed() {
        database.deletePattern(recordId);
        database.deleteRecord(1, recordId);

        String msg = fieldEditTexts[0].getText().toString().concat(" " + context.getString(R.string.text_deleted));
        AppUtil.showToast(context, new Toast(context), msg);
        finish();
    }

    @Override
    public void onDeleteCancelled() {

    }

    /**
     * Collects all ten fields into a PluginInfo and the custom types and labels into a
     * CustomData. For a new record, the id returned by insertPattern keys the second save, so
     * both rows share one id; an existing record updates both under recordId. The screen finishes
     * in either case.
     */
    private void saveRecord() {
        PluginInfo patternRecord = new PluginInfo();
        patternRecord.setTitle(AppUtil.getText(fieldEditTexts[0]));
        patternRecord.setCategory(categorySpinner.getSelectedItem().toString());
        patternRecord.setUserName(AppUtil.getText(fieldEditTexts[1]));
        patternRecord.setPassword(AppUtil.getText(fieldEditTexts[2]));
        patternRecord.setUrl(AppUtil.getText(fieldEditTexts[3]));
        patternRecord.setComments(AppUtil.getText(fieldEditTexts[4]));
        patternRecord.setCustomField1(AppUtil.getText(fieldEditTexts[5]));
        patternRecord.setCustomField2(AppUtil.getText(fieldEditTexts[6]));
        patternRecord.setCustomField3(AppUtil.getText(fieldEditTexts[7]));
        patternRecord.setCustomField4(AppUtil.getText(fieldEditTexts[8]));
        patternRecord.setCustomField5(AppUtil.getText(fieldEditTexts[9]));

        CustomData passwordRecord = new CustomData();
        // getCustomField is called twice per slot, once for the label and once for the type;
        // unused slots get type 0 and an empty label.
        passwordRecord.setLabel1(getCustomField(0)[1]);
        passwordRecord.setType1(Integer.parseInt(getCustomField(0)[0]));
        passwordRecord.setLabel2(getCustomField(1)[1]);
        passwordRecord.setType2(Integer.parseInt(getCustomField(1)[0]));
        passwordRecord.setLabel3(getCustomField(2)[1]);
        passwordRecord.setType3(Integer.parseInt(getCustomField(2)[0]));
        passwordRecord.setLabel4(getCustomField(3)[1]);
        passwordRecord.setType4(Integer.parseInt(getCustomField(3)[0]));
        passwordRecord.setLabel5(getCustomField(4)[1]);
        passwordRecord.setType5(Integer.parseInt(getCustomField(4)[0]));

        if (recordId == -1){
            int index = database.insertPattern(patternRecord);
            database.savePasswordRecord(1, index, passwordRecord);
        }
        else {
            database.updatePattern(patternRecord, recordId);
            database.updatePasswordRecord(1, recordId, passwordRecord);
        }
        finish();
    }

    /**
     * Fills every row, selects the saved category by its position in categories, restores the
     * custom slots and then locks the form; the edit menu is the only path that unlocks it.
     */
    private void loadRecord() {
        PluginInfo patternRecord = database.getPatternRecord(recordId);

        // Setting text fields
        setFieldText(0, patternRecord.getTitle());
        categorySpinner.setSelection(categories.indexOf(patternRecord.getCategory()));
        setFieldText(1, patternRecord.getUserName());
        setFieldText(2, patternRecord.getPassword());
        setFieldText(3, patternRecord.getUrl());
        setFieldText(4, patternRecord.getComments());
        setFieldText(5, patternRecord.getCustomField1());
        setFieldText(6, patternRecord.getCustomField2());
        setFieldText(7, patternRecord.getCustomField3());
        setFieldText(8, patternRecord.getCustomField4());
        setFieldText(9, patternRecord.getCustomField5());

        populateCustomFields(patternRecord);

        setFieldsEnabled(false);
    }

    /**
     * Saves the category, then inserts it just before the add entry so that entry stays last:
     * [Work, Home, Add] becomes [Work, Home, Mail, Add]. The adapter is rebuilt because the old
     * one holds an array copied from categories before the insert, and then the new category is
     * selected.
     */
    @Override
    public void onCategoryAdded(String category) {
        database.addCategory(1, category);
        categories.add(categories.size() - 1, category);
        String[] list = categories.toArray(new String[categories.size()]);
        ArrayAdapter adapter = new ArrayAdapter(context, R.layout.spinner_layout, list);
        categorySpinner.setAdapter(adapter);
        categorySpinner.setSelection(categories.indexOf(category));
    }

    @Override
    public void onCategoryCancelled() {
        categorySpinner.setSelection(0);
    }

    /**
     * Checks the title first and checks the user name only if the title passed, so at most one
     * error shows at a time. Each failing check sets its flag true so the watcher clears the error
     * as the user types. Returns true only when both trimmed values are non-empty.
     */
    private boolean validateInputs() {
        int[] ids = {0, 1};
        boolean validated = true;
        for (int id : ids) {
            String input = fieldEditTexts[id].getText().toString().trim();
            switch (id) {
                case 0: // Validate title
                    validated = validateField(input, id, true);
                    titleValid = !validated;
                    break;
                case 1: // Validate to user name
                    if (validated) {
                        validated = validateField(input, id, false);
                        userNameValid = !validated;
                    }
                    break;
            }
        }
        return validated;
    }

    @Override
    public void onBackPressed() {
        // The discard prompt appears only when some field has text and the form is editable; a
        // locked, loaded record or an empty form closes directly.
        if (!isFormEmpty() && fieldEditTexts[0].isEnabled()) {
            showDiscardDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_item);
        context = this;
        // -1 marks a new record. It must be read before initServices, which uses it to set copy
        // icon visibility.
        recordId = getIntent().getIntExtra("recordId", -1);
        initServices();
        if (recordId != -1)
            loadRecord();
    }

    /**
     * New records show only the add-field item. Existing records show edit and delete until edit
     * is chosen, which swaps in the add item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_delete_add, menu);
        // Getting menu items
        editMenuItem = menu.findItem(R.id.menuEdit);
        editMenuItem.setVisible(recordId != -1);
        deleteMenuItem = menu.findItem(R.id.menuDelete);
        deleteMenuItem.setVisible(recordId != -1);
        addMenuItem = menu.findItem(R.id.menuAdd);
        addMenuItem.setVisible(recordId == -1);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menuEdit:
                editMenuItem.setVisible(false);
                deleteMenuItem.setVisible(false);
                addMenuItem.setVisible(true);
                setFieldsEnabled(true);
                // Rows 0 to 4 and the custom rows in use are shown again because setFieldText hid
                // the blank ones.
                for (int i = 0; i < 5 + customFields.size(); i++)
                    fieldLayouts[i].setVisibility(View.VISIBLE);
                return true;
            case R.id.menuAdd:
                addFieldDialog.show(context);
                // The add case breaks instead of returning, so after opening the dialog the method
                // returns whatever the superclass returns.
                break;
            case R.id.menuDelete:
                String msg = context.getString(R.string.text_delete_desc).concat(" " + fieldEditTexts[0].getText().toString() + "?");
                deleteDialog.show(context, msg, R.string.text_delete, R.string.text_cancel);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
