/*
 * Edits, views, creates and deletes one stored item that has four fixed fields, a category and up
 * to five named custom fields. onCreate reads recordId from the intent, where -1 means a new item,
 * then builds nine parallel field slots and the category spinner. For an existing item it fills
 * the slots from the database and locks them read-only until the Edit menu item unlocks them.
 * Custom field names and types are kept in customFields: onFieldAdded and showRecordFields append
 * to it, and saveRecord turns it into the slot pairs stored beside the record. Dialog results come
 * back through the DeleteListener, CategoryListener and DialogListener interfaces that this
 * activity registers with its dialogs.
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

import app.db.PasswordDatabaseHelper;
import common.base.app.dialog.AddFieldDialog;
import common.base.app.dialog.CategoryDialog;
import common.base.app.dialog.DeleteDialog;
import common.base.app.listener.CategoryListener;
import common.base.app.listener.DeleteListener;
import common.base.app.listener.DialogListener;
import app.model2.CustomModal;
import app.model2.AppInfo;
import app.model2.Base64Codec;
import app.model2.CustomData;
import app.backup.AppUtil;

import java.util.ArrayList;

public class MiscItemActivity extends AppCompatActivity implements DeleteListener, CategoryListener, DialogListener {
    /**
     * Slot indexes into fieldContainers, fieldInputs and fieldLayouts. They follow the order of
     * the layouts array in setupFields, with the five custom slots at 4 to 8.
     */
    private static final int FIELD_TITLE = 0;
    private static final int FIELD_USER_NAME = 1;
    private static final int FIELD_PASSWORD = 2;
    private static final int FIELD_COMMENTS = 3;
    private static final int FIELD_CUSTOM_1 = 4;
    private static final int FIELD_CUSTOM_2 = 5;
    private static final int FIELD_CUSTOM_3 = 6;
    private static final int FIELD_CUSTOM_4 = 7;
    private static final int FIELD_CUSTOM_5 = 8;

    /**
     * Parallel arrays of nine, filled by setupFields; index i of each array belongs to the same
     * on-screen field.
     */
    private View[] fieldContainers;
    private EditText[] fieldInputs;
    private TextInputLayout[] fieldLayouts;
    private Spinner categorySpinner;
    /**
     * While set, the next edit to the user-name field restores its hint colour. FieldTextWatcher
     * clears it once the trimmed text is empty, and validateRequiredFields sets it to the opposite
     * of the check result.
     */
    private boolean userNameChecked;
    /**
     * Same role as userNameChecked, for the title field.
     */
    private boolean titleChecked;
    private int hintColor;
    private int errorColor;
    private Context context;
    /**
     * Stored categories followed by the add-category label as the last entry; the spinner adapter
     * is rebuilt from this list whenever it changes.
     */
    ArrayList<String> categories;
    /**
     * -1 for a new item; otherwise the id whose record and field info are read, updated or
     * deleted.
     */
    private int recordId;
    Base64Codec cipher;
    PasswordDatabaseHelper database;
    DeleteDialog dialogHelper;
    AddFieldDialog itemDialog;
    CategoryDialog categoryDialog;
    /**
     * Custom fields in the order they fill the slots from FIELD_CUSTOM_1 onward; it never exceeds
     * five, because menuAdd is hidden at that size.
     */
    ArrayList<CustomModal> customFields;
    /**
     * These are assigned in onCreateOptionsMenu and used by onOptionsItemSelected and
     * onFieldAdded, so they only hold values once the menu exists.
     */
    MenuItem menuEdit;
    MenuItem menuDelete;
    MenuItem menuAdd;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_misc_item);
        context = this;
        // recordId must be read before initialize, because setupFields uses it to decide whether
        // copy icons are shown.
        recordId = getIntent().getIntExtra("recordId", -1);
        initialize();

        // Existing items are loaded after initialize so that the slots, spinner and categories
        // list already exist.
        if (recordId != -1) loadRecord();
    }

    /**
     * Restores a required field's hint colour as soon as the user edits it after a failed save;
     * only positions 0 and 1 are ever registered.
     */
    private class FieldTextWatcher implements TextWatcher {
        int position;

        FieldTextWatcher(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // While the flag is set, every keystroke recolours the field. The flag then tracks
            // whether the trimmed text is non-empty, so blanking the field stops further
            // recolouring until validation sets the flag again.
            if (titleChecked && position == 0) {
                AppUtil.updateFieldColor(context, fieldLayouts[position], hintColor, 1);
                titleChecked = fieldInputs[position].getText().toString().trim().length() != 0;
            }
            if (userNameChecked && position == 1) {
                AppUtil.updateFieldColor(context, fieldLayouts[position], hintColor, 1);
                userNameChecked = fieldInputs[position].getText().toString().trim().length() != 0;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_delete_add, menu);
        menuEdit = menu.findItem(R.id.menuEdit);
        // Edit and Delete appear only for an existing item and Add only for a new one; the Edit
        // action later swaps these.
        menuEdit.setVisible(recordId != -1);
        menuDelete = menu.findItem(R.id.menuDelete);
        menuDelete.setVisible(recordId != -1);
        menuAdd = menu.findItem(R.id.menuAdd);
        menuAdd.setVisible(recordId == -1);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menuEdit:
                // Entering edit mode hides Edit and Delete for the rest of the screen's life,
                // since nothing here shows them again.
                menuEdit.setVisible(false);
                menuDelete.setVisible(false);
                // At most five custom fields can be added
                menuAdd.setVisible(customFields.size() < 5);
                setEditable(true);
                // The four fixed slots and the custom slots in use are revealed, including any that
                // setFieldValue hid as empty.
                for (int index = 0; index < 4 + customFields.size(); index++) {
                    fieldContainers[index].setVisibility(View.VISIBLE);
                }
                return true;
            case R.id.menuDelete:
                // The confirmation text ends with the item's title, e.g. the delete description
                // followed by " Mail?".
                String deleteMsg = context.getString(R.string.text_delete_desc)
                        .concat(" " + fieldInputs[0].getText().toString() + "?");
                dialogHelper.show(context, deleteMsg, R.string.text_delete, R.string.text_cancel);
                return true;
            case R.id.menuAdd:
                itemDialog.show(context);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFieldAdded(int fieldType, String fieldName) {
        // The new field takes the next free custom slot. With one custom field already present,
        // size becomes 2 and currentField is 2 + 4 - 1 = 5, which is FIELD_CUSTOM_2.
        customFields.add(new CustomModal(fieldType, fieldName));

        // Custom fields start after the four fixed fields
        int currentField = customFields.size() + 4 - 1;
        fieldContainers[currentField].setVisibility(View.VISIBLE);

        ((TextView) fieldContainers[currentField].findViewById(R.id.txtVwHeader)).setText(fieldName);

        fieldInputs[currentField].requestFocus();
        if (fieldType == 1) {

            // Type 1 marks a hidden field. It gets the same input type as the password slot plus a
            // visibility toggle, matching what addField does.
            fieldInputs[currentField].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            fieldLayouts[currentField].setPasswordVisibilityToggleEnabled(true);
        }
        // Five custom fields use up slots 4 to 8, so adding is no longer offered.
        if (customFields.size() == 5)
            menuAdd.setVisible(false);
    }

    @Override
    public void onBackPressed() {
        // The discard prompt appears only while the fields are enabled (a new item or edit mode)
        // and at least one holds text; a read-only view leaves directly.
        if (!isAllEmpty() && fieldInputs[0].isEnabled())
            showDiscardDialog();
        else super.onBackPressed();
    }

    @Override
    public void onDeleteConfirmed() {
        // Both the record and its stored custom-field info are removed. The title is read for the
        // toast before finish closes the screen.
        database.deleteRecord(recordId);
        database.deleteFieldInfo(3, recordId);

        String msg = fieldInputs[0].getText().toString().concat(" " + context.getString(R.string.text_deleted));
        AppUtil.showToast(context, new Toast(context), msg);

        finish();
    }

    @Override
    public void onCategoryAdded(String category) {
        // The new category is saved, then inserted just before the trailing add label. For
        // example, ["A", "B", add] becomes ["A", "B", "C", add], and the spinner selects index 2.
        database.addCategory(3, category);

        categories.add(categories.size() - 1, category);
        String[] items = new String[categories.size()];
        items = categories.toArray(items);
        categorySpinner.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_layout, items));
        categorySpinner.setSelection(categories.indexOf(category));
    }

    @Override
    public void onDeleteCancelled() {
    }

    @Override
    public void onCategoryCancelled() {
        // Moves the selection off the trailing add entry so it is not left chosen after the dialog
        // closes.
        categorySpinner.setSelection(0);
    }

    private void initialize() {
        database = new PasswordDatabaseHelper(context);
        hintColor = ContextCompat.getColor(context, R.color.hint_color);
        errorColor = ContextCompat.getColor(context, R.color.color_incorrect);
        cipher = new Base64Codec();
        userNameChecked = true;
        titleChecked = true;
        // customFields must exist before setupFields runs, because setupFields reads its size to
        // hide the unused custom slots.
        customFields = new ArrayList<>();

        setupFields();
        // Saving only goes ahead when both title and user name are non-blank; saveRecord then
        // closes the screen.
        findViewById(R.id.fabSaveRecord).setOnClickListener(v -> {
            if (validateRequiredFields())
                saveRecord();
        });
        categories = database.getCategories(3);
        categorySpinner = findViewById(R.id.spnrCategoryType);
        // The add label is appended after the stored categories so it always sits in the last
        // position, which the selection listener checks for.
        categories.add(context.getString(R.string.text_add_category));
        String[] items = new String[categories.size()];
        items = categories.toArray(items);
        categorySpinner.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_layout, items));
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Selecting the last position, e.g. index 3 of a four-entry list, opens
            // categoryDialog. Its callbacks then either add a category or reset the selection to
            // 0.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The last entry opens the dialog for adding a category
                if (position == categories.size() - 1)
                    categoryDialog.show(context);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        AppUtil.setViewColor(context, findViewById(R.id.layoutSpnrParent), hintColor);

        // The dialogs are created and wired last; they are only shown from user actions after
        // onCreate finishes.
        dialogHelper = new DeleteDialog();
        dialogHelper.setListener(this);
        itemDialog = new AddFieldDialog();
        itemDialog.setListener(this);
        categoryDialog = new CategoryDialog();
        categoryDialog.setListener(this);
    }

    private void showDiscardDialog() {

        int color = ContextCompat.getColor(context, R.color.colorAccentDark);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.dialog_backdesc)
                .setTitle(R.string.dialog_backtitle);
        // Discard closes the screen without saving; Cancel only dismisses the prompt.
        builder.setPositiveButton(context.getString(R.string.text_discard), (dialog, id) -> {
            dialog.dismiss();
            finish();
        });
        builder.setNegativeButton(context.getString(R.string.text_cancel), (dialog, id) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();
        // Button colours are set after show(), once the dialog's buttons exist.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
    }

    private void setupFields() {
        int[] layouts = {
                R.id.layoutTitle,
                R.id.layoutUserName,
                R.id.layoutPassword,
                R.id.layoutComments,
                R.id.layoutCustomField1,
                R.id.layoutCustomField2,
                R.id.layoutCustomField3,
                R.id.layoutCustomField4,
                R.id.layoutCustomField5
        };
        // Header labels and hints come from string arrays indexed like layouts, so each array
        // needs at least nine entries.
        String[] etextMiscFields = AppUtil.withoutItem(context.getResources().getStringArray(R.array.misc_et_fields), 1);
        String[] etextMiscHints = AppUtil.withoutItem(context.getResources().getStringArray(R.array.misc_et_hints), 1);
        // Only the password slot starts hidden with a visibility toggle; custom slots become
        // hidden later through addField or onFieldAdded.
        boolean[] etextHiddenOn = {false, false, true, false, false, false, false, false, false};

        fieldContainers = new View[9];
        fieldInputs = new EditText[9];
        fieldLayouts = new TextInputLayout[9];

        for (int index = 0; index < 9; index++) {
            fieldContainers[index] = findViewById(layouts[index]);
            fieldInputs[index] = fieldContainers[index].findViewById(R.id.editTextField);
            fieldInputs[index].setHint(etextMiscHints[index]);
            int inputType = etextHiddenOn[index] ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) : InputType.TYPE_CLASS_TEXT;
            fieldInputs[index].setInputType(inputType);
            ((TextView) fieldContainers[index].findViewById(R.id.txtVwHeader)).setText(etextMiscFields[index]);
            fieldLayouts[index] = fieldContainers[index].findViewById(R.id.fieldLayout);
            fieldLayouts[index].setPasswordVisibilityToggleEnabled(etextHiddenOn[index]);
            AppUtil.setFieldColor(context, fieldLayouts[index], hintColor);

            // Not every field layout has a copy icon. Those that do show it only for an existing
            // item, and it copies the field's current text labelled with the field's header.
            if (fieldContainers[index].findViewById(R.id.imgVwCopy) != null) {
                fieldContainers[index].findViewById(R.id.imgVwCopy).setVisibility(recordId != -1 ? View.VISIBLE : View.GONE);
                final int currentIndex = index;
                fieldContainers[index].findViewById(R.id.imgVwCopy).setOnClickListener(v -> {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(etextMiscFields[currentIndex],
                            fieldInputs[currentIndex].getText().toString());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "Text is copied to clipboard", Toast.LENGTH_SHORT).show();
                });
            }
        }
        // The comments and title slots override the plain text type set in the loop above, so
        // these lines must stay after it.
        fieldInputs[FIELD_COMMENTS].setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        fieldInputs[FIELD_COMMENTS].setMinLines(4);
        fieldInputs[FIELD_TITLE].setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        fieldInputs[FIELD_TITLE].addTextChangedListener(new FieldTextWatcher(FIELD_TITLE));
        fieldInputs[FIELD_USER_NAME].addTextChangedListener(new FieldTextWatcher(FIELD_USER_NAME));

        // customFields is still empty here, so all five custom slots start hidden; current runs
        // from 0 to 4 alongside index 4 to 8.
        int current = 0;
        for (int index = 4; index <= 8; index++) {
            fieldContainers[index].setVisibility(current < customFields.size() ? View.VISIBLE : View.GONE);
            current++;
        }
    }

    private void saveRecord() {
        AppInfo record = new AppInfo();
        record.setTitle(AppUtil.getFieldText(fieldInputs[0]));
        // The category stored is the label of the selected spinner entry.
        record.setCategory(categorySpinner.getSelectedItem().toString());
        record.setUserName(AppUtil.getFieldText(fieldInputs[FIELD_USER_NAME]));
        record.setPassword(AppUtil.getFieldText(fieldInputs[FIELD_PASSWORD]));
        record.setComments(AppUtil.getFieldText(fieldInputs[FIELD_COMMENTS]));
        record.setCustomField1(AppUtil.getFieldText(fieldInputs[FIELD_CUSTOM_1]));
        record.setCustomField2(AppUtil.getFieldText(fieldInputs[FIELD_CUSTOM_2]));
        record.setCustomField3(AppUtil.getFieldText(fieldInputs[FIELD_CUSTOM_3]));
        record.setCustomField4(AppUtil.getFieldText(fieldInputs[FIELD_CUSTOM_4]));
        record.setCustomField5(AppUtil.getFieldText(fieldInputs[FIELD_CUSTOM_5]));

        // Each custom slot gets a type/name pair, and unused slots get type 0 and an empty name.
        // For example, with two custom fields, slots 3 to 5 are stored as 0 and "".
        CustomData extra = new CustomData();
        extra.setFieldType1(Integer.parseInt(getCustomFieldPair(0)[0]));
        extra.setFieldName1(getCustomFieldPair(0)[1]);
        extra.setFieldType2(Integer.parseInt(getCustomFieldPair(1)[0]));
        extra.setFieldName2(getCustomFieldPair(1)[1]);
        extra.setFieldType3(Integer.parseInt(getCustomFieldPair(2)[0]));
        extra.setFieldName3(getCustomFieldPair(2)[1]);
        extra.setFieldType4(Integer.parseInt(getCustomFieldPair(3)[0]));
        extra.setFieldName4(getCustomFieldPair(3)[1]);
        extra.setFieldType5(Integer.parseInt(getCustomFieldPair(4)[0]));
        extra.setFieldName5(getCustomFieldPair(4)[1]);
        // A new item is inserted first so its returned id can key the field info; an existing item
        // is updated in place under recordId.
        if (recordId == -1) {
            int id = database.insertRecord(record);
            database.insertFieldInfo(3, id, extra);
        } else {
            database.updateRecord(record, recordId);
            database.updateFieldInfo(3, recordId, extra);
        }
        finish();
    }

    /**
     * Fills every slot from the stored record, rebuilds customFields from the stored field info,
     * then locks the screen read-only.
     */
    private void loadRecord() {
        AppInfo record = database.getRecord(recordId);
        setFieldValue(FIELD_TITLE, record.getTitle());
        // The stored category name is looked up in the spinner list to find the position to
        // select.
        categorySpinner.setSelection(categories.indexOf(record.getCategory()));
        setFieldValue(FIELD_USER_NAME, record.getUserName());
        setFieldValue(FIELD_PASSWORD, record.getPassword());
        setFieldValue(FIELD_COMMENTS, record.getComments());
        setFieldValue(FIELD_CUSTOM_1, record.getCustomField1());
        setFieldValue(FIELD_CUSTOM_2, record.getCustomField2());
        setFieldValue(FIELD_CUSTOM_3, record.getCustomField3());
        setFieldValue(FIELD_CUSTOM_4, record.getCustomField4());
        setFieldValue(FIELD_CUSTOM_5, record.getCustomField5());
        showRecordFields(record);
        setEditable(false);
    }

    /**
     * A custom slot is restored when it has a stored name, even with an empty value, so that
     * customFields keeps one entry per slot in use; its type and name come from the field info
     * stored under recordId.
     */
    private void showRecordFields(AppInfo record) {
        CustomData extra = database.getFieldInfo(3, recordId);
        if (extra != null && !TextUtils.isEmpty(extra.getFieldName1()))
            addField(FIELD_CUSTOM_1, extra.getFieldType1(), extra.getFieldName1());
        if (extra != null && !TextUtils.isEmpty(extra.getFieldName2()))
            addField(FIELD_CUSTOM_2, extra.getFieldType2(), extra.getFieldName2());
        if (extra != null && !TextUtils.isEmpty(extra.getFieldName3()))
            addField(FIELD_CUSTOM_3, extra.getFieldType3(), extra.getFieldName3());
        if (extra != null && !TextUtils.isEmpty(extra.getFieldName4()))
            addField(FIELD_CUSTOM_4, extra.getFieldType4(), extra.getFieldName4());
        if (extra != null && !TextUtils.isEmpty(extra.getFieldName5()))
            addField(FIELD_CUSTOM_5, extra.getFieldType5(), extra.getFieldName5());

    }

    /**
     * Applies a stored label and type to one custom slot without changing its visibility, which
     * setFieldValue has already set, and records the field in customFields.
     */
    private void addField(int field, int fieldType, String fieldName) {
        ((TextView) fieldContainers[field].findViewById(R.id.txtVwHeader)).setText(fieldName);
        if (fieldType == 1) {
            fieldInputs[field].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            fieldLayouts[field].setPasswordVisibilityToggleEnabled(true);
        }
        customFields.add(new CustomModal(fieldType, fieldName));
    }

    private void setEditable(boolean editable) {
        for (EditText input : fieldInputs) {
            input.setEnabled(editable);
            // Read-only state is shown by dimming to 70% opacity and hiding both the save button
            // and its padding view.
            input.setAlpha(editable ? 1.0f : 0.7f);
        }
        categorySpinner.setEnabled(editable);
        categorySpinner.setAlpha(editable ? 1.0f : 0.7f);
        findViewById(R.id.fabSaveRecord).setVisibility(editable ? View.VISIBLE : View.GONE);
        findViewById(R.id.txtVwPadding).setVisibility(editable ? View.VISIBLE : View.GONE);
    }

    /**
     * The title is checked first. The user name is only checked, and its flag only updated, when
     * the title passed, so at most one error shows per save.
     */
    private boolean validateRequiredFields() {
        boolean valid = true;
        for (int field : new int[]{FIELD_TITLE, FIELD_USER_NAME}) {
            String fieldValue = fieldInputs[field].getText().toString().trim();
            switch (field) {
                case FIELD_TITLE:
                    valid = validateField(fieldValue, field, true);
                    titleChecked = !valid;
                    break;
                case FIELD_USER_NAME:
                    if (valid) {
                        valid = validateField(fieldValue, field, false);
                        userNameChecked = !valid;
                    }
                    break;
            }
        }
        return valid;
    }

    private boolean validateField(String value, int field, boolean isTitle) {
        // The caller passes trimmed text, so a value made only of spaces counts as empty here.
        if (value.length() == 0) {
            AppUtil.setFieldColor(context, fieldLayouts[field], errorColor);
            String text = isTitle ? context.getString(R.string.err_title_empty) :
                    context.getString(R.string.err_user_name_empty);
            AppUtil.showFieldError(fieldContainers[field], text);
            return false;
        }
        return true;
    }

    private void setFieldValue(int field, String value) {
        // Null or blank stored values are not decrypted. Their slot is emptied and hidden, so a
        // read-only view shows only the filled fields.
        boolean isVisible = value != null && !value.trim().equals("");
        String decrypted = isVisible ? cipher.decrypt(value) : "";
        fieldInputs[field].setText(decrypted);
        fieldContainers[field].setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the type and name, as strings, for a custom field position, or {"0", ""} past the
     * end of the list; saveRecord parses the type back with Integer.parseInt.
     */
    private String[] getCustomFieldPair(int position) {
        if (customFields.size() > position)
            return new String[]{String.valueOf(customFields.get(position).getType()),
                    customFields.get(position).getName()};
        return new String[]{"0", ""};
    }

    /**
     * Checks all nine inputs, hidden ones included, without trimming, so a field holding only
     * spaces counts as not empty.
     */
    private boolean isAllEmpty() {
        for (EditText input : fieldInputs) {
            if (!input.getText().toString().equals(""))
                return false;
        }
        return true;
    }
}
