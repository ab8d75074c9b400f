/*
 * Shows one record of a given category as a form of field rows, used both to create a new record
 * and to view or edit a stored one. onCreate reads the fragment arguments, and recordId -1 marks a
 * new record. onViewCreated then wires the toolbar, the back handling and the menu before building
 * the rows from ItemFormHelper. The rows are kept in fieldsList, whose order matches the rows in
 * the layout and the positions captured by click listeners. Saving, the menu actions and the
 * dialog callbacks all read and change fieldsList, isEditable and recordId.
 */
package com.renrinix.passwordsecure.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider

import com.github.clans.fab.FloatingActionButton

import app.backup.AppUtil
import app.backup.NavigationUi
import app.dashboard2.ItemFormHelper
import app.db.PasswordDatabaseHelper
import app.listeners.CustomFieldListener
import app.listeners.IndexListener
import app.listeners.RangeListener
import app.listeners.TitleListener
import app.model2.FieldModal
import app.ui3.AddCustomFieldDialog
import app.ui3.AlertDialogHelper
import com.renrinix.passwordsecure.interaction.R

import com.renrinix.passwordsecure.R.id as ViewIds
import app.storage.CategoryType
import app.storage.FieldType


/**
 * Implements the four listener interfaces so that rows and dialogs made through ItemFormHelper,
 * AddCustomFieldDialog and AlertDialogHelper can report back into this fragment.
 */
class ItemFragment : Fragment(),
        CustomFieldListener,
        TitleListener,
        IndexListener,
        RangeListener {

    /**
     * Scoped to this fragment through ViewModelProvider(this) in onCreate.
     */
    private lateinit var viewModel: ItemFormHelper
    /**
     * Assigned only in onCreateMenu, but read by the save click and by the Edit action, so those
     * paths depend on the menu having been created.
     */
    private lateinit var screenMenu: Menu

    private var recordType: CategoryType = CategoryType.Website
    /**
     * -1 means the record is not stored yet. After the first successful save it holds the stored
     * id, which Delete and later saves use.
     */
    private var recordId = -1
    /**
     * Starts false for stored records, so they open read-only until Edit is chosen.
     */
    private var isEditable = true
    /**
     * Only consulted for cards. It is read from the stored cardType, updated by the debit/credit
     * toggle and passed to saveItem.
     */
    private var isCredit = true
    /**
     * Only passed on to submitForm and navigateAfterSave.
     */
    private var isCategorised = false

    /**
     * Position 0 is treated as the title field: it is decoded for the delete prompt and given the
     * first-row style.
     */
    private var fieldsList: MutableList<FieldModal> = mutableListOf()
    /**
     * Assigned only when a Dropdown row is built, and used again when a category is added or a
     * prompt is cancelled.
     */
    private lateinit var categorySpinner: Spinner
    /**
     * Kept so that dialog callbacks, which have no view argument, can still navigate.
     */
    private lateinit var parentView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[ItemFormHelper::class.java]
        // If there are no arguments, the defaults of a new Website record stay. Bundle.getInt
        // returns 0 for a missing key, so a new record needs RecordId passed explicitly as -1.
        arguments?.let { arguments ->
            val itemType = arguments.getInt("ItemType")
            recordType = viewModel.typeFromCode(itemType)
            recordId = arguments.getInt("RecordId")
            isCategorised = arguments.getBoolean("IsCategorisedList")
            if (recordId != -1) isEditable = false
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_item, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * parentView is stored first because the back handler and the dialog callbacks registered
     * below pass it on.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        parentView = view
        val toolbar = requireView().findViewById<Toolbar>(ViewIds.toolbar)
        viewModel.setupToolbar(toolbar, viewModel.typeTitle(recordType, requireContext()))
        setupToolbar()
        setupMenu()
        setupForm()
    }

    private fun setupForm() {
        val theme = NavigationUi.helper.themeFor(requireContext(), recordType)
        val headerLayout = requireView().findViewById<LinearLayout>(ViewIds.headerLayout)
        AppUtil.applyLayoutStyle(
                requireContext(),
                headerLayout,
                0,
                theme.themeColor,
                1,
                8f
        )

        // Must run before the rows are built: the toggle row receives !isCredit as its initial
        // state, so a stored card with cardType 1 opens on the credit option.
        if (recordId != -1 && recordType == CategoryType.Card) {
            val card = PasswordDatabaseHelper(requireContext()).getCard(recordId)
            isCredit = (card.cardType == 1)
        }

        // Copied into a mutable list so that custom fields can later be appended and removed in
        // place.
        fieldsList = viewModel.buildFields(recordType, requireContext(), recordId).toMutableList()
        rebuildFields()

        val fabSaveRecord = requireView().findViewById<FloatingActionButton>(ViewIds.fabSaveRecord)
        fabSaveRecord.colorNormal = theme.themeColor
        fabSaveRecord.colorRipple = theme.themeColorLight
        fabSaveRecord.colorPressed = theme.themeColorDark
        // Stored records hide the save button until Edit is chosen.
        fabSaveRecord.visibility = if (recordId != -1) View.GONE else View.VISIBLE
        fabSaveRecord.setOnClickListener {
            // Only a true result from saveItem switches the screen to read-only. On false the form
            // stays editable with its values.
            if (viewModel.saveItem(
                            context = requireContext(),
                            recordId = recordId,
                            recordType = recordType,
                            fieldsList = fieldsList,
                            isCredit = isCredit
                    )
            ) {
                isEditable = false
                // For a new record the id is taken as the last one stored for this category's
                // index. Example: a new Website record saved moves recordId from -1 to that id, so
                // Edit and Delete now act on it.
                if (recordId == -1) recordId = PasswordDatabaseHelper(requireContext()).getLastId(viewModel.typeToIndex(recordType))
                viewModel.disableFields(fieldsList)
                // Mirrors the menu state of a stored record: Edit and Delete are shown and Add is
                // hidden.
                screenMenu.findItem(R.id.menuEdit).isVisible = true
                screenMenu.findItem(R.id.menuDelete).isVisible = true
                screenMenu.findItem(R.id.menuAdd).isVisible = false
                requireView().findViewById<FloatingActionButton>(ViewIds.fabSaveRecord).visibility = View.GONE
                AppUtil.showToast(requireContext(), getString(R.string.text_record_saved))
            }
        }
    }

    private fun setupToolbar() {
        val toolbar = requireView().findViewById<Toolbar>(ViewIds.toolbar)

        // The toolbar's navigation icon and the system back button both go through confirmExit.
        toolbar.setNavigationOnClickListener {
            confirmExit()
        }

        // Tied to viewLifecycleOwner, so the callback is dropped when this fragment's view is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner,
                object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                confirmExit()
            }
        }
        )
    }

    private fun setupMenu() {
        // The cast to AppCompatActivity throws if the host is another activity type. The exception
        // is only printed, and the screen goes on without this menu.
        try {
            val toolbar = requireView().findViewById<Toolbar>(ViewIds.toolbar)
            (activity as AppCompatActivity).setSupportActionBar(toolbar)
            // With viewLifecycleOwner and RESUMED, the menu is present only while the view is
            // resumed and is removed when it falls below that state.
            requireActivity().addMenuProvider(object : MenuProvider {
                override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                    screenMenu = menu
                    menuInflater.inflate(R.menu.menu_edit_delete_add, menu)
                    // Edit and Delete appear only for stored records, and Add only while the form
                    // is editable.
                    menu.findItem(R.id.menuEdit).isVisible = recordId != -1
                    menu.findItem(R.id.menuDelete).isVisible = (recordId != -1)
                    menu.findItem(R.id.menuAdd).isVisible = isEditable
                }

                override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                    when (menuItem.itemId) {
                        // The home item takes the same route as confirmExit.
                        android.R.id.home -> viewModel.submitForm(
                                requireContext(), parentView, recordType, isEditable, fieldsList, this@ItemFragment, isCategorised
                        )

                        R.id.menuAdd -> {
                            // Custom fields are capped at five, as counted by countCustomFields. At the
                            // cap, a toast is shown instead of the add dialog.
                            if (viewModel.countCustomFields(fieldsList) == 5) {
                                AppUtil.showCustomToast(requireContext(), Toast(requireContext()), getString(R.string.custom_fields_max))
                            } else {
                                AddCustomFieldDialog(this@ItemFragment)
                                        .show(childFragmentManager, "DisplayPromptDialog")
                            }
                        }

                        R.id.menuDelete -> {
                            // The first field's value is stored encoded and is decoded before it
                            // is shown in the prompt.
                            val title = AppUtil.decodeStr(fieldsList[0].value)
                            // Dialog 0 is the delete-record prompt. onRangeSet handles the
                            // answer.
                            AlertDialogHelper(
                                    requireContext(),
                                    viewModel.buildDeleteRecordDialog(requireContext(), title),
                                    this@ItemFragment,
                                    0,
                                    -1
                            ).show()
                        }

                        R.id.menuEdit -> {
                            // Edit switches a stored record to editable: the Edit item hides
                            // itself, Add and the save button appear, and the custom-field icons
                            // are bound again so they change from copy to delete.
                            menuItem.isVisible = false
                            screenMenu.findItem(R.id.menuAdd).isVisible = true
                            requireView().findViewById<FloatingActionButton>(ViewIds.fabSaveRecord).visibility = View.VISIBLE
                            isEditable = true
                            viewModel.applyFieldVisibility(fieldsList, true, true)
                            viewModel.setBottomPadding(requireContext(), isEditable, requireView().findViewById(ViewIds.fieldsLayout))
                            bindFieldActions()
                        }
                    }
                    // Returns true for every item, including ids that no branch handles.
                    return true
                }
            }, viewLifecycleOwner, Lifecycle.State.RESUMED)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    private fun confirmExit() {
        viewModel.submitForm(
                requireContext(), parentView, recordType, isEditable, fieldsList, this, isCategorised
        )
    }

    private fun rebuildFields() {
        val container = requireView().findViewById<LinearLayout>(ViewIds.fieldsLayout)
        // All rows are cleared first, so a rebuild never duplicates a row.
        container.removeAllViews()
        for (i in 0 until fieldsList.size) {
            addFieldRow(fieldsList[i], i)
        }

        viewModel.setBottomPadding(requireContext(), isEditable, requireView().findViewById(ViewIds.fieldsLayout))
        // recordId == -1 tells applyFieldVisibility whether the form is for a new record.
        viewModel.applyFieldVisibility(fieldsList, recordId == -1, isEditable)
        bindFieldActions()
        val theme = NavigationUi.helper.themeFor(requireContext(), recordType)
        // Styles the first row as the header of the list, so fieldsList must not be empty here;
        // fieldsList[0] throws on an empty list.
        AppUtil.applyRowStyle(
                requireContext(),
                fieldsList[0].rootView,
                theme.themeColor,
                theme.themeColor,
                1,
                intArrayOf(8, 8, 0, 0)
        )
    }

    private fun addFieldRow(field: FieldModal, position: Int) {
        // Rows are appended in list order. Types not named here get no row, but they still keep
        // their place in fieldsList.
        when (field.fieldType) {
            FieldType.Input, FieldType.Description -> {
                requireView().findViewById<LinearLayout>(ViewIds.fieldsLayout)
                        .addView(viewModel.createInputRow(requireContext(), field, position))
            }

            FieldType.Toggle -> {
                val row = viewModel.createToggleRow(
                        requireContext(),
                        field,
                        getString(R.string.text_debit),
                        getString(R.string.text_credit),
                        viewModel.typeThemeColor(recordType, requireContext()),
                        !isCredit,
                        this
                )
                requireView().findViewById<LinearLayout>(ViewIds.fieldsLayout).addView(row)
            }

            FieldType.Dropdown -> {
                val row = viewModel.createDropdownRow(
                        requireContext(),
                        childFragmentManager,
                        field,
                        type = recordType,
                        this
                )
                requireView().findViewById<LinearLayout>(ViewIds.fieldsLayout).addView(row)
                // If more than one Dropdown field exists, only the last one built is kept in
                // categorySpinner.
                categorySpinner = row.findViewById(ViewIds.spinnerCategory)
            }

            else -> {}
        }
    }

    private fun bindFieldActions() {
        // Each listener captures its list index i. Every removal therefore calls this again so
        // indices match the list.
        for (i in fieldsList.indices) {
            val field = fieldsList[i]
            if (!field.isCustom) continue

            // Fields with no copyView get no action icon.
            field.copyView?.let { actionView ->
                actionView.visibility = View.VISIBLE
                // The same icon slot serves two roles: delete while editing, copy while read-only.
                val iconResId = if (isEditable) R.mipmap.ic_lib_delete else R.mipmap.ic_lib_copy
                (actionView as ImageView).setImageResource(iconResId)
                actionView.setOnClickListener {
                    // In read-only mode the click copies the field's trimmed text, labelled with
                    // the field title, instead of prompting for deletion.
                    if (!isEditable) {
                        NavigationUi.helper.copyToClipboard(
                                requireContext(),
                                field.title,
                                (field.view as EditText).text.toString().trim()
                        )
                        return@setOnClickListener
                    }

                    // Dialog 4 at position i is the delete-custom-field prompt. The answer arrives
                    // in onRangeStepped with the same position.
                    AlertDialogHelper(
                            requireContext(),
                            viewModel.buildDeleteCustomDialog(requireContext()),
                            this,
                            4,
                            i
                    ).show()
                }
            }
        }
    }

    override fun onFieldAdded(index: Int, inputTitle: String) {
        // Taken before the add, so the model's own index is one less than its list position.
        // Example: with 6 fields, newIndex is 5 and the field lands at position 6.
        val newIndex = fieldsList.size - 1
        val customField = FieldModal(
                newIndex,
                FieldType.Input,
                inputTitle,
                getString(R.string.hint_custom_field),
                null,
                "",
                1,
                index == 1,
                true,
                null,
                null
        )
        fieldsList.add(customField)
        addFieldRow(customField, fieldsList.size - 1)
        val newField = fieldsList[fieldsList.size - 1]
        if (newField.fieldType == FieldType.Input) {
            newField.view?.requestFocus()
            (newField.copyView as ImageView).setImageResource(R.mipmap.ic_lib_delete)
            // This listener looks up the position with indexOf at click time, so it stays correct
            // even if earlier fields are removed. It remains in place until bindFieldActions next
            // rebinds the icons.
            newField.copyView?.setOnClickListener {
                AlertDialogHelper(
                        requireContext(),
                        viewModel.buildDeleteCustomDialog(requireContext()),
                        this,
                        4,
                        fieldsList.indexOf(customField)
                ).show()
            }
        }
    }

    override fun onIndexSelected(index: Int) {
        // Index 2 of the debit/credit toggle (its second option) means credit, matching cardType 1.
        isCredit = (index == 2)
    }

    /**
     * Empty or null titles are ignored. Otherwise the category is stored, the list is reloaded and
     * the spinner is rebuilt with the new title selected. The !! throws if loadCategories returns
     * null.
     */
    override fun onTitleEntered(title: String?) {
        if (title.isNullOrEmpty()) return
        val database = PasswordDatabaseHelper(requireContext())
        database.insertCategory(viewModel.typeToIndex(recordType), title)
        val categories = viewModel.loadCategories(requireContext(), recordType)!!
        viewModel.setupCategorySpinner(categorySpinner, requireContext(), childFragmentManager, categories.toTypedArray(), this)
        categorySpinner.setSelection(categories.indexOf(title))
    }

    /**
     * Only dialog ids 0 and 1 are handled here; any other id or button does nothing.
     */
    override fun onRangeSet(dialogId: Int, button: Int) {
        when (dialogId) {
            0 -> {
                // Button 0 is the confirming answer. The record is deleted using its decoded title,
                // then the screen navigates away.
                if (button == 0) {
                    val title = AppUtil.decodeStr(fieldsList[0].value)
                    viewModel.deleteItem(requireContext(), recordType, recordId, title)
                    viewModel.navigateAfterSave(parentView, recordType, isCategorised)
                }
            }

            1 -> {
                // Dialog 1 with button 0 leaves the screen without deleting anything.
                if (button == 0) {
                    viewModel.navigateAfterSave(parentView, recordType, isCategorised)
                }
            }
        }
    }

    // Removes the custom field at the given position once its deletion is confirmed
    override fun onRangeStepped(dialogId: Int, button: Int, position: Int) {
        // Only a confirmed custom-field deletion removes an entry. Only its row leaves the layout,
        // so values typed into the other fields stay, and the actions are bound again so the
        // remaining positions close the gap.
        if (dialogId == 4 && button == 0) {
            // removeAt returns the removed model, and its rootView is taken out of the layout.
            // Example: with custom fields at positions 5 and 6, deleting 5 shifts the other one to
            // 5, and the rebinding makes its prompt report 5.
            requireView().findViewById<LinearLayout>(ViewIds.fieldsLayout).removeView(fieldsList.removeAt(position).rootView)
            bindFieldActions()
        }
    }

    /**
     * Requires a Dropdown row to have been built, since categorySpinner is only assigned in
     * addFieldRow.
     */
    override fun onCancelled() {
        categorySpinner.setSelection(0) // Reset back to the first entry
    }

}
