/*
 * Creates, views, edits and deletes one card record, using 14 field rows: title, provider, holder
 * name, number, CVV, expiry, PIN, password, comments, and up to five custom fields in rows 9 to
 * 13. A recordId of -1 opens an empty, editable form. Any other id loads and decrypts the stored
 * values and shows them read-only until Edit is chosen. Saving checks the title and number, then
 * writes the values plus each custom field's name and type to the database under category 0. The
 * delete and add-field dialogs call back through onDeleteConfirmed and onFieldAdded.
 */
package com.renrinix.passwordsecure.interaction;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;

import app.db.PasswordDatabaseHelper;
import common.base.app.dialog.AddFieldDialog;
import common.base.app.dialog.DeleteDialog;
import common.base.app.listener.DialogListener;
import common.base.app.listener.DeleteListener;
import app.model2.CustomModal;
import app.model2.FormConfig;
import app.model2.Base64Codec;
import app.model2.CustomData;
import app.backup.AppUtil;

import java.util.ArrayList;

public class CardsItemActivity extends AppCompatActivity
        implements DeleteListener, DialogListener {

    private Context context;
    MenuItem editMenuItem,deleteMenuItem,addMenuItem;
    PasswordDatabaseHelper cardDatabase;
    Base64Codec cardFormatter;
    /**
     * recordId is -1 for a new record. cardType is 0 for debit and 1 for credit, as set by
     * selectCardType.
     */
    private int recordId, cardType;
    /**
     * Set true at start and after a failed check. While true, the next edit of that field restores
     * its hint colour, and the flag stays true only while the field is non-empty.
     */
    private boolean titleFilled, numberFilled;
    private int colorHint, themeColor, colorIncorrect;
    /**
     * These three arrays run in parallel over the 14 rows, with indices fixed by the layout order
     * in initFieldViews.
     */
    private TextInputLayout[] fieldInputLayouts;
    private View[] fieldRows;
    private EditText[] fieldEditors;
    /**
     * Entry k describes custom row 9+k; saveRecord and onFieldAdded rely on that order, and the
     * list holds at most five entries.
     */
    ArrayList<CustomModal> customFields;
    AddFieldDialog fieldAdder;
    DeleteDialog deleteConfirmer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards_item);

        context = this;
        // Must be read before setupViews, because initFieldViews uses it to hide the copy icons on
        // a new record.
        recordId = getIntent().getIntExtra("recordId",-1);

        // The views must exist before loadRecord fills them.
        setupViews();

        if(recordId != -1)
            loadRecord();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_edit_delete_add,menu);

        editMenuItem = menu.findItem(R.id.menuEdit);
        // Edit and Delete appear only for a stored record, Add only for a new one. These items are
        // kept for later visibility changes.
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
            case R.id.menuAdd:
                // After the dialog opens, control falls through to the superclass call.
                fieldAdder.show(context);
                break;
            case R.id.menuEdit:
                editMenuItem.setVisible(false);
                deleteMenuItem.setVisible(false);
                // at most 5 custom fields fit into the layout
                addMenuItem.setVisible(customFields.size() < 5);
                setFieldsEditable(true);
                // Shows rows 0 to 8 and the custom rows in use again, including the ones
                // setFieldValue hid for being empty.
                for (int i = 0; i < 9 + customFields.size(); i++) fieldRows[i].setVisibility(View.VISIBLE);
                return true;
            case R.id.menuDelete:
                // The confirmation text ends with the current title, e.g. "<delete text> Visa?".
                String delete_desc = context.getString(R.string.text_delete_desc).concat(" "+fieldEditors[0].getText().toString()+"?");
                deleteConfirmer.show(context,delete_desc, R.string.text_delete, R.string.text_cancel);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void addFieldRow(int position, int fieldType, String fieldText) {
        ((TextView) fieldRows[position].findViewById(R.id.txtVwHeader)).setText(fieldText);
        // Type 1 means a masked text field with a show/hide toggle; other types keep the input
        // type set in initFieldViews.
        if (fieldType == 1) {
            fieldEditors[position].setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
            fieldInputLayouts[position].setPasswordVisibilityToggleEnabled(true);
        }
        customFields.add(new CustomModal(fieldType, fieldText));
    }

    private void populateOptionalFields(FormConfig card) {
        // Names and types come from the custom-field table; slot k is restored into row 8+k when
        // it has a stored name, so the list keeps one entry per slot in use, empty values included.
        CustomData customData = cardDatabase.getCustomFields(0, recordId);
        if (customData != null && !TextUtils.isEmpty(customData.getFieldName1()))
            addFieldRow(9, customData.getFieldType1(), customData.getFieldName1());
        if (customData != null && !TextUtils.isEmpty(customData.getFieldName2()))
            addFieldRow(10, customData.getFieldType2(), customData.getFieldName2());
        if (customData != null && !TextUtils.isEmpty(customData.getFieldName3()))
            addFieldRow(11, customData.getFieldType3(), customData.getFieldName3());
        if (customData != null && !TextUtils.isEmpty(customData.getFieldName4()))
            addFieldRow(12, customData.getFieldType4(), customData.getFieldName4());
        if (customData != null && !TextUtils.isEmpty(customData.getFieldName5()))
            addFieldRow(13, customData.getFieldType5(), customData.getFieldName5());
    }

    private void setFieldsEditable(boolean value) {
        for (EditText item : fieldEditors) {
            item.setEnabled(value);
            // Read-only mode dims the editors to 70% opacity; onBackPressed uses the title
            // editor's enabled state to tell edit mode apart.
            item.setAlpha(value ? 1 : 0.7f);
        }
        findViewById(R.id.txtVwCardDebit).setEnabled(value);
        findViewById(R.id.txtVwCardCredit).setEnabled(value);
        findViewById(R.id.cardTypeLayout).setAlpha(value ? 1 : 0.7f);
        findViewById(R.id.fabSaveRecord).setVisibility(value ? View.VISIBLE : View.GONE);
        findViewById(R.id.txtVwPadding).setVisibility(value ? View.VISIBLE : View.GONE);
    }

    /**
     * Attached only to the title (index 0) and card number (index 3) editors.
     */
    private class FieldTextWatcher implements TextWatcher {

        int fieldIndex;

        FieldTextWatcher(int fieldNumber) {
            fieldIndex = fieldNumber;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // After a failed save, the first keystroke clears the error colour. Emptying the field
            // again stops further resets until the next failed check.
            if (titleFilled && fieldIndex == 0) {
                AppUtil.restoreInputLayoutColor(context, fieldInputLayouts[fieldIndex], colorHint, 1);
                titleFilled = fieldEditors[fieldIndex].getText().toString().trim().length() != 0;
            }
            if (numberFilled && fieldIndex == 3) {
                AppUtil.restoreInputLayoutColor(context, fieldInputLayouts[fieldIndex], colorHint, 1);
                numberFilled = fieldEditors[fieldIndex].getText().toString().trim().length() != 0;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private boolean validateField(String value, int fieldIndex, boolean isTitle) {
        // Callers pass trimmed text, so a value of only spaces also fails here.
        if (value.length() == 0) {
            AppUtil.setInputLayoutColor(context, fieldInputLayouts[fieldIndex], colorIncorrect);
            AppUtil.showFieldError(fieldRows[fieldIndex]
                    , context.getString(isTitle ? R.string.err_title_empty : R.string.err_card_number_empty));
            return false;
        }
        return true;
    }

    private void setFieldValue(int editorIndex, String value) {
        // Null or blank stored values leave the editor empty and hide the row. Any other value is
        // decrypted before display.
        boolean hasValue = value != null && !value.trim().equals("");
        fieldEditors[editorIndex].setText(hasValue ? cardFormatter.decrypt(value) : "");
        fieldRows[editorIndex].setVisibility(hasValue ? View.VISIBLE : View.GONE);
    }

    private String[] getCustomFieldPair(int fieldIndex) {
        String fieldType = "0";
        String fieldText = "";
        // Slots beyond the list default to type "0" and an empty name: with two custom fields,
        // indices 2 to 4 give {"0", ""}.
        if (customFields.size() > fieldIndex) {
            fieldType = String.valueOf(customFields.get(fieldIndex).getType());
            fieldText = customFields.get(fieldIndex).getName();
        }
        return new String[]{fieldType, fieldText};
    }

    private void selectCardType(int type) {
        cardType = type;
        TextView cardDebitView = findViewById(R.id.txtVwCardDebit);
        TextView cardCreditView = findViewById(R.id.txtVwCardCredit);
        // Type 0 highlights debit; any other value highlights credit.
        cardDebitView.setBackgroundColor(type == 0 ? themeColor : Color.TRANSPARENT);
        cardDebitView.setTextColor(type == 0 ? Color.WHITE : themeColor);
        cardCreditView.setBackgroundColor(type != 0 ? themeColor : Color.TRANSPARENT);
        cardCreditView.setTextColor(type == 0 ? themeColor : Color.WHITE);
    }

    /**
     * Hidden rows count too, and there is no trim, so a lone space counts as content.
     */
    private boolean isAllEmpty() {
        boolean empty = true;
        for (EditText editText : fieldEditors) {
            if (!editText.getText().toString().equals("")) {
                empty = false;
                break;
            }
        }
        return empty;
    }

    private void setupViews() {

        cardDatabase = new PasswordDatabaseHelper(context);
        // The colours must be read before initFieldViews, which applies colorHint to every row.
        colorHint = ContextCompat.getColor(context, R.color.hint_color);
        themeColor = ContextCompat.getColor(context, R.color.cardtheme_color);
        colorIncorrect = ContextCompat.getColor(context, R.color.color_incorrect);

        AppUtil.setBorderBackground(context, findViewById(R.id.cardTypeLayout), Color.TRANSPARENT, themeColor,1, 1);

        cardFormatter = new Base64Codec();
        numberFilled = true;
        titleFilled = true;
        // Must exist before initFieldViews, which reads its size to decide which custom rows to
        // show.
        customFields = new ArrayList<>();

        initFieldViews();

        // Debit is the default; loadRecord replaces it with the stored type.
        selectCardType(0);

        findViewById(R.id.fabSaveRecord).setOnClickListener(new ActionClickListener());
        findViewById(R.id.txtVwCardDebit).setOnClickListener(new ActionClickListener());
        findViewById(R.id.txtVwCardCredit).setOnClickListener(new ActionClickListener());

        deleteConfirmer = new DeleteDialog();
        deleteConfirmer.setListener(this);

        fieldAdder = new AddFieldDialog();
        fieldAdder.setListener(this);



    }

    private void showDiscardDialog() {
        int accentColor = ContextCompat.getColor(context, R.color.colorAccentDark);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.dialog_backdesc)
                .setTitle(R.string.dialog_backtitle);
        // Discard closes the screen without saving.
        builder.setPositiveButton(context.getString(R.string.text_discard), (DialogInterface dialog, int which) -> {
            dialog.dismiss();
            finish();
        });
        builder.setNegativeButton(context.getString(R.string.text_cancel), (DialogInterface dialog, int which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();

        // The buttons are only available after show(), so the colours are applied here.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(accentColor);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(accentColor);
    }

    private void initFieldViews() {
        // This order fixes the index of every row used across the class. The card_et_fields and
        // card_et_hints arrays must list at least 14 entries in the same order.
        int[] fieldLayouts = new int[]{R.id.layoutTitle, R.id.layoutCardProvider
                , R.id.layoutHolderName, R.id.layoutCardNumber, R.id.layoutCardCvv
                , R.id.layoutCardExpiryDate, R.id.layoutCardPin, R.id.layoutCardPassword
                , R.id.layoutCardComments, R.id.layoutCustomField1, R.id.layoutCustomField2
                , R.id.layoutCustomField3, R.id.layoutCustomField4, R.id.layoutCustomField5};
        String[] fieldTexts = AppUtil.withoutItem(context.getResources().getStringArray(R.array.card_et_fields), 2);
        String[] fieldHints = AppUtil.withoutItem(context.getResources().getStringArray(R.array.card_et_hints), 2);
        // Number plus password yields a masked digit field, e.g. index 3 becomes TYPE_CLASS_NUMBER
        // + TYPE_NUMBER_VARIATION_PASSWORD. Password alone, as at index 5 and 7, yields masked
        // text.
        boolean[] isPassword = new boolean[]{false, false, false, true, true
                , true, true, true, false, false, false, false, false, false};
        boolean[] isNumber = new boolean[]{false, false, false, true, true
                , false, true, false, false, false, false, false, false, false};

        fieldRows = new View[14];
        fieldEditors = new EditText[14];
        fieldInputLayouts = new TextInputLayout[14];
        for (int i = 0; i < 14; i++) {
            fieldRows[i] = findViewById(fieldLayouts[i]);
            fieldEditors[i] = fieldRows[i].findViewById(R.id.editTextField);
            fieldEditors[i].setHint(fieldHints[i]);
            int type = isNumber[i] ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT;
            if (isPassword[i])
                type += isNumber[i] ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD;
            fieldEditors[i].setInputType(type);
            ((TextView) fieldRows[i].findViewById(R.id.txtVwHeader)).setText(fieldTexts[i]);
            fieldInputLayouts[i] = fieldRows[i].findViewById(R.id.fieldLayout);
            fieldInputLayouts[i].setPasswordVisibilityToggleEnabled(isPassword[i]);
            AppUtil.setInputLayoutColor(context, fieldInputLayouts[i], colorHint);

            // Only rows whose layout has a copy icon get this. The icon is hidden on a new record,
            // and it copies the editor's current text, labelled with the row's header.
            if (fieldRows[i].findViewById(R.id.imgVwCopy) != null) {
                fieldRows[i].findViewById(R.id.imgVwCopy).setVisibility(recordId == -1 ? View.GONE : View.VISIBLE);
                final int copyIndex = i;
                fieldRows[i].findViewById(R.id.imgVwCopy).setOnClickListener(view -> {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(fieldTexts[copyIndex], fieldEditors[copyIndex].getText().toString());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "Text is copied to clipboard", Toast.LENGTH_SHORT).show();
                });
            }
        }
        EditText comments = fieldEditors[8];
        // OR-ing keeps the text class set above while making comments multi-line, capitalising
        // sentences and showing at least four lines.
        comments.setInputType(comments.getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        comments.setMinLines(4);

        fieldEditors[0].addTextChangedListener(new FieldTextWatcher(0));
        fieldEditors[3].addTextChangedListener(new FieldTextWatcher(3));

        // Title, provider and holder name capitalise each word.
        for (int i = 0; i < 3; i++) fieldEditors[i].setInputType(fieldEditors[i].getInputType() | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                // customFields is still empty here, so all five custom rows start hidden until
                // loaded or added.
                for (int i = 9, count = 0; i <= 13; i++, count++)
                    fieldRows[i].setVisibility(count < customFields.size() ? View.VISIBLE : View.GONE);

    }

    private class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fabSaveRecord:
                    // Nothing is written unless the title and the card number are both non-blank.
                    if (validateRequiredFields()) saveRecord();
                    break;
                case R.id.txtVwCardDebit:
                    selectCardType(0);
                    break;
                case R.id.txtVwCardCredit:
                    selectCardType(1);
                    break;
                default:
                    break;
            }
        }
    }

    private void saveRecord() {
        // Every row is read, hidden ones included, so a hidden row's text is stored too.
        FormConfig r = new FormConfig();
        r.setTitle(AppUtil.getFieldText(fieldEditors[0]));
        r.setProvider(AppUtil.getFieldText(fieldEditors[1]));
        r.setCardType(cardType);
        r.setHolderName(AppUtil.getFieldText(fieldEditors[2]));
        r.setCardNumber(AppUtil.getFieldText(fieldEditors[3]));
        r.setCvv(AppUtil.getFieldText(fieldEditors[4]));
        r.setExpiryDate(AppUtil.getFieldText(fieldEditors[5]));
        r.setPin(AppUtil.getFieldText(fieldEditors[6]));
        r.setPassword(AppUtil.getFieldText(fieldEditors[7]));
        r.setComments(AppUtil.getFieldText(fieldEditors[8]));
        r.setCustomField1(AppUtil.getFieldText(fieldEditors[9]));
        r.setCustomField2(AppUtil.getFieldText(fieldEditors[10]));
        r.setCustomField3(AppUtil.getFieldText(fieldEditors[11]));
        r.setCustomField4(AppUtil.getFieldText(fieldEditors[12]));
        r.setCustomField5(AppUtil.getFieldText(fieldEditors[13]));

        // Holds each custom slot's type and name; unused slots are stored as type 0 with an empty
        // name.
        CustomData o_r = new CustomData();
        o_r.setFieldType1(Integer.parseInt(getCustomFieldPair(0)[0]));
        o_r.setFieldName1(getCustomFieldPair(0)[1]);
        o_r.setFieldType2(Integer.parseInt(getCustomFieldPair(1)[0]));
        o_r.setFieldName2(getCustomFieldPair(1)[1]);
        o_r.setFieldType3(Integer.parseInt(getCustomFieldPair(2)[0]));
        o_r.setFieldName3(getCustomFieldPair(2)[1]);
        o_r.setFieldType4(Integer.parseInt(getCustomFieldPair(3)[0]));
        o_r.setFieldName4(getCustomFieldPair(3)[1]);
        o_r.setFieldType5(Integer.parseInt(getCustomFieldPair(4)[0]));
        o_r.setFieldName5(getCustomFieldPair(4)[1]);


        if (recordId == -1) {
            // The new card's id keys its custom-field row. Category 0 is used for cards in every
            // custom-field call here.
            int id = cardDatabase.insertCard(r);
            cardDatabase.insertCustomFields(0, id, o_r);
        }
        else {
            cardDatabase.updateCard(r, recordId);
            cardDatabase.updateCustomFields(0, recordId, o_r);
        }
        finish();
    }

    private void loadRecord() {
        FormConfig r = cardDatabase.getCard(recordId);
        // Values are set first, which also decides row visibility; custom headers and types
        // follow, and the form is locked last.
        setFieldValue(0, r.getTitle());
        setFieldValue(1, r.getProvider());
        setFieldValue(2, r.getHolderName());
        selectCardType(r.getCardType());
        setFieldValue(3, r.getCardNumber());
        setFieldValue(4, r.getCvv());
        setFieldValue(5, r.getExpiryDate());
        setFieldValue(6, r.getPin());
        setFieldValue(7, r.getPassword());
        setFieldValue(8, r.getComments());
        setFieldValue(9, r.getCustomField1());
        setFieldValue(10, r.getCustomField2());
        setFieldValue(11, r.getCustomField3());
        setFieldValue(12, r.getCustomField4());
        setFieldValue(13, r.getCustomField5());
        populateOptionalFields(r);
        setFieldsEditable(false);
    }

    private boolean validateRequiredFields() {
        boolean valid = true;
        int[] EDITOR_IDS = new int[]{0, 3};
        for (int editorIndex : EDITOR_IDS) {
            String value = fieldEditors[editorIndex].getText().toString().trim();
            switch (editorIndex) {
                case 0:
                    // The title is checked first, and the number only when the title passed, so at
                    // most one error shows per save. With both empty, only the title is flagged
                    // and numberFilled keeps its value.
                    valid = validateField(value, editorIndex, true);
                    titleFilled = !valid;
                    break;
                case 3:
                    if (valid) {
                        valid = validateField(value, editorIndex, false);
                        numberFilled = !valid;
                    }
                    break;
                default:
                    break;
            }
        }
        return valid;
    }

    @Override
    public void onBackPressed() {
        // The discard prompt appears only when some field has text and the form is editable; a
        // read-only view closes at once.
        if (!isAllEmpty() && fieldEditors[0].isEnabled()) {
            showDiscardDialog();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onFieldAdded(int type, String field) {
        customFields.add(new CustomModal(type, field));
        // The row index follows the list size: the first field added goes to row 9 (1 + 9 - 1),
        // the fifth to row 13.
        int position = customFields.size() + 9 - 1;
        fieldRows[position].setVisibility(View.VISIBLE);
        ((TextView) fieldRows[position].findViewById(R.id.txtVwHeader)).setText(field);
        fieldEditors[position].requestFocus();
        if (type == 1) {
            fieldEditors[position].setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
            fieldInputLayouts[position].setPasswordVisibilityToggleEnabled(true);
        }

        // The fifth field fills the last row, so Add disappears.
        if (customFields.size() == 5) addMenuItem.setVisible(false);
    }

    @Override
    public void onDeleteCancelled() { }

    @Override
    public void onDeleteConfirmed() {
        // Removes the card and its custom-field row, shows the title followed by the deleted text,
        // then closes the screen.
        cardDatabase.deleteCard(recordId);
        cardDatabase.deleteCustomFields(0, recordId);
        String deleted_desc = " " + context.getString(R.string.text_deleted);
        String delete_content = fieldEditors[0].getText().toString().concat(deleted_desc);
        AppUtil.showToast(context,new Toast(context),delete_content);
        finish();
    }
}
