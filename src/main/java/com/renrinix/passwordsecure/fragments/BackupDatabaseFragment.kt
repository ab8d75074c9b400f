/*
 * Shows the state of the app's database backups and lets the user create, list and share them.
 * When the view is created it sets up the toolbar and its Share menu, then scans the backup
 * directory through loadBackupFiles, which picks the newest matching archive and fills the status
 * card. The two backup buttons run backupDatabase on an IO coroutine, with no password or with one
 * that arrives through onFieldAdded from the password dialog, and on success refresh the list and
 * show the new file. backupFileName and backupFilePath hold whichever backup Share currently
 * points to, and viewCache holds looked-up views until the view is destroyed.
 */
package com.renrinix.passwordsecure.fragments

import app.ui.BackupFilesListAdapter
import android.os.Bundle
import android.text.format.Formatter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.backup.AppUtil
import app.backup.BackupManager
import app.backup.NavigationUi
import com.renrinix.passwordsecure.interaction.R
import com.renrinix.passwordsecure.R.id as ViewIds
import comparators.FileComparators
import dashboard.DashboardViewModel
import app.ui3.BackupPasswordDialog
import app.model2.FileStamp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.listeners.CustomFieldListener
import app.listeners.RangeListener
import app.storage.BackupStorage
import java.io.File
import java.text.DateFormat
import java.util.Arrays
import java.util.Date

/**
 * Passes itself to the list adapter and the password dialog, and implements the listener
 * interfaces whose callbacks reload the list and start a protected backup.
 */
class BackupDatabaseFragment : Fragment(), RangeListener, CustomFieldListener {

    private lateinit var viewModel: DashboardViewModel
    /**
     * Maps view ids to views already found in the current layout; it is emptied in onDestroyView
     * so a recreated view never gets views from the old hierarchy.
     */
    val viewCache = mutableMapOf<Int, View?>()

    /**
     * Name and full path of the backup the Share menu sends; both stay empty until a backup is
     * found or created, and Share then shows a message instead of sharing.
     */
    private var backupFileName = ""
    private var backupFilePath = ""
    /**
     * Result of the last zipDatabase call, set to empty when it returned null, which the Main
     * block below treats as failure.
     */
    private var tempBackupPath = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_backup_database,
            container, false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView() // Call super first
        clearViewCache()
    }

    /**
     * Only id 6 reloads the list and the latest-backup status; any other id is ignored.
     */
    override fun onRangeSet(id: Int, value: Int) {
        when(id) {
            6 -> { loadBackupFiles(true) }
        }
    }

    override fun onRangeStepped(id: Int, start: Int, end: Int) {}

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize the View Model.
        viewModel = ViewModelProvider(this).get(DashboardViewModel::class.java)

        NavigationUi.helper
            .setupToolbar(
                (findCachedView(ViewIds.toolbar) as Toolbar),
                view, requireActivity(), getString(R.string.menu_backup),
                R.id.dashboardFragment
            )

        setupToolbarMenu(findCachedView(ViewIds.toolbar) as Toolbar)
        loadBackupFiles(true)

        (findCachedView(ViewIds.textViewBackupNow) as TextView).setOnClickListener {
            backupDatabase(null)
        }

        (findCachedView(ViewIds.textViewBackupWithPassword) as TextView).setOnClickListener {
            // The dialog reports the chosen password back through onFieldAdded, which starts
            // the protected backup.
            BackupPasswordDialog(this).show(childFragmentManager, "DisplayPromptDialog")
        }
    }

    /**
     * Looks the id up in viewCache first, then in the current view. Null results are not cached,
     * so an id missing from the layout, or any id before the view exists, is searched again on
     * each call.
     */
    fun findCachedView(id: Int): View? {
        var foundView = viewCache[id]
        if (foundView != null) return foundView

        foundView = view?.findViewById(id)
        if (foundView != null) viewCache[id] = foundView

        return foundView
    }

    /**
     * Shows the progress bar, writes the archive off the main thread, then updates the UI on Main.
     * The Backup Now button passes null here, and onFieldAdded passes the dialog's password.
     */
    private fun backupDatabase(password: String?) {

        (findCachedView(ViewIds.progressBar) as ProgressBar).visibility = View.VISIBLE
        // The coroutine is tied to the view's lifecycle, so leaving the screen cancels it and the
        // Main block below never runs on a view that is gone.
        viewLifecycleOwner.lifecycleScope.launch( Dispatchers.IO ) {
            tempBackupPath =
                BackupManager(requireContext())
                    .zipDatabase(BackupStorage.getBackupDirectory(requireContext()), password) ?: ""

            // The status text is set and the date hidden before the outcome is checked, so a
            // failed backup also shows this text.
            withContext(Dispatchers.Main) {
                (findCachedView(ViewIds.textViewBackupStatus) as TextView).text = getString(R.string.backup_msg4)

                (findCachedView(ViewIds.textViewBackupFileName) as TextView).visibility = View.VISIBLE
                (findCachedView(ViewIds.textViewBackupDate) as TextView).visibility = View.GONE

                // Both paths hide the progress bar; a failure shows a toast.
                if (tempBackupPath.isEmpty()) {
                    (findCachedView(ViewIds.progressBar) as ProgressBar).visibility = View.GONE
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.backup_msg5),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    (findCachedView(ViewIds.progressBar) as ProgressBar).visibility = View.GONE
                    // Refreshes the list without loadLatest, so the status text just set is not
                    // replaced by the latest-backup summary.
                    loadBackupFiles(false)

                    // backupFilePath and backupFileName are set only when a FileStamp can be read,
                    // so Share keeps pointing at the previous backup otherwise.
                    AppUtil.getFileInfo(tempBackupPath)?.apply {
                        // Date and size come from the FileStamp of the new archive; both backup
                        // buttons are then hidden for as long as this view lives.
                        showBackupInfo(time, size)
                        backupFilePath = tempBackupPath
                        backupFileName = path
                        (findCachedView(ViewIds.textViewBackupFileName) as TextView).text = path
                        (findCachedView(ViewIds.textViewBackupNow) as TextView).visibility = View.GONE
                        (findCachedView(ViewIds.textViewBackupWithPassword) as TextView).visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * A null password starts nothing; any non-null value, even an empty one, starts a backup.
     */
    override fun onFieldAdded(id: Int, password: String?) {
        if (password != null) backupDatabase(password)
    }

    /**
     * Scans the backup directory and collects a FileStamp for each plain file whose name contains
     * "PwdSecuredb" and either ".7z" or ".zip". With loadLatest the newest of them also becomes
     * the one shown and shared; without it only the list and its card change.
     */
    private fun loadBackupFiles(loadLatest: Boolean) {
        // Get latest PwdSecuredb backup file
        val list = ArrayList<Any>()
        var latest: File? = null
        var latestTime: Long = 0
        val dir = BackupStorage.getBackupDirectory(requireContext())
        val folder = File(dir)
        val listOfFiles: Array<File>? = folder.listFiles()

        // A missing, unreadable or empty directory shows the no-backup state even when loadLatest
        // is false, since listFiles returns null when the path cannot be listed.
        if (listOfFiles == null || listOfFiles.isEmpty()) {
            showNoBackupState()
        } else {
            Arrays.sort(listOfFiles, FileComparators.ascFileComparator)
            for (f in listOfFiles) {
                if (!f.isDirectory) {
                    if (f.name.contains("PwdSecuredb")) {
                        if (f.name.contains(".7z") || f.name.contains(".zip")) {
                            val time = f.lastModified()
                            // The strict comparison keeps the first file in sorted order when
                            // times are equal, and because latestTime starts at 0 a file whose
                            // lastModified is 0 is listed but never chosen. Example: times 100,
                            // 200, 200 pick the second file.
                            if (latestTime < time) {
                                latest = f
                                latestTime = time
                            }

                            Log.e("ExportDatabaseActivity", "loadBackupFiles > fileName : ${f.name}")
                            list.add(FileStamp(f.name, f.length(), time))
                        }
                    }
                }
            }

            Log.e("ExportDatabaseActivity", "loadBackupFiles > fileSize : ${list.size}")
            // The list card appears only for two or more matches. Example: a single .zip backup
            // sets no adapter and hides the card, leaving only the status area to describe it when
            // loadLatest is set.
            if (list.size > 1) {
                (findCachedView(ViewIds.listViewBackups) as ListView).adapter =
                    BackupFilesListAdapter(requireContext(), list, this)
            }

            (findCachedView(ViewIds.cardViewBackupList) as CardView).visibility = if (list.size > 1) View.VISIBLE else View.GONE

            if (loadLatest) {
                // The directory holds files but none match, so the no-backup state is shown.
                if (latest != null) {
                    (findCachedView(ViewIds.textViewBackupStatus) as TextView).text = getString(R.string.backup_msg1)
                    backupFileName = latest.name
                    // Rebuilt from the scanned folder and file name so Share receives a full path.
                    backupFilePath = folder.toString() + File.separator + latest.name
                    (findCachedView(ViewIds.textViewBackupFileName) as TextView).text = latest.name
                    showBackupInfo(latest.lastModified(), latest.length())
                } else {
                    showNoBackupState()
                }
            }
        }
    }

    /**
     * Formats the time with the default locale's date-time style and the size in a short
     * human-readable form rather than a raw byte count, then makes both lines visible.
     */
    private fun showBackupInfo(millis: Long, size: Long) {
        val date = Date(millis)
        val backupTime = DateFormat.getDateTimeInstance().format(date)
        (findCachedView(ViewIds.textViewBackupDate) as TextView).text = "${getString(R.string.backup_msg2)} $backupTime"
        (findCachedView(ViewIds.textViewBackupSize) as TextView).text =
            "${getString(R.string.backup_msg9)} ${Formatter.formatShortFileSize(requireContext(), size)}"
        (findCachedView(ViewIds.textViewBackupDate) as TextView).visibility = View.VISIBLE
        (findCachedView(ViewIds.textViewBackupSize) as TextView).visibility = View.VISIBLE
    }

    /**
     * Used both for an empty directory and for one with no matching archives; the date line gets a
     * message instead of being hidden.
     */
    private fun showNoBackupState() {
        (findCachedView(ViewIds.textViewBackupStatus) as TextView).text = getString(R.string.backup_msg3)
        (findCachedView(ViewIds.textViewBackupDate) as TextView).text = getString(R.string.backup_msg11)
        (findCachedView(ViewIds.textViewBackupSize) as TextView).visibility = View.GONE
        (findCachedView(ViewIds.textViewBackupFileName) as TextView).visibility = View.GONE
        (findCachedView(ViewIds.cardViewBackupList) as CardView).visibility = View.GONE
    }

    private fun setupToolbarMenu(toolbar: Toolbar) {
        toolbar.inflateMenu(R.menu.menu_share)
        // Returns true only for Share so that click counts as handled; every other item returns
        // false.
        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menuShare -> {
                    if (backupFilePath.isNotEmpty()) {
                        AppUtil.shareFile(requireContext(), backupFilePath, backupFileName)
                    } else {
                        AppUtil.showMessage(findCachedView(ViewIds.frameLayoutRoot) as FrameLayout,
                            getString(R.string.backup_msg3))
                    }
                    true
                }
                else -> false
            }
        }
    }
}
