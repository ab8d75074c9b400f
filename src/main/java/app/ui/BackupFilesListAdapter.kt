/*
 * Binds a list of backup file entries to rows that show each entry's path, modification time and
 * short file size, with share and delete buttons per row. getView reads entries straight from the
 * shared filesList. Share and delete both build the on-disk path by joining
 * BackupStorage.backupDirectory with the entry's path. Delete edits filesList first and refreshes
 * the list, then removes the file and reports to the RangeListener.
 */
package app.ui

import android.content.Context
import android.text.format.Formatter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.model2.FileStamp
import com.renrinix.passwordsecure.interaction.R
import app.storage.BackupStorage
import app.listeners.RangeListener
import app.backup.AppUtil
import java.io.File
import java.sql.Date
import java.text.DateFormat

class BackupFilesListAdapter constructor(
    private val ctx: Context,
    private val filesList: ArrayList<Any>,
    private val listener: RangeListener
) : BaseAdapter() {

    init {
        inflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getCount(): Int {
        return filesList.size
    }

    override fun getItem(position: Int): Any {
        // Returns the position itself rather than the list element, so callers of getItem get an
        // Int; getView does not use it.
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {

        // Reuses a recycled row when one is passed in; otherwise inflates with attachToRoot false,
        // so the list view attaches the row itself.
        val tempView = if (view == null) LayoutInflater.from(ctx).inflate(
            R.layout.row_backup_files_list,
            parent, false
        ) else view
        val textViewFileName =
            tempView.findViewById<View>(R.id.textViewFileName) as TextView

        val textViewModTime =
            tempView.findViewById<View>(R.id.textViewModTime) as TextView

        val textViewSize =
            tempView.findViewById<View>(R.id.textViewSize) as TextView

        // Every element must be a FileStamp; any other type makes this cast throw a
        // ClassCastException.
        val fileDetails = filesList[position] as FileStamp
        textViewFileName.text = fileDetails.path
        // The time is taken as epoch milliseconds and formatted in the default locale's date-time
        // style.
        val mDate = Date(fileDetails.time)
        textViewModTime.text =
            DateFormat.getDateTimeInstance().format(mDate)
        textViewSize.text =
            Formatter.formatShortFileSize(ctx, fileDetails.size)
        Log.e(
            "BackupFilesListAdapter",
            "Position : $position - fileName : ${fileDetails.path}"
        )

        // Click listeners are set again on every bind, so a recycled row always acts on the entry
        // it now shows.
        tempView.findViewById<View>(R.id.layoutShare).setOnClickListener { shareFile(fileDetails,it) }

        tempView.findViewById<View>(R.id.layoutDelete).setOnClickListener { deleteFile(position, fileDetails,it) }
        return tempView
    }

    private fun shareFile(fileDetails: FileStamp, v: View) {
        val filePath =
            "${BackupStorage.backupDirectory(ctx)}${File.separator}${fileDetails.path}"
        AppUtil.shareFile(ctx, filePath, fileDetails.path)
    }

    private fun deleteFile(position: Int, fileDetails: FileStamp, v: View) {
        // The position was captured when the row was bound, and this removal shifts every later
        // index down by one until notifyDataSetChanged rebinds the rows.
        filesList.removeAt(position)
        notifyDataSetChanged()
        val filePath =
            "${BackupStorage.backupDirectory(ctx)}${File.separator}${fileDetails.path}"
        AppUtil.deleteFile(filePath)
        listener.onRangeSet(6, -1)
    }

    companion object {
        private lateinit var inflater: LayoutInflater
    }
}
