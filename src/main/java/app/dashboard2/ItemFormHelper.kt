/*
 * Builds the entry forms for the four item kinds (card, website, images, misc), saves or deletes
 * those items through PasswordDatabaseHelper, and controls how the form rows look and behave.
 * buildFields makes an ordered FieldModal list from string arrays and any stored record. The
 * caller turns each FieldModal into a row with createInputRow, createDropdownRow or
 * createToggleRow, and those methods write the created widgets back into the model. saveItem later
 * reads those widgets by fixed position, validates the values, and writes the record and its
 * custom-field labels. So rows must be built before any save, visibility or discard check runs.
 * Type codes 0 to 3 key categories and custom fields throughout, and navigation bundles use the
 * codes 101 to 104.
 */
package app.dashboard2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModel

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.renrinix.passwordsecure.interaction.R

import com.renrinix.passwordsecure.R.id as ViewIds
import androidx.navigation.Navigation

import app.backup.AppUtil
import app.backup.NavigationUi
import app.db.PasswordDatabaseHelper as DatabaseHelper
import app.listeners.IndexListener
import app.listeners.RangeListener
import app.listeners.TitleListener
import app.model2.AlertModal
import app.model2.AppInfo
import app.model2.CustomData
import app.model2.CustomModal
import app.model2.FieldModal
import app.model2.FormConfig
import app.model2.OptionItem
import app.model2.PluginInfo
import app.storage.CategoryType
import app.storage.FieldType
import app.ui3.AddCategoryDialog
import app.ui3.AlertDialogHelper

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

/**
 * Helpers that build the item forms, save and delete items,
 * and hold the per-category logic of the item screens.
 */
internal class ItemFormHelper : ViewModel() {
    //region Form Submission & Data Persistence
    fun saveItem(context: Context, recordId: Int, recordType: CategoryType, fieldsList: List<FieldModal>, isCredit: Boolean): Boolean = when (recordType) {
        // Returns false when the list is empty or validation fails; in that case nothing is
        // written and a message has been shown. The Images branch returns true even for an empty
        // list.
        CategoryType.Card -> saveCardItem(context, recordId, fieldsList, isCredit)
        CategoryType.Website -> saveWebItem(context, recordId, fieldsList)
        CategoryType.Images -> saveImageItem(context, recordId, fieldsList)
        CategoryType.Misc -> saveMiscItem(context, recordId, fieldsList)
    }

    /**
     * Checks only FieldType.Input rows. Description, Dropdown and Toggle rows are skipped, so text
     * typed only into a description row still counts as empty. A view that can't be cast to
     * EditText is logged and skipped, and the scan goes on.
     */
    private fun allInputsEmpty(fields: List<FieldModal>): Boolean {
        for (f in fields) {
            if (f.fieldType != FieldType.Input) continue
            try {
                val input = f.view as EditText
                // Because of the trim, text made only of whitespace counts as empty.
                if (input.text.trim().isNotEmpty()) return false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return true
    }

    /**
     * Trims the text, then passes it through AppUtil.sanitize; createInputRow calls
     * AppUtil.unsanitize when it shows a stored value. Any failure, such as a null view or a view
     * that isn't an EditText, gives an empty string, and the validators then treat that as a
     * missing value.
     */
    private fun readFieldText(field: FieldModal): String = try {
        AppUtil.sanitize((field.view as EditText).text.trim().toString())
    } catch (_: Exception) {
        ""
    }

    /**
     * Reads fields by fixed position, so it expects the row order from buildMiscFields: title,
     * category spinner, user name, license, url, then up to five custom rows at positions 5 to 9.
     * An empty list returns false at once.
     */
    private fun saveMiscItem(ctx: Context, categoryId: Int, fields: List<FieldModal>): Boolean {
        if (fields.size <= 0) return false
        val info = AppInfo()
        info.miscTitle = readFieldText(fields[0])
        // Position 1 must hold the Spinner that createDropdownRow stored; the text of its current
        // selection is saved as the category.
        info.desc = (fields[1].view as Spinner).selectedItem.toString()
        info.miscUserName = readFieldText(fields[2])
        info.license = readFieldText(fields[3])
        info.url = readFieldText(fields[4])
        // Each custom value is copied only if its row exists. With seven rows, positions 5 and 6
        // fill customField1 and customField2, and the others keep AppInfo's defaults.
        if (fields.size > 5) info.customField1 = readFieldText(fields[5])
        if (fields.size > 6) info.customField2 = readFieldText(fields[6])
        if (fields.size > 7) info.customField3 = readFieldText(fields[7])
        if (fields.size > 8) info.customField4 = readFieldText(fields[8])
        if (fields.size > 9) info.customField5 = readFieldText(fields[9])

        // Validation runs after every field is read and before any database call, so a form that
        // fails validation writes nothing.
        val validation = validateMisc(info)
        if (validation != 0) {
            val tintColor = ContextCompat.getColor(ctx, R.color.color_incorrect)
            when (validation) {
                // Code 1 only shows a message; code 2 also tints the user-name row at position 2.
                1 -> AppUtil.showMessage(ctx, ctx.getString(R.string.error_title_empty))
                2 -> {
                    AppUtil.msgTintView(ctx, fields[2].view, tintColor)
                    AppUtil.showMessage(ctx, ctx.getString(R.string.error_username_empty))
                }
            }
            return false
        }

        // Custom labels start at position 5, the first row after the fixed ones.
        val customData = buildCustomData(5, fields)
        val db = DatabaseHelper(ctx)
        // -1 marks a new record. The misc record is inserted first so that the value insertMisc
        // returns can key the custom labels under type code 3. An existing record is updated
        // together with its labels.
        if (categoryId == -1) {
            db.insertCustomFields(3, db.insertMisc(info), customData)
        } else {
            db.updateMisc(info, categoryId)
            db.updateCustomFields(3, categoryId, customData)
        }
        return true
    }

    /**
     * Images have three fixed rows (name, category spinner, description), no validation and no
     * custom labels. Every path returns true, including an empty list.
     */
    private fun saveImageItem(ctx: Context, categoryId: Int, fields: List<FieldModal>): Boolean {
        if (fields.size <= 0) return true
        val doc = OptionItem()
        doc.key = readFieldText(fields[0])
        doc.text = (fields[1].view as Spinner).selectedItem.toString()
        doc.subText = readFieldText(fields[2])
        val db = DatabaseHelper(ctx)
        // As in the other save methods, -1 inserts a new document and any other id updates the
        // existing one.
        if (categoryId == -1) db.insertDocument(doc)
        else db.updateDocument(doc, categoryId)
        return true
    }

    /**
     * Expects the order from buildWebFields: title, category spinner, user name, license, url, a
     * description at position 5, then custom rows at 6 to 10. Position 5 is read without a size
     * check, so at least six rows must be present.
     */
    private fun saveWebItem(ctx: Context, categoryId: Int, fields: List<FieldModal>): Boolean {
        if (fields.size <= 0) return false
        val plugin = PluginInfo()
        plugin.webTitle = readFieldText(fields[0])
        plugin.desc = (fields[1].view as Spinner).selectedItem.toString()
        plugin.webUserName = readFieldText(fields[2])
        plugin.license = readFieldText(fields[3])
        plugin.url = readFieldText(fields[4])
        plugin.iconName = readFieldText(fields[5])
        if (fields.size > 6) plugin.customField1 = readFieldText(fields[6])
        if (fields.size > 7) plugin.customField2 = readFieldText(fields[7])
        if (fields.size > 8) plugin.customField3 = readFieldText(fields[8])
        if (fields.size > 9) plugin.customField4 = readFieldText(fields[9])
        if (fields.size > 10) plugin.customField5 = readFieldText(fields[10])

        // Uses the same codes as the misc form: 1 for an empty title, 2 for an empty user name,
        // which also tints row 2.
        val validation = validateWeb(plugin)
        if (validation != 0) {
            val tintColor = ContextCompat.getColor(ctx, R.color.color_incorrect)
            when (validation) {
                1 -> AppUtil.showMessage(ctx, ctx.getString(R.string.error_title_empty))
                2 -> {
                    AppUtil.msgTintView(ctx, fields[2].view, tintColor)
                    AppUtil.showMessage(ctx, ctx.getString(R.string.error_username_empty))
                }
            }
            return false
        }

        // Custom labels start at position 6 and are stored under type code 1, the same code
        // typeToIndex gives Website.
        val customData = buildCustomData(6, fields)
        val db = DatabaseHelper(ctx)
        if (categoryId == -1) {
            db.insertCustomFields(1, db.insertWeb(plugin), customData)
        } else {
            db.updateWeb(plugin, categoryId)
            db.updateCustomFields(1, categoryId, customData)
        }
        return true
    }

    /**
     * Expects the order from buildCardFields: ten fixed rows at 0 to 9 and custom rows at 10 to
     * 14. Row 2 is the toggle, whose stored view is the whole row, so it is not read here.
     */
    private fun saveCardItem(ctx: Context, categoryId: Int, fields: List<FieldModal>, isCredit: Boolean): Boolean {
        if (fields.size <= 0) return false
        val card = FormConfig()
        card.cardTitle = readFieldText(fields[0])
        card.hint = readFieldText(fields[1])
        // The toggle at index 2 is stored as the choice made on the form: 1 credit, 0 debit.
        card.maxLength = if (isCredit) 1 else 0
        card.icon = readFieldText(fields[3])
        card.cardNumber = readFieldText(fields[4])
        // Positions 5 and 6 are read out of order, but each still goes back to the field
        // buildCardFields filled it from: subtitle at 5, summary at 6.
        card.summary = readFieldText(fields[6])
        card.subtitle = readFieldText(fields[5])
        card.label = readFieldText(fields[7])
        card.description = readFieldText(fields[8])
        card.caption = readFieldText(fields[9])
        // Custom values go into footer, note, tag, link and url, the same five fields
        // buildCardFields reads back as custom rows.
        if (fields.size > 10) card.footer = readFieldText(fields[10])
        if (fields.size > 11) card.note = readFieldText(fields[11])
        if (fields.size > 12) card.tag = readFieldText(fields[12])
        if (fields.size > 13) card.link = readFieldText(fields[13])
        if (fields.size > 14) card.url = readFieldText(fields[14])

        // validateCard uses 3, not 2, for a missing card number, so the branch below matches 3 and
        // tints row 4.
        val validation = validateCard(card)
        if (validation != 0) {
            val tintColor = ContextCompat.getColor(ctx, R.color.color_incorrect)
            when (validation) {
                1 -> AppUtil.showMessage(ctx, ctx.getString(R.string.error_title_empty))
                3 -> {
                    AppUtil.msgTintView(ctx, fields[4].view, tintColor)
                    AppUtil.showMessage(ctx, ctx.getString(R.string.error_card_no_empty))
                }
            }
            return false
        }

        // Custom labels start at position 10 and are stored under type code 0.
        val customData = buildCustomData(10, fields)
        val db = DatabaseHelper(ctx)
        if (categoryId == -1) {
            db.insertCustomFields(0, db.insertCard(card), customData)
        } else {
            db.updateCard(card, categoryId)
            db.updateCustomFields(0, categoryId, customData)
        }
        return true
    }

    // The five custom fields start at baseIndex; missing ones are stored empty.
    private fun buildCustomData(baseIndex: Int, fields: List<FieldModal>): CustomData {
        val data = CustomData()
        val c1 = readCustomPair(baseIndex, fields, 0)
        data.customType1 = c1.type
        data.customKey1 = c1.title

        val c2 = readCustomPair(baseIndex, fields, 1)
        data.customType2 = c2.type
        data.customKey2 = c2.title

        val c3 = readCustomPair(baseIndex, fields, 2)
        data.customType3 = c3.type
        data.customKey3 = c3.title

        val c4 = readCustomPair(baseIndex, fields, 3)
        data.customType4 = c4.type
        data.customKey4 = c4.title

        val c5 = readCustomPair(baseIndex, fields, 4)
        data.customType5 = c5.type
        data.customKey5 = c5.title
        return data
    }

    /**
     * Pairs the row title with 1 for a password row and 0 otherwise. Example with baseIndex 5 and
     * seven rows: offset 0 reads row 5, offset 1 reads row 6, and offset 2 fails the test 7 > 7,
     * so it gives ("", 0).
     */
    private fun readCustomPair(baseIndex: Int, fields: List<FieldModal>, offset: Int): CustomModal = if (fields.size > baseIndex + offset) {
        val f = fields[baseIndex + offset]
        CustomModal(f.title, if (f.isPwdType) 1 else 0)
    } else {
        CustomModal("", 0)
    }

    /**
     * Returns the first check that fails: 1 for an empty title, 2 for an empty user name, or 0
     * when both are set. The caller picks its message from this code.
     */
    private fun validateWeb(plugin: PluginInfo): Int {
        if (plugin.webTitle.isEmpty()) {
            return 1
        }
        if (plugin.webUserName.isEmpty()) {
            return 2
        }
        return 0
    }

    /**
     * Same scheme as the website check, applied to the misc title and user name.
     */
    private fun validateMisc(info: AppInfo): Int {
        if (info.miscTitle.isEmpty()) {
            return 1
        }
        if (info.miscUserName.isEmpty()) {
            return 2
        }
        return 0
    }

    /**
     * Uses 3 for an empty card number. A card with both title and number empty reports only 1, so
     * only the title message appears.
     */
    private fun validateCard(card: FormConfig): Int {
        if (card.cardTitle.isEmpty()) {
            return 1
        }
        if (card.cardNumber.isEmpty()) {
            return 3
        }
        return 0
    }

    /**
     * Goes to the category list when the form was opened from it, and to the dashboard otherwise;
     * both routes get the bundle from typeArguments. findNavController throws when the view has no
     * NavController; that exception is printed and swallowed, so the screen just stays open.
     */
    fun navigateAfterSave(parentVw: View, type: CategoryType, isFromList: Boolean) {
        try {
            if (isFromList) {
                Navigation.findNavController(parentVw).navigate(R.id.categorisedListFragment, typeArguments(type))
            } else {
                Navigation.findNavController(parentVw).navigate(R.id.dashboardFragment, typeArguments(type))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    //endregion

    //region Field & Category Factory
    fun buildFields(type: CategoryType, ctx: Context, categoryId: Int): List<FieldModal> = when (type) {
        // Returns rows in the fixed order that each save method reads by position. categoryId
        // picks a stored record to prefill from; Images always get empty rows.
        CategoryType.Card -> buildCardFields(ctx, categoryId)
        CategoryType.Website -> buildWebFields(ctx, categoryId)
        CategoryType.Images -> buildImageFields(ctx)
        CategoryType.Misc -> buildMiscFields(ctx, categoryId)
    }

    /**
     * Labels and hints come from two parallel string arrays indexed by row position, and custom
     * rows use hints 10 to 14. When getCard returns null, every fixed row starts empty and no
     * custom rows are added.
     */
    private fun buildCardFields(ctx: Context, categoryId: Int): List<FieldModal> {
        val fieldLabels = ctx.resources.getStringArray(R.array.card_et_fields)
        val fieldHints = ctx.resources.getStringArray(R.array.card_et_hints)
        val result = ArrayList<FieldModal>()
        val db = DatabaseHelper(ctx)
        val existing = db.getCard(categoryId)

        result.add(FieldModal(0, FieldType.Input, fieldLabels[0], fieldHints[0], null, existing?.cardTitle ?: "", 8193, false, false, null, null))
        result.add(FieldModal(1, FieldType.Input, fieldLabels[1], fieldHints[1], null, existing?.hint ?: "", 8193, false, false, null, null))
        // The toggle's value is the stored maxLength as text; a new card defaults to "1".
        result.add(FieldModal(2, FieldType.Toggle, fieldLabels[2], fieldHints[2], null, (existing?.maxLength ?: 1).toString(), -1, false, false, null, null))

        val iconVal = existing?.icon ?: ""
        result.add(FieldModal(3, FieldType.Input, fieldLabels[3], fieldHints[3], null, iconVal, 8193, false, false, null, null))
        val cardNumberVal = existing?.cardNumber ?: ""
        result.add(FieldModal(4, FieldType.Input, fieldLabels[4], fieldHints[4], null, cardNumberVal, 18, true, false, null, null))
        val subtitleVal = existing?.subtitle ?: ""
        result.add(FieldModal(5, FieldType.Input, fieldLabels[5], fieldHints[5], null, subtitleVal, 18, true, false, null, null))
        val summaryVal = existing?.summary ?: ""
        result.add(FieldModal(6, FieldType.Input, fieldLabels[6], fieldHints[6], null, summaryVal, 129, true, false, null, null))
        val labelVal = existing?.label ?: ""
        result.add(FieldModal(7, FieldType.Input, fieldLabels[7], fieldHints[7], null, labelVal, 18, true, false, null, null))
        val descVal = existing?.description ?: ""
        result.add(FieldModal(8, FieldType.Input, fieldLabels[8], fieldHints[8], null, descVal, 129, true, false, null, null))
        val captionVal = existing?.caption ?: ""
        // Row 9 is a Description row, which createInputRow gives at least four lines.
        result.add(FieldModal(9, FieldType.Description, fieldLabels[9], fieldHints[9], null, captionVal, 147457, false, false, null, null))

        // Custom rows are rebuilt only for stored values that are non-null and non-empty. Each
        // takes its label from the custom fields saved under type code 0, and customTypeN is
        // compared with 1, the same 1/0 encoding that readCustomPair writes.
        existing?.let { rec ->
            val custom = DatabaseHelper(ctx).getCustomFields(0, categoryId)
            rec.footer?.takeIf { it.isNotEmpty() }?.let { result.add(FieldModal(result.size, FieldType.Input, custom.customKey1, fieldHints[10], null, it, 1, custom.customType1 == 1, true, null, null)) }
            rec.note?.takeIf { it.isNotEmpty() }?.let { result.add(FieldModal(result.size + 1, FieldType.Input, custom.customKey2, fieldHints[11], null, it, 1, custom.customType2 == 1, true, null, null)) }
            rec.tag?.takeIf { it.isNotEmpty() }?.let { result.add(FieldModal(result.size + 2, FieldType.Input, custom.customKey3, fieldHints[12], null, it, 1, custom.customType3 == 1, true, null, null)) }
            rec.link?.takeIf { it.isNotEmpty() }?.let { result.add(FieldModal(result.size + 3, FieldType.Input, custom.customKey4, fieldHints[13], null, it, 1, custom.customType4 == 1, true, null, null)) }
            rec.url?.takeIf { it.isNotEmpty() }?.let { result.add(FieldModal(result.size + 4, FieldType.Input, custom.customKey5, fieldHints[14], null, it, 1, custom.customType5 == 1, true, null, null)) }
        }
        return result
    }

    /**
     * Six fixed rows, with a Dropdown at 1 and a Description at 5. Then up to five custom rows
     * from the stored record, using type code 1 and hints 6 to 10.
     */
    private fun buildWebFields(ctx: Context, categoryId: Int): List<FieldModal> {
        val fieldLabels = ctx.resources.getStringArray(R.array.web_et_fields)
        val fieldHints = ctx.resources.getStringArray(R.array.web_et_hints)
        val result = ArrayList<FieldModal>()
        val db = DatabaseHelper(ctx)
        val existing = db.getWeb(categoryId)

        result.add(FieldModal(0, FieldType.Input, fieldLabels[0], fieldHints[0], null, existing?.webTitle ?: "", 8193, false, false, null, null))
        result.add(FieldModal(1, FieldType.Dropdown, fieldLabels[1], fieldHints[1], null, existing?.desc ?: "", -1, false, false, null, null))
        result.add(FieldModal(2, FieldType.Input, fieldLabels[2], fieldHints[2], null, existing?.webUserName ?: "", 177, false, false, null, null))
        result.add(FieldModal(3, FieldType.Input, fieldLabels[3], fieldHints[3], null, existing?.license ?: "", 129, true, false, null, null))
        result.add(FieldModal(4, FieldType.Input, fieldLabels[4], fieldHints[4], null, existing?.url ?: "", 177, false, false, null, null))
        result.add(FieldModal(5, FieldType.Description, fieldLabels[5], fieldHints[5], null, existing?.iconName ?: "", 147457, false, false, null, null))

        existing?.let { rec ->
            val custom = DatabaseHelper(ctx).getCustomFields(1, categoryId)
            rec.customField1?.takeIf { it.isNotEmpty() }?.let { result.add(FieldModal(result.size, FieldType.Input, custom.customKey1, fieldHints[6], null, it, 1, custom.customType1 == 1, true, null, null)) }
            rec.customField2?.takeIf { it.isNotEmpty() }?.let { result.add(FieldModal(result.size + 1, FieldType.Input, custom.customKey2, fieldHints[7], null, it, 1, custom.customType2 == 1, true, null, null)) }
            rec.customField3?.takeIf { it.isNotEmpty() }?.let { result.add(FieldModal(result.size + 2, FieldType.Input, custom.customKey3, fieldHints[8], null, it, 1, custom.customType3 == 1, true, null, null)) }
            rec.customField4?.takeIf { it.isNotEmpty() }?.let { result.add(FieldModal(result.size + 3, FieldType.Input, custom.customKey4, fieldHints[9], null, it, 1, custom.customType4 == 1, true, null, null)) }
            rec.customField5?.takeIf { it.isNotEmpty() }?.let { result.add(FieldModal(result.size + 4, FieldType.Input, custom.customKey5, fieldHints[10], null, it, 1, custom.customType5 == 1, true, null, null)) }
        }
        return result
    }

    /**
     * Reads no stored document, so an image form always starts from blank rows, even when an
     * existing item is later updated by id.
     */
    private fun buildImageFields(ctx: Context): List<FieldModal> {
        val fieldLabels = ctx.resources.getStringArray(R.array.images_et_fields)
        val fieldHints = ctx.resources.getStringArray(R.array.images_et_hints)
        return ArrayList<FieldModal>().apply {
            add(FieldModal(0, FieldType.Input, fieldLabels[0], fieldHints[0], null, "", 8193, false, false, null, null))
            add(FieldModal(1, FieldType.Dropdown, fieldLabels[1], fieldHints[1], null, "", -1, false, false, null, null))
            add(FieldModal(2, FieldType.Description, fieldLabels[2], fieldHints[2], null, "", 147457, false, false, null, null))
        }
    }

    /**
     * Five fixed rows, with the url shown as a Description row at position 4. Then custom rows
     * using type code 3 and hints 5 to 9.
     */
    private fun buildMiscFields(ctx: Context, categoryId: Int): List<FieldModal> {
        val fieldLabels = ctx.resources.getStringArray(R.array.misc_et_fields)
        val fieldHints = ctx.resources.getStringArray(R.array.misc_et_hints)
        val result = ArrayList<FieldModal>()
        val db = DatabaseHelper(ctx)
        val existing = db.getMisc(categoryId)

        result.add(FieldModal(0, FieldType.Input, fieldLabels[0], fieldHints[0], null, existing?.miscTitle ?: "", 8193, false, false, null, null))
        result.add(FieldModal(1, FieldType.Dropdown, fieldLabels[1], fieldHints[1], null, existing?.desc ?: "", -1, false, false, null, null))
        result.add(FieldModal(2, FieldType.Input, fieldLabels[2], fieldHints[2], null, existing?.miscUserName ?: "", 1, false, false, null, null))
        result.add(FieldModal(3, FieldType.Input, fieldLabels[3], fieldHints[3], null, existing?.license ?: "", 129, true, false, null, null))
        result.add(FieldModal(4, FieldType.Description, fieldLabels[4], fieldHints[4], null, existing?.url ?: "", 147457, false, false, null, null))

        existing?.let { rec ->
            val custom = DatabaseHelper(ctx).getCustomFields(3, categoryId)
            rec.customField1?.takeIf { it.isNotEmpty() }?.let { result.add(FieldModal(result.size, FieldType.Input, custom.customKey1, fieldHints[5], null, it, 1, custom.customType1 == 1, true, null, null)) }
            rec.customField2?.takeIf { it.isNotEmpty() }?.let { result.add(FieldModal(result.size + 1, FieldType.Input, custom.customKey2, fieldHints[6], null, it, 1, custom.customType2 == 1, true, null, null)) }
            rec.customField3?.takeIf { it.isNotEmpty() }?.let { result.add(FieldModal(result.size + 2, FieldType.Input, custom.customKey3, fieldHints[7], null, it, 1, custom.customType3 == 1, true, null, null)) }
            rec.customField4?.takeIf { it.isNotEmpty() }?.let { result.add(FieldModal(result.size + 3, FieldType.Input, custom.customKey4, fieldHints[8], null, it, 1, custom.customType4 == 1, true, null, null)) }
            rec.customField5?.takeIf { it.isNotEmpty() }?.let { result.add(FieldModal(result.size + 4, FieldType.Input, custom.customKey5, fieldHints[9], null, it, 1, custom.customType5 == 1, true, null, null)) }
        }
        return result
    }

    /**
     * Writes the EditText, the copy icon and the row itself back into the FieldModal.
     * readFieldText, allInputsEmpty, disableFields and applyFieldVisibility all work through these
     * references. The index only chooses the row theme.
     */
    fun createInputRow(ctx: Context, item: FieldModal, index: Int): View {
        val view = LayoutInflater.from(ctx).inflate(R.layout.row_input_item, null)
        applyRowTheme(ctx, index, view)
        view.findViewById<TextView>(ViewIds.txtVwTitle).text = item.title
        view.findViewById<TextInputEditText>(ViewIds.etInput).hint = item.hint
        item.view = view.findViewById(ViewIds.etInput)
        item.copyView = view.findViewById(ViewIds.imgVwCopy)
        item.rootView = view

        if (item.fieldType == FieldType.Description) {
            view.findViewById<TextInputEditText>(ViewIds.etInput).minLines = 4
        }

        // Password rows get the show/hide end icon. Other rows keep the model's input type and
        // turn off the floating hint.
        if (item.isPwdType) {
            view.findViewById<TextInputLayout>(ViewIds.inputLayout).endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
            // Custom password fields are stored with a plain input type, so mask them here.
            if (item.isCustom) {
                view.findViewById<TextInputEditText>(ViewIds.etInput).inputType = 129
            } else {
                view.findViewById<TextInputEditText>(ViewIds.etInput).inputType = item.inputType
            }
        } else {
            view.findViewById<TextInputEditText>(ViewIds.etInput).inputType = item.inputType
            view.findViewById<TextInputLayout>(ViewIds.inputLayout).isHintEnabled = false
        }

        // A stored value is unsanitized before it is shown, which reverses readFieldText. An empty
        // value leaves the hint visible.
        if (item.value.isNotEmpty()) {
            view.findViewById<TextInputEditText>(ViewIds.etInput).setText(AppUtil.unsanitize(item.value))
        }

        // The copy action reads the field's text when clicked, so it copies any edits made since
        // loading, labelled with the row title.
        view.findViewById<ImageView>(ViewIds.imgVwCopy).setOnClickListener {
            NavigationUi.helper.copyToClipboard(ctx, item.title, view.findViewById<TextInputEditText>(ViewIds.etInput).text.toString())
        }

        return view
    }

    /**
     * Row 0 gets the fixed color -1 for its stroke and text, white_hl_color for its hint, and
     * extra bottom padding. Every other row uses hint_color for stroke and hint and text_color for
     * text. Example: index 3 gets hint_color for stroke and hint, and dimen_8 padding on the sides
     * only.
     */
    private fun applyRowTheme(ctx: Context, index: Int, view: View) {
        val defaultTint = ContextCompat.getColor(ctx, R.color.hint_color)
        val strokeTint = if (index == 0) -1 else defaultTint
        AppUtil.msgTintView(ctx, view.findViewById<TextInputLayout>(ViewIds.inputLayout), strokeTint)

        val hintTextTint = if (index == 0) ContextCompat.getColor(ctx, R.color.white_hl_color) else defaultTint
        view.findViewById<TextInputEditText>(ViewIds.etInput).setHintTextColor(hintTextTint)

        val textTint = if (index == 0) -1 else ContextCompat.getColor(ctx, R.color.text_color)
        view.findViewById<TextView>(ViewIds.txtVwTitle).setTextColor(textTint)
        view.findViewById<TextInputEditText>(ViewIds.etInput).setTextColor(textTint)

        val marginPx = (ctx.resources.getDimension(R.dimen.dimen_8)).toInt()
        if (index == 0) view.setPadding(marginPx, 0, marginPx, marginPx)
        else view.setPadding(marginPx, 0, marginPx, 0)
    }

    /**
     * Stores the spinner, not the row, as item.view; the save methods cast exactly this view to
     * Spinner at position 1.
     */
    fun createDropdownRow(ctx: Context, childFragmentManager: FragmentManager, item: FieldModal, type: CategoryType, listener: TitleListener): View {
        val view = LayoutInflater.from(ctx).inflate(R.layout.row_dropdown_item, null)
        view.findViewById<TextView>(ViewIds.txtVwTitle).text = item.title
        val marginPx = (ctx.resources.getDimension(R.dimen.dimen_8)).toInt()
        view.setPadding(marginPx, 0, marginPx, 0)
        item.view = view.findViewById(ViewIds.spinnerCategory)

        // The list already ends with the add-category entry, so a stored name is looked up in the
        // same list that the spinner shows.
        val categories = loadCategories(ctx, type)
        val items = categories.toTypedArray()

        val spinner = view.findViewById<Spinner>(ViewIds.spinnerCategory)
        setupCategorySpinner(spinner, ctx, childFragmentManager, items, listener)

        if (item.value.isNotEmpty()) {
            // Selects the stored category by its name in the list.
            spinner.setSelection(categories.indexOf(item.value))
        }

        AppUtil.msgTintView(ctx, view.findViewById<RelativeLayout>(ViewIds.layoutSpinner), ContextCompat.getColor(ctx, R.color.hint_color))
        return view
    }

    /**
     * Unlike input rows, item.view here is the whole toggle row; applyFieldVisibility looks up the
     * two option views inside it. initialSelection true highlights the first option.
     */
    fun createToggleRow(ctx: Context, item: FieldModal, txtOption1: String, txtOption2: String, activeColor: Int, initialSelection: Boolean, listener: IndexListener): View {
        val view = LayoutInflater.from(ctx).inflate(R.layout.row_toggle_item, null)
        val marginPx = (ctx.resources.getDimension(R.dimen.dimen_8)).toInt()
        view.setPadding(marginPx, 0, marginPx, 0)
        view.findViewById<TextView>(ViewIds.txtVwTitle).text = item.title
        view.findViewById<TextView>(ViewIds.txtVwOption1).text = txtOption1
        view.findViewById<TextView>(ViewIds.txtVwOption2).text = txtOption2

        // The outer border of the toggle takes the active color.
        AppUtil.applyBorder(ctx, view.findViewById<LinearLayout>(ViewIds.layoutToggle), activeColor, 16)

        val btn1 = view.findViewById<TextView>(ViewIds.txtVwOption1)
        val btn2 = view.findViewById<TextView>(ViewIds.txtVwOption2)
        highlightToggle(btn1, btn2, initialSelection, activeColor, ctx)

        btn1.setOnClickListener {
            highlightToggle(btn1, btn2, true, activeColor, ctx)
            // The listener gets 1 for the first option (debit) and 2 for the second (credit).
            listener.onIndexSelected(1)
        }
        btn2.setOnClickListener {
            highlightToggle(btn1, btn2, false, activeColor, ctx)
            listener.onIndexSelected(2)
        }

        item.view = view
        return view
    }

    /**
     * The selected option gets activeColor text and a border in -1, and the other option gets the
     * reverse. So exactly one option shows the active text color at a time.
     */
    private fun highlightToggle(btn1: TextView, btn2: TextView, isFirst: Boolean, activeColor: Int, ctx: Context) {
        if (isFirst) {
            btn1.setTextColor(activeColor); btn2.setTextColor(-1)
            AppUtil.applyBorder(ctx, btn1, -1, 16)
            AppUtil.applyBorder(ctx, btn2, activeColor, 16)
        } else {
            btn2.setTextColor(activeColor); btn1.setTextColor(-1)
            AppUtil.applyBorder(ctx, btn2, -1, 16)
            AppUtil.applyBorder(ctx, btn1, activeColor, 16)
        }
    }
    //endregion

    //region Spinner & Category Management
    fun loadCategories(ctx: Context, type: CategoryType): ArrayList<String> {
        // Type codes 0 to 3 match typeToIndex.
        val items = when (type) {
            CategoryType.Card -> DatabaseHelper(ctx).getCategoryNames(0)
            CategoryType.Website -> DatabaseHelper(ctx).getCategoryNames(1)
            CategoryType.Images -> DatabaseHelper(ctx).getCategoryNames(2)
            CategoryType.Misc -> DatabaseHelper(ctx).getCategoryNames(3)
        }
        // The add-category entry is appended last to the list from getCategoryNames; the position
        // check in setupCategorySpinner depends on that.
        items.add(ctx.getString(R.string.text_add_category))
        return items
    }

    fun setupCategorySpinner(spinner: Spinner, ctx: Context, childFragmentManager: FragmentManager, categoryArr: Array<String>, listener: TitleListener) {
        // categoryArr is also used for the position check below, so it must end with the
        // add-category entry.
        spinner.adapter = ArrayAdapter(ctx, R.layout.spinner_layout, categoryArr)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // The last entry is the "add category" option.
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Choosing the last position opens AddCategoryDialog with the given listener; the
                // spinner handles every other position on its own.
                if (position == categoryArr.size - 1) {
                    AddCategoryDialog(listener).show(childFragmentManager, "DisplayPromptDialog")
                }
            }
            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
    }
    //endregion

    fun setBottomPadding(ctx: Context, isViewMode: Boolean, parentLayout: View) {
        // View mode adds the dimen_48 bottom padding, and any other mode sets it to 0.
        val paddingPx = if (isViewMode) (ctx.resources.getDimension(R.dimen.dimen_48)).toInt() else 0
        parentLayout.setPadding(0, 0, 0, paddingPx)
    }

    fun setupToolbar(customToolBar: Toolbar, title: String) {
        customToolBar.setNavigationIcon(R.mipmap.ic_lib_back)
        customToolBar.title = title
    }

    /**
     * Disables and dims each stored view; the null-safe calls skip rows whose view was never set.
     * For a toggle row this acts on the row, not on its option views.
     */
    fun disableFields(fieldsList: List<FieldModal>) {
        for (f in fieldsList) {
            f.view?.setEnabled(false)
            f.view?.alpha = 0.6f
        }
    }

    /**
     * A row shows in view mode or when it holds a stored value, and the copy icon shows only when
     * not editing and never on row 0. Example: with isViewMode false, isEditing false and an empty
     * value, the row is gone and its view stays disabled at 0.6 alpha.
     */
    fun applyFieldVisibility(fieldsList: List<FieldModal>, isViewMode: Boolean, isEditing: Boolean) {
        for (idx in fieldsList.indices) {
            val field = fieldsList[idx]
            field.rootView?.visibility = if (isViewMode || field.value.isNotEmpty()) View.VISIBLE else View.GONE
            field.copyView?.visibility = if (!isEditing && idx != 0) View.VISIBLE else View.GONE
            field.view?.setEnabled(isEditing)
            field.view?.alpha = if (isEditing) 1.0f else 0.6f
            // Toggle rows store the whole row as their view, so the option views are enabled
            // separately. Disabling only the row would leave the options' click listeners active.
            if (field.fieldType == FieldType.Toggle) {
                field.view?.findViewById<TextView>(ViewIds.txtVwOption1)?.isEnabled = isEditing
                field.view?.findViewById<TextView>(ViewIds.txtVwOption2)?.isEnabled = isEditing
            }
        }
    }

    /**
     * Deletes the record for its type, then its custom labels under typeToIndex, the same code the
     * save methods use; for Images that code is 2. Then shows a toast with the title followed by
     * the deleted text.
     */
    fun deleteItem(ctx: Context, type: CategoryType, categoryId: Int, title: String) {
        val db = DatabaseHelper(ctx)
        when (type) {
            CategoryType.Card -> db.deleteCard(categoryId)
            CategoryType.Website -> db.deleteWeb(categoryId)
            CategoryType.Images -> db.deleteDocument(categoryId)
            CategoryType.Misc -> db.deleteMisc(categoryId)
        }
        db.deleteCustomFields(typeToIndex(type), categoryId)
        val msg = "$title ${ctx.getString(R.string.text_deleted)}"
        AppUtil.showToast(ctx, Toast(ctx), msg)
    }

    //region Dialog Builders
    fun buildDeleteRecordDialog(ctx: Context, title: String): AlertModal {
        // Example: the title "Bank" gives the delete description followed by " Bank?"; an empty
        // title adds only "?".
        val suffix = if (title.isNotEmpty()) " $title?" else "?"
        return AlertModal(
            ctx.getString(R.string.text_delete_record),
            "${ctx.getString(R.string.text_delete_desc)}$suffix",
            ctx.getString(R.string.text_delete),
            ctx.getString(R.string.text_cancel)
        )
    }

    fun buildDeleteCustomDialog(ctx: Context): AlertModal = AlertModal(
        ctx.getString(R.string.text_delete_custom),
        ctx.getString(R.string.text_delete_custom_desc),
        ctx.getString(R.string.text_delete),
        ctx.getString(R.string.text_cancel)
    )

    /**
     * Used only by submitForm in this class.
     */
    private fun buildDiscardDialog(ctx: Context): AlertModal = AlertModal(
        ctx.getString(R.string.dialog_backtitle),
        ctx.getString(R.string.dialog_backdesc),
        ctx.getString(R.string.text_discard),
        ctx.getString(R.string.text_cancel)
    )

    /**
     * Navigates away at once when isViewMode is false or every Input row is empty. Otherwise it
     * opens the discard dialog with the RangeListener and the values 1 and -1, and does not
     * navigate itself.
     */
    fun submitForm(ctx: Context, parentView: View, type: CategoryType, isViewMode: Boolean, fieldsList: List<FieldModal>, listener: RangeListener, isFromCategoryList: Boolean) {
        // Ask before leaving only when some input holds text.
        if (!isViewMode || allInputsEmpty(fieldsList)) {
            navigateAfterSave(parentView, type, isFromCategoryList)
        } else {
            AlertDialogHelper(ctx, buildDiscardDialog(ctx), listener, 1, -1).show()
        }
    }
    //endregion

    fun countCustomFields(list: List<FieldModal>): Int {
        // Counts rows whose isCustom flag is set, whether or not they hold text.
        var count = 0
        for (i in list.indices) {
            if (list[i].isCustom) count++
        }
        return count
    }

    /**
     * These codes key the custom fields, the category names and deleteItem's cleanup.
     */
    fun typeToIndex(type: CategoryType): Int = when (type) {
        CategoryType.Card -> 0
        CategoryType.Website -> 1
        CategoryType.Images -> 2
        CategoryType.Misc -> 3
    }

    fun typeTitle(type: CategoryType, ctx: Context): String = when (type) {
        CategoryType.Card -> ctx.getString(R.string.title_cards)
        CategoryType.Website -> ctx.getString(R.string.title_web)
        CategoryType.Images -> ctx.getString(R.string.title_images)
        CategoryType.Misc -> ctx.getString(R.string.title_misc)
    }

    fun typeThemeColor(type: CategoryType, ctx: Context): Int {
        val res = when (type) {
            CategoryType.Card -> R.color.cardThemeColor
            CategoryType.Website -> R.color.webThemeColor
            CategoryType.Images -> R.color.imagesThemeColor
            CategoryType.Misc -> R.color.miscThemeColor
        }
        return ContextCompat.getColor(ctx, res)
    }

    /**
     * Reverses the ItemType codes set in typeArguments; 101 and any unknown code map to Website.
     */
    fun typeFromCode(code: Int): CategoryType = when (code) {
        102 -> CategoryType.Card
        103 -> CategoryType.Images
        104 -> CategoryType.Misc
        else -> CategoryType.Website
    }

    // Navigation arguments: list position and item type code for the category.
    private fun typeArguments(type: CategoryType): Bundle {
        // Website falls into the else branch and gets Position 0 with the default ItemType 101,
        // while Card keeps Position 1 with 102. Example: Misc gives Position 3 and ItemType 104.
        // Position follows its own order and differs from typeToIndex for Card and Website.
        var posIndex = 1
        var typeIdx = 101
        when (type) {
            CategoryType.Card -> { typeIdx = 102 }
            CategoryType.Images -> { typeIdx = 103; posIndex = 2 }
            CategoryType.Misc -> { typeIdx = 104; posIndex = 3 }
            else -> { posIndex = 0 }
        }
        val bundle = Bundle()
        bundle.putInt("Position", posIndex)
        bundle.putInt("ItemType", typeIdx)
        return bundle
    }
}
