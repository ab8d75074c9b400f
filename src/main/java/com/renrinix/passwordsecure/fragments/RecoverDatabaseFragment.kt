/*
 * Lets the user pick a backup zip and restore the app's data from it. On Android O and later a
 * click opens the system document picker; on older versions it opens the app's own file picker
 * once storage permissions are granted. Results come back through the ResultListener and
 * CustomFieldListener callbacks, which pass a BackupFileModal to handleRestoreResult. An output
 * code of zero disables both buttons and calls startRestore, which imports the tables and deletes
 * the restore folder on an IO coroutine, then updates the view on the main thread.
 */
package com.renrinix.passwordsecure.fragments

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.DocumentsContract
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.backup.AppUtil
import app.backup.BackupManager
import app.backup.NavigationUi
import app.backup.PermissionRequester
import app.dashboard2.UriResolverViewModel
import app.listeners.CustomFieldListener
import app.listeners.ResultListener
import app.model2.BackupFileModal
import app.storage.BackupStorage
import com.renrinix.passwordsecure.interaction.R
import com.renrinix.passwordsecure.R.id as ViewIds
import com.renrinix.passwordsecure.fileexplorer.FileChooser as FilePickerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class RecoverDatabaseFragment : Fragment(), ResultListener, CustomFieldListener {

    /**
     * Request codes tag which flow a callback belongs to; onItemSelected, onItemRemoved and
     * onIntentResult branch on these values.
     */
    private val storagePermissionRequestCode = 1
    private val fileChooserRequestCode = 2
    private val documentPickerRequestCode = 3

    private lateinit var viewModel: UriResolverViewModel
    private lateinit var responseUtil: PermissionRequester
    /**
     * Both requesters use this fragment as both listeners; picker launches go through
     * fragmentResponseUtil, while responseUtil does the permission check and request.
     */
    private lateinit var fragmentResponseUtil: PermissionRequester
    /**
     * Set on every intent result and reused by onFieldAdded, so a password entered later resolves
     * the last picked document.
     */
    private var selectedUri: Uri? = null
    /**
     * Records which button was clicked; it does not choose the picker, and only travels on to
     * importDataFromTables in startRestore.
     */
    private var useDocumentPicker = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_recover_database, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this)[UriResolverViewModel::class.java]
        NavigationUi.helper.setupToolbar(
            requireView().findViewById<Toolbar>(ViewIds.toolbar), view, requireActivity(),
            getString(R.string.menu_restore), R.id.dashboardFragment
        )
        // The requesters must exist before any click, since pickBackupFile and openDocumentPicker
        // read these lateinit fields.
        responseUtil = PermissionRequester(requireContext(), this, this)
        fragmentResponseUtil = PermissionRequester(requireContext(), this, this)
        requireView().findViewById<TextView>(ViewIds.pickDocumentButton).setOnClickListener { onPickDocumentClick(it) }
        requireView().findViewById<TextView>(ViewIds.pickFileButton).setOnClickListener { onPickFileClick(it) }
    }

    private fun requestRestore(useDocumentPicker: Boolean) {
        this.useDocumentPicker = useDocumentPicker
        // The SDK level alone picks the flow: on API 26 and later the document picker opens for
        // either button, and older versions use the permission-gated file picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            openDocumentPicker()
        } else {
            pickBackupFile()
        }
    }

    private fun onPickDocumentClick(view: View) {
        requestRestore(true)
    }

    private fun onPickFileClick(view: View) {
        requestRestore(false)
    }

    private fun pickBackupFile() {
        val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // The permission request is tagged storagePermissionRequestCode so a grant retries here, and
        // the picker fileChooserRequestCode so its result is matched to the file chooser branch.
        responseUtil.setRequestCode(storagePermissionRequestCode)
        if (responseUtil.hasPermissions(context, *permissions)) {
            fragmentResponseUtil.setRequestCode(fileChooserRequestCode)
            fragmentResponseUtil.getSinglePermissionLauncher()
                .launch(Intent(requireContext(), FilePickerActivity::class.java))
        } else {
            // Without both permissions this only asks for them; the picker is not opened in this
            // call.
            responseUtil.getMultiplePermissionsLauncher().launch(permissions)
        }
    }

    /**
     * Retries the file picker when the callback carries storagePermissionRequestCode; other values
     * are ignored.
     */
    override fun onItemSelected(requestCode: Int) {
        when (requestCode) {
            storagePermissionRequestCode -> {
                pickBackupFile()
            }
        }
    }

    /**
     * Resolves the last picked uri again, now with the entered password and true as the final
     * flag, and hands the result on with overwrite set.
     */
    override fun onFieldAdded(type: Int, pwd: String) {
        handleRestoreResult(
            viewModel.resolveFile(
                selectedUri,
                requireContext(),
                pwd,
                this,
                childFragmentManager,
                true
            ),true
        )
    }

    /**
     * A storage permission code shows a snackbar, the file chooser code shows a short toast, and
     * any other code is ignored.
     */
    override fun onItemRemoved(requestCode: Int) {
        if (requestCode == storagePermissionRequestCode) {
            AppUtil.showLongSnackbar(
                requireView().findViewById<FrameLayout>(ViewIds.rootLayout),
                getString(R.string.error_permission_import)
            )
        } else if(requestCode == fileChooserRequestCode) {
            Toast.makeText(requireContext(), getString(R.string.backup_msg6), Toast.LENGTH_SHORT)
                .show()
        }
    }

    override fun onIntentResult(requestCode: Int, data: Intent?) {
        var path: String? = null
        // Stored even when null; a null uri makes the file chooser branch skip the restore.
        selectedUri = data?.data
        val backupManager = BackupManager(requireContext())
        // The document flow resolves without a password and with the final flag false, then
        // restores with overwrite set.
        if (requestCode == documentPickerRequestCode) {
            handleRestoreResult(
                viewModel.resolveFile(
                    selectedUri,
                    requireContext(),
                    null,
                    this,
                    childFragmentManager,
                    false
                ),true
            )
        } else if(requestCode == fileChooserRequestCode) {
            // Stays -1 when the uri or either extra is missing, so handleRestoreResult then does
            // nothing, because only code 0 goes on.
            var result = -1
            selectedUri?.let {
                val fileName = data?.getStringExtra("GetFileName")
                path = data?.getStringExtra("GetPath")
                if (null != fileName && null != path) {
                    // The return value of restoreFromZip becomes the output code; only 0 leads on
                    // to the import.
                    result = backupManager.restoreFromZip("$path${File.separator}$fileName", null)
                }
                // Joins folder and name for the message; path Backup and name data.zip give
                // Backup/data.zip.
                path = "$path${File.separator}${fileName}"
            }
            // The path fills both fields, and overwrite is false, unlike the document flow.
            handleRestoreResult(BackupFileModal(path, path, result), false)
        }
    }

    private fun handleRestoreResult(response: BackupFileModal?, overwrite: Boolean) {
        Log.e("Restore", "response : $response - code : ${response?.outputCode}")
        // A null response shows the short failure toast; a non-null response with any code other
        // than 0 leaves the screen unchanged.
        if (response != null) {
            if (response.outputCode == 0) {
                // A non-empty source path is appended to the success text; otherwise a generic
                // message is used.
                if (!response.srcFilePath.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(ViewIds.restoreMessageText)
                        .text =
                        getString(R.string.backup_restore_msg) + response.srcFilePath
                } else {
                    requireView().findViewById<TextView>(ViewIds.restoreMessageText).text =
                        getString(R.string.backup_restore_msg2)
                }
                // Both buttons are disabled and dimmed to 0.4 alpha so no second pick starts
                // during the import; startRestore sets them back to 1.0 only on failure.
                requireView().findViewById<TextView>(ViewIds.pickDocumentButton).isEnabled = false
                requireView().findViewById<TextView>(ViewIds.pickDocumentButton).alpha = 0.4f
                requireView().findViewById<TextView>(ViewIds.pickFileButton).isEnabled = false
                requireView().findViewById<TextView>(ViewIds.pickFileButton).alpha = 0.4f
                startRestore(overwrite)
            }
        } else {
            Toast.makeText(
                requireContext(),
                getString(R.string.backup_msg6),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun startRestore(overwrite: Boolean) {
        // Written inside the IO coroutine and read after both awaits, so the main-thread block
        // sees the import result.
        var status = false
        requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
        val backupManager = BackupManager(requireContext())
        // Runs on the IO dispatcher in the view's lifecycle scope, so leaving the screen cancels it
        // and the Main block below never runs on a view that is gone.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // Each async is awaited at once, so the import finishes before the restore folder is
            // deleted.
            async {
                status = backupManager.importDataFromTables(useDocumentPicker, overwrite)
            }.await()
            async {
                // The restore folder is removed whether or not the import succeeded.
                val folder = File(BackupStorage.getRestorePath(requireContext()))
                backupManager.deleteRecursively(folder)
            }.await()
            withContext(Dispatchers.Main) {
                requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                // This toast shows after every attempt; on failure the backup_msg6 toast follows
                // it.
                Toast.makeText(
                    requireContext(),
                    getString(R.string.backup_msg8),
                    Toast.LENGTH_SHORT
                ).show()
                // Success shows the message and hides the options; failure brings the buttons back
                // so the user can pick again.
                if (status) {
                    //Handle UI visibility
                    requireView().findViewById<TextView>(ViewIds.restoreMessageText).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(ViewIds.restoreOptionsLayout).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<TextView>(ViewIds.pickDocumentButton).isEnabled =
                        true
                    requireView().findViewById<TextView>(ViewIds.pickDocumentButton).alpha = 1.0f
                    requireView().findViewById<TextView>(ViewIds.pickFileButton).isEnabled =
                        true
                    requireView().findViewById<TextView>(ViewIds.pickFileButton).alpha = 1.0f
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.backup_msg6),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    private fun openDocumentPicker() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // Only zip archives are offered, and the result comes back under
        // documentPickerRequestCode.
        intent.type = "application/zip"
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, documentPickerRequestCode)
        fragmentResponseUtil.setRequestCode(documentPickerRequestCode)
        fragmentResponseUtil.getSinglePermissionLauncher().launch(intent)
    }
}
