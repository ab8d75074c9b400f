package com.renrinix.passwordsecure.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider

import com.github.clans.fab.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.renrinix.passwordsecure.customviews.NonScrollableGridView
import com.renrinix.passwordsecure.interaction.DashboardActivity
import com.renrinix.passwordsecure.interaction.R

import com.renrinix.passwordsecure.R.id as ViewIds
import app.backup.AppUtil
import app.backup.NavigationUi
import app.dashboard2.DocumentFormViewModel
import app.db.PasswordDatabaseHelper
import app.listeners.RangeListener
import app.listeners.SelectionListener
import app.listeners.TitleListener
import app.model2.BinaryPayload
import app.ui.ImageListAdapter
import app.ui3.AlertDialogHelper
import app.ui3.ImagePreviewDialog

import app.storage.CategoryType


import java.io.ByteArrayOutputStream
import java.io.File

/**
 * ImageFragment: Responsible for managing and displaying image documents.
 */
class ImageFragment : Fragment(), TitleListener, RangeListener, SelectionListener {

    /** Snackbar instance for showing messages to the user. */
    private var snackbar: Snackbar? = null

    /** Root view of the fragment, used for navigation and Snackbar display. */
    private lateinit var parentView: View

    /** Toolbar menu used in the fragment. */
    private lateinit var screenMenu: Menu

    /** Title text field. */
    private lateinit var titleEditText: EditText

    /** Description text field. */
    private lateinit var descEditText: EditText

    /** Category spinner read when saving the record. */
    private lateinit var spinnerCategory: Spinner

    /** Category spinner refreshed when a new category is added. */
    private lateinit var categorySpinner: Spinner

    /** URI for captured image from the camera. */
    private var cameraImageUri: Uri? = null

    /** Flag indicating if the fragment was launched from a categorised list. */
    private var isCategorisedList: Boolean = false

    /** List of images (as [BinaryPayload]) in the fragment. */
    private var images: MutableList<BinaryPayload> = mutableListOf()

    /** Record ID; -1 if creating a new entry, otherwise the record being shown. */
    private var recordId: Int = -1

    /** Flag indicating if the fields are editable. */
    private var editable: Boolean = true

    /** ViewModel for handling document-related data and logic. */
    private lateinit var viewModel: DocumentFormViewModel

    /** Cache for view lookups. */
    val viewCache = mutableMapOf<Int, View>()

    private val cameraLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleCameraResult(result)
        }

    private val galleryLauncher =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri: Uri? ->
            handleGalleryResult(uri)
        }

    /** Default category type for image entries. */
    private var categoryType: CategoryType = CategoryType.Images

    /**
     * Binds views, applies theme, and sets initial states for input fields and visibility.
     */
    private fun bindViews() {
        val themeKeys = NavigationUi.helper.themeFor(requireContext(), categoryType)

        AppUtil.setRoundedBorder(
            requireContext(),
            getCachedView(ViewIds.layoutContainer) as LinearLayout,
            0,
            themeKeys.themeColor,
            1,
            8f
        )

        AppUtil.setCornerBorder(
            requireContext(),
            getCachedView(ViewIds.titleLayout),
            themeKeys.themeColor,
            themeKeys.themeColor,
            1,
            intArrayOf(8, 8, 0, 0)
        )


        // The list returned here replaces the images reference. The grid and the save both use
        // this list from now on.
        images = viewModel.setupDocumentFields(
            requireContext(),
            getCachedView(ViewIds.titleLayout)!!,
            getCachedView(ViewIds.descLayout)!!,
            recordId,
            editable
        )

        // This reads the same spinner as spinnerCategory in onViewCreated, since both are looked
        // up under spinnerLayout.
        categorySpinner = getCachedView(ViewIds.spinnerLayout)!!.findViewById(ViewIds.categorySpinner)
        viewModel.setupCategorySpinner(
            requireContext(),
            getCachedView(ViewIds.spinnerLayout)!!,
            recordId,
            childFragmentManager,
            this
        )

        categorySpinner.isEnabled = editable
        // Dimming to 0.6 marks the spinner as read-only. setFieldsEnabled uses the same value.
        categorySpinner.alpha = if (editable) 1f else 0.6f

        setupImageButtons()

        viewModel.updateFieldVisibility(
            getCachedView(ViewIds.titleLayout)!!,
            getCachedView(ViewIds.descLayout)!!,
            editable
        )

        val fab = getCachedView(ViewIds.fabSaveRecord) as FloatingActionButton
        fab.setColorNormal(themeKeys.themeColor)
        fab.setColorRipple(themeKeys.themeColorLight)
        fab.setColorPressed(themeKeys.themeColorDark)
        // This overrides the visibility set by setupImageButtons. For an existing record the FAB
        // stays hidden until menuEdit shows it.
        fab.visibility = if (recordId == -1) View.VISIBLE else View.GONE
        fab.setOnClickListener(::onSaveClick)
    }

    /**
     * Handles FAB save button clicks.
     */
    private fun onSaveClick(view: View) {
        // The screen switches to read-only only when saveDocument reports success. On failure, the
        // fields stay editable.
        if (viewModel.saveDocument(
                requireContext(), recordId, titleEditText, descEditText,
                spinnerCategory, images
            )
        ) {
            editable = false
            if (recordId == -1) recordId = PasswordDatabaseHelper(requireContext()).getLastId(2)
            viewModel.updateFieldVisibility(
                getCachedView(ViewIds.titleLayout)!!,
                getCachedView(ViewIds.descLayout)!!,
                editable
            )
            setupImageButtons()
            setFieldsEnabled(editable)
            // screenMenu is set in onCreateMenu. The menu must have been created before a save, or
            // this lateinit access throws.
            screenMenu.findItem(R.id.menuEdit).isVisible = true
            screenMenu.findItem(R.id.menuDelete).isVisible = true
            AppUtil.showToast(
                requireContext(),
                getString(R.string.text_record_saved)
            )
        }
    }

    /**
     * Shows a preview dialog for the selected image.
     */
    private fun showPreviewDialog(binaryPayload: BinaryPayload, imagePos: Int) {
        ImagePreviewDialog(
            requireContext(),
            binaryPayload,
            true,
            editable,
            imagePos,
            this@ImageFragment
        ).show(childFragmentManager, "DisplayPreviewDialog")
    }

    /**
     * Refreshes the image grid.
     */
    private fun refreshGrid() {
        val gridView = getCachedView(ViewIds.gridImages) as NonScrollableGridView
        // A new adapter is built on every refresh, so additions, removals and renames in images
        // all show up.
        val imageListAdapter = ImageListAdapter(requireContext(), images)
        gridView.setAdapter(imageListAdapter)
        gridView.setOnItemClickListener { parent, v, position, id ->
            onGridItemClick(parent, v, position, id)
        }
    }

    /**
     * Handles item clicks in the image grid.
     */
    private fun onGridItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Grid positions map one to one onto the images list, because the adapter is built from
        // that list.
        showPreviewDialog(images[position], position)
    }

    /**
     * Handles the image selection result from the gallery.
     * - Loads the selected image, compresses it, adds it to the list and shows its preview.
     */
    private fun handleGalleryResult(uri: Uri?) {
        if (uri != null) {
            val stream = requireContext().contentResolver.openInputStream(uri)
            val bitmapInByteArray: ByteArray? = stream?.use { it.readBytes() }
            if (bitmapInByteArray != null) {
                val bitmapImage = BitmapFactory.decodeByteArray(
                    bitmapInByteArray,
                    0,
                    bitmapInByteArray.size
                )
                val output = ByteArrayOutputStream()
                // Gallery images are always re-encoded as JPEG at quality 40, whatever their
                // source format. Any transparency is lost.
                bitmapImage.compress(Bitmap.CompressFormat.JPEG, 40, output)
                // The position equals the list index the item gets on the next line, as with
                // camera captures.
                val picture =
                    BinaryPayload(recordId, images.size, "", output.toByteArray())
                images.add(picture)
                showPreviewDialog(picture, images.size - 1)
                refreshGrid()
            }
        } else {
            Log.e("PhotoPicker", "No media selected")
        }
    }

    /**
     * Processes back navigation by handling unsaved changes and navigating accordingly.
     */
    private fun handleBackNavigation() {
        // The user leaves without a prompt when the screen is read-only or both fields are empty.
        // Otherwise the discard dialog is shown.
        if (!editable || viewModel.isFormEmpty(titleEditText, descEditText)) {
            viewModel.navigateAfterSave(parentView, isCategorisedList)
        } else {
            // The 1 passed here comes back as dialogId in onRangeSet, where it selects the
            // discard branch.
            AlertDialogHelper(requireContext(),
                viewModel.buildDiscardDialog(requireContext()), this, 1, -1).show()
        }
    }
    /**
     * Launches the device camera to capture a new image.
     */
    private fun launchCamera() {
        // The camera app writes into a file of the app's own cache folder, shared with it through
        // the FileProvider, so the picture never lands in shared media storage. Its URI is kept so
        // handleCameraResult can read the captured file back.
        val captureFile = File(File(requireContext().cacheDir, "camera").apply { mkdirs() }, "capture.jpg")
        cameraImageUri = FileProvider.getUriForFile(
            requireContext(), "com.example.passwordsecure.interaction.fileprovider", captureFile
        )
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
        }
        cameraLauncher.launch(cameraIntent)
    }

    /**
     * Handles the result from the camera launcher.
     * - Retrieves the captured image from the URI, rotates and compresses it, adds it to the list
     *   and shows its preview.
     */
    private fun handleCameraResult(result: ActivityResult) {
        // The URI is only set by launchCamera. If it is null (no capture was started), the result
        // is ignored.
        val imageUri = cameraImageUri ?: return

        // Only a result code equal to RESULT_OK is processed; any other result adds nothing to the
        // list.
        if (result.resultCode == Activity.RESULT_OK) {
            val contentResolver = requireContext().contentResolver
            val inputStream = contentResolver.openInputStream(imageUri)
            val imgInByteArray: ByteArray? = inputStream?.use { it.readBytes() }
            if (imgInByteArray != null) {
                val bitmapImg = BitmapFactory.decodeByteArray(
                    imgInByteArray,
                    0,
                    imgInByteArray.size
                )
                // Every captured image is rotated by a fixed 90 degrees, whatever its stored
                // orientation. Width and height swap, so 4000x3000 becomes 3000x4000.
                val matrix = Matrix().apply {
                    setRotate(90f)
                }
                val rotatedImg = Bitmap.createBitmap(
                    bitmapImg, 0, 0,
                    bitmapImg.width, bitmapImg.height, matrix, true
                )
                val output = ByteArrayOutputStream()
                // The image is re-encoded as JPEG at quality 40 on a 0–100 scale, so the stored
                // bytes are much smaller than the capture.
                rotatedImg.compress(Bitmap.CompressFormat.JPEG, 40, output)
                // The position is images.size before the add, so it equals the new item's list
                // index. For example, with 3 images the new one gets 3. The name stays empty until
                // onValueSelected renames it.
                val picture =
                    BinaryPayload(recordId, images.size, "", output.toByteArray())
                images.add(picture)
                // After the add, images.size - 1 is the new item's index. This is the index the
                // preview dialog reports back through onPositionSelected.
                showPreviewDialog(picture, images.size - 1)
                refreshGrid()
            }
        }
    }

    /**
     * Verifies if a title is entered before launching an image acquisition flow.
     *
     * @param isCamera true to trigger camera capture, false to open gallery picker
     */
    private fun launchImageSource(isCamera: Boolean) {
        // A title is required before an image can be added. A title of only whitespace counts as
        // empty.
        if (titleEditText.text.toString().trim().isNotEmpty()) {
            if (isCamera) {
                launchCamera()
            } else {
                galleryLauncher.launch(
                    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                )
            }
        } else {
            AppUtil.highlightInputLayout(
                requireContext(),
                getCachedView(ViewIds.titleLayout)!!.findViewById<TextInputLayout>(ViewIds.inputLayout),
                ContextCompat.getColor(requireContext(), R.color.color_incorrect)
            )
            AppUtil.showSnackbar(
                parentView,
                getString(R.string.err_title_empty),
                requireContext()
            )
        }
    }

    /**
     * Sets the toolbar navigation click and the system back-press callback.
     */
    private fun setupToolbar(toolbar: Toolbar) {

        // Both the toolbar navigation and the system back press go through handleBackNavigation,
        // so the discard prompt applies to either.
        toolbar.setNavigationOnClickListener {
            handleBackNavigation()
        }

        (activity as DashboardActivity)
            .onBackPressedDispatcher
            .addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    handleBackNavigation()
                }
            })
    }

    private fun onCameraClick(view: View) {
        launchImageSource(true)
    }

    private fun onGalleryClick(view: View) {
        launchImageSource(false)
    }

    /**
     * Enables or disables all input fields (title, description, and category spinner).
     */
    private fun setFieldsEnabled(enabled: Boolean) {
        titleEditText.isEnabled = enabled
        descEditText.isEnabled = enabled
        spinnerCategory.isEnabled = enabled
        titleEditText.alpha = if (enabled) 1f else 0.6f
        descEditText.alpha = if (enabled) 1f else 0.6f
        spinnerCategory.alpha = if (enabled) 1f else 0.6f
    }

    /**
     * Sets the toolbar as the action bar and adds the edit/delete menu.
     */
    private fun setupActionBar() {
        // If the cast or menu setup throws, the error is only printed, and screenMenu is never
        // set.
        try {
            (activity as AppCompatActivity)
                .setSupportActionBar(getCachedView(ViewIds.toolbar) as Toolbar?)

            // The provider is tied to viewLifecycleOwner at RESUMED. The menu is added while the
            // view is resumed and removed when it is not.
            requireActivity().addMenuProvider(object : MenuProvider {
                override fun onCreateMenu(
                    menu: Menu,
                    menuInflater: MenuInflater
                ) {
                    screenMenu = menu
                    menuInflater.inflate(R.menu.menu_edit_delete_add, menu)
                    // Edit and delete are offered only for a stored record, since -1 marks a new
                    // entry.
                    menu.findItem(R.id.menuEdit)
                        .setVisible(recordId != -1)
                    menu.findItem(R.id.menuDelete)
                        .setVisible(recordId != -1)
                    menu.findItem(R.id.menuAdd).isVisible = false
                }

                override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                    when (menuItem.itemId) {
                        android.R.id.home -> {
                            handleBackNavigation()
                        }
                        R.id.menuDelete -> {
                            // The 0 passed here comes back as dialogId in onRangeSet, where it
                            // selects the delete branch.
                            AlertDialogHelper(requireContext(),
                                viewModel.buildDeleteDialog(requireContext(), titleEditText.text.toString()),
                                this@ImageFragment, 0, -1).show()
                        }

                        R.id.menuEdit -> {
                            // The edit item hides itself, and the image actions and save button
                            // reappear until the next successful save.
                            menuItem.isVisible = false
                            (getCachedView(ViewIds.layoutImageActions)
                                    as LinearLayout).visibility = View.VISIBLE
                            (getCachedView(ViewIds.fabSaveRecord)
                                    as FloatingActionButton).visibility = View.VISIBLE
                            editable = true
                            viewModel.updateFieldVisibility(
                                getCachedView(ViewIds.titleLayout)!!,
                                getCachedView(ViewIds.descLayout)!!,
                                editable
                            )
                            setFieldsEnabled(editable)
                        }
                    }
                    // Returning true marks every item as handled, including ones not matched
                    // above.
                    return true
                }
            }, viewLifecycleOwner, Lifecycle.State.RESUMED)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets up visibility and click handlers for image action buttons.
     */
    private fun setupImageButtons() {
        (getCachedView(ViewIds.layoutImageActions) as LinearLayout).visibility =
            if (editable) View.VISIBLE else View.GONE
        (getCachedView(ViewIds.fabSaveRecord) as FloatingActionButton).visibility =
            if (editable) View.VISIBLE else View.GONE

        refreshGrid()

        (getCachedView(ViewIds.layoutCamera) as LinearLayout)
            .setOnClickListener(::onCameraClick)

        (getCachedView(ViewIds.layoutGallery) as LinearLayout)
            .setOnClickListener(::onGalleryClick)
    }

    /** Retrieves a cached view or finds and caches it if not present. */
    fun getCachedView(id: Int): View? {
        // A view is cached only when it is found. A null result is not stored, so the next call
        // searches again.
        return viewCache[id] ?: view?.findViewById<View>(id)?.also {
            viewCache[id] = it
        }
    }

    /**
     * Clears the view cache.
     * Useful when the view hierarchy is re-inflated or destroyed.
     */
    fun clearViewCache() {
        // Cached views belong to one view hierarchy. Keeping them after it is gone would return
        // views that are no longer shown.
        viewCache.clear()
    }

    /**
     * Dismisses the Snackbar if one is shown.
     */
    override fun onStop() {
        super.onStop()
        snackbar?.dismiss()
    }

    // ----------- ONVIEWCREATED ----------

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.parentView = view

        viewModel.setupToolbar(
            getCachedView(ViewIds.toolbar) as Toolbar,
            getString(R.string.title_images)
        )

        // Title and description use the same field id, so each lookup is scoped to its own
        // container layout.
        titleEditText = getCachedView(ViewIds.titleLayout)!!.findViewById<TextInputEditText>(ViewIds.editText)
        descEditText = getCachedView(ViewIds.descLayout)!!.findViewById<TextInputEditText>(ViewIds.editText)
        spinnerCategory = getCachedView(ViewIds.spinnerLayout)!!.findViewById(ViewIds.categorySpinner)

        // The toolbar listeners are set before bindViews, so back navigation works even if binding
        // fails partway.
        setupToolbar(getCachedView(ViewIds.toolbar) as Toolbar)
        setupActionBar()
        bindViews()
    }

    /**
     * Clears the view cache.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        this.clearViewCache()
    }

    /**
     * Initialises the ViewModel and reads the record details from the arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ViewModel is created only when arguments exist. Without them, the later lateinit
        // accesses throw.
        arguments?.let { bundle ->
            viewModel = ViewModelProvider(this).get(DocumentFormViewModel::class.java)

            // getInt returns 0 when the key is missing. Only -1 marks a new entry.
            recordId = bundle.getInt("RecordId")
            isCategorisedList = bundle.getBoolean("IsCategorisedList")
            // A stored record opens read-only, and the edit menu item switches it back.
            if (recordId != -1) {
                editable = false
            }
        }
    }

    /**
     * Inflates the layout for the fragment's view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_image, container, false)
    }

    // ----------- INTERFACE CALLBACKS ----------

    /**
     * No action needed here.
     */
    override fun onRangeStepped(dialogId: Int, startVal: Int, endVal: Int) {
        // Not Implemented
    }

    /**
     * Handles the confirmation dialog result: deletes the record or discards unsaved changes.
     */
    override fun onRangeSet(dialogId: Int, index: Int) {
        // 0 is the delete dialog and 1 is the discard dialog. In both, index 0 is the confirming
        // choice and any other index does nothing.
        when (dialogId) {
            0 -> {
                if (index == 0) {
                    // The title is still read from the field after the row is deleted, so the
                    // toast can name the removed record.
                    PasswordDatabaseHelper(requireContext()).deleteDocument(recordId)
                    AppUtil.showCustomToast(
                        requireContext(), Toast(requireContext()),
                        "${titleEditText.text.toString().trim()} ${getString(R.string.text_deleted)}"
                    )
                    viewModel.navigateAfterSave(parentView, isCategorisedList)
                }
            }

            1 -> {
                if (index == 0) {
                    viewModel.navigateAfterSave(parentView, isCategorisedList)
                }
            }
        }
    }

    /**
     * Saves a newly entered category and selects it in the category spinner.
     */
    override fun onTitleEntered(title: String?) {
        // A null or empty title is ignored, and no category is saved.
        val value = title ?: return
        if (value.isNotEmpty()) {
            PasswordDatabaseHelper(requireContext())
                .saveCategory(viewModel.categoryToIndex(categoryType), value)

            val allCategories = viewModel.getCategories(requireContext(), categoryType)!!

            viewModel.bindCategorySpinner(
                categorySpinner,
                requireContext(),
                childFragmentManager,
                allCategories.toTypedArray(),
                this
            )

            // indexOf returns -1 if the saved value is not in the reloaded list.
            val newCategoryPosition = allCategories.indexOf(value)
            categorySpinner.setSelection(newCategoryPosition)
        }
    }

    /**
     * Resets the category spinner selection.
     */
    override fun onCancelled() {
        // Cancelling falls back to the first category entry.
        categorySpinner.setSelection(0)
    }

    /**
     * Handles preview dialog actions for the image at the given index.
     */
    override fun onPositionSelected(selectionKind: Int, selectedIndex: Int) {
        // Kind 0 removes, 2 shares and 3 saves to downloads. Any other kind is ignored.
        when (selectionKind) {
            0 -> {
                // Removing shifts every later image down one index. The positions stored in the
                // payloads are not renumbered here.
                images.removeAt(selectedIndex)
                refreshGrid()
            }

            2 -> {
                // An image with no data is skipped and nothing is shared.
                val bytes =
                    images[selectedIndex].data ?: return
                val bitmap = BitmapFactory.decodeByteArray(
                    bytes,
                    0,
                    bytes.size
                )
                AppUtil.shareImage(
                    requireContext(),
                    bitmap
                )
            }

            3 -> {
                val name = titleEditText.text.toString().trim()
                val imageInBytes: ByteArray? = images[selectedIndex].data
                if (imageInBytes != null) {
                    val imageToSave = BitmapFactory.decodeByteArray(
                        imageInBytes,
                        0,
                        imageInBytes.size
                    )
                    // The returned Snackbar is kept so it can be dismissed later.
                    snackbar = viewModel.saveBitmapToDownloads(
                        name, selectedIndex, requireContext(),
                        parentView, imageToSave
                    )
                }
            }
        }
    }

    /**
     * Renames the image at the given index and refreshes the grid.
     *
     * @param valueIndex The index of the image in the list.
     * @param newValue   The new name to assign.
     */
    override fun onValueSelected(valueIndex: Int, newValue: String) {
        // The name is passed through AppUtil.formatName before being stored. The grid is rebuilt
        // so the new name shows.
        images[valueIndex].name = AppUtil.formatName(newValue)
        refreshGrid()
    }
}
