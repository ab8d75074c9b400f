/*
 * Bottom-anchored dialog that previews an image payload with its decrypted name. The editable flag
 * switches between two modes: edit mode, with save and an enabled delete, and view mode, with
 * share and download. Save and confirm report the trimmed name and the item position through
 * SelectionListener. Delete, share and download open a MessageBottomSheet with codes 0, 1 and 2,
 * passing this dialog as its listener. onThemeChanged turns those codes into listener actions. The
 * hosting context must be a DashboardActivity.
 */
package app.ui3

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import app.backup.AppUtil
import app.listeners.SelectionListener
import app.listeners.ThemeListener
import app.model2.BinaryPayload
import com.renrinix.passwordsecure.interaction.DashboardActivity
import com.renrinix.passwordsecure.interaction.R
import com.renrinix.passwordsecure.R.id as ViewIds
import com.ortiz.touchview.TouchImageView

/**
 * position identifies the item in every SelectionListener call; editable also controls whether the
 * name field accepts input.
 */
class ImagePreviewDialog(
    private val ctx: Context,
    private val imgModal: BinaryPayload,
    private val animate: Boolean,
    private val editable: Boolean,
    private val position: Int,
    private val listener: SelectionListener
) : DialogFragment(), ThemeListener {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // dialog!! requires the fragment to be shown as a dialog; if it is not, dialog is null and
        // this throws.
        dialog!!.window?.setBackgroundDrawableResource(R.drawable.dialog_bg_rectangle)
        dialog!!.window?.setGravity(Gravity.BOTTOM)
        if (animate && dialog!!.window != null)
            dialog!!.window!!.attributes.windowAnimations = android.R.style.Animation_Dialog
        return inflater.inflate(R.layout.image_preview_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Code 0 sends action 0 and dismisses, but only in edit mode, so the view-mode delete notice
     * does nothing. Code 1 sends action 2 and keeps the dialog open. Code 2 sends action 3 and
     * dismisses.
     */
    override fun onThemeChanged(theme: Int) {
        when (theme) {
            0 -> {
                if (editable) {
                    listener.onPositionSelected(0, position)
                    dismiss()
                }
            }
            1 -> {
                listener.onPositionSelected(2, position)
            }
            2 -> {
                listener.onPositionSelected(3, position)
                dismiss()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The layout is applied on each resume. For example, a 1080x2400 screen gives a window of
        // 1026x2280.
        val width = (resources.displayMetrics.widthPixels * 0.95).toInt()
        val height = (resources.displayMetrics.heightPixels * 0.95).toInt()
        dialog!!.window?.setLayout(width, height)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With null data, the image, border and name field are left untouched, while the buttons
        // below are still wired.
        imgModal.data?.let {
            val bitmap = BitmapFactory.decodeByteArray(it, 0, it.size)
            requireView().findViewById<TouchImageView>(ViewIds.imgPreview).setImageBitmap(bitmap)
            AppUtil.setThinBorder(
                ctx,
                requireView().findViewById<EditText>(ViewIds.edtTxtImageName),
                ContextCompat.getColor(ctx, R.color.hint_color)
            )
            requireView().findViewById<EditText>(ViewIds.edtTxtImageName).setText(AppUtil.decrypt(imgModal.name))
            requireView().findViewById<EditText>(ViewIds.edtTxtImageName).isEnabled = editable
        }

        requireView().findViewById<ImageView>(ViewIds.imgVwConfirm).setOnClickListener(::onConfirmClick)

        requireView().findViewById<ImageView>(ViewIds.imgVwSave).let { imageView ->
            imageView.isVisible = editable
            imageView.setOnClickListener(::onSaveClick)
        }

        // In view mode delete stays clickable but dimmed to 0.6, and tapping it shows an error
        // message with an OK button instead.
        requireView().findViewById<ImageView>(ViewIds.imgVwDelete).let { imageView ->
            imageView.alpha = if (editable) 1.0f else 0.6f
            imageView.setOnClickListener(::onDeleteClick)
        }

        // Share and download appear only in view mode, the opposite of save.
        requireView().findViewById<ImageView>(ViewIds.imgVwShare).let { imageView ->
            imageView.isVisible = !editable
            imageView.setOnClickListener(::onShareClick)
        }

        requireView().findViewById<ImageView>(ViewIds.imgVwDownload).let { imageView ->
            imageView.isVisible = !editable
            imageView.setOnClickListener(::onDownloadClick)
        }
    }

    private fun onSaveClick(view: View) {
        listener.onValueSelected(
            position,
            requireView().findViewById<EditText>(ViewIds.edtTxtImageName).text.toString().trim()
        )
        dismiss()
    }

    private fun onDeleteClick(view: View) {
        val message =
            if (editable) ctx.getString(R.string.msg_delete_image) else ctx.getString(R.string.error_delete_enabled)
        val buttonText = if (editable) ctx.getString(R.string.text_delete) else ctx.getString(
            R.string.text_ok
        )
        // Code 0 is the delete request, handled in onThemeChanged.
        showConfirmDialog(message, buttonText, 0)
    }

    private fun onShareClick(view: View) {
        val message = ctx.getString(R.string.error_image_share)
        val buttonText = ctx.getString(R.string.text_share_upper)
        showConfirmDialog(message, buttonText, 1)
    }

    private fun onDownloadClick(view: View) {
        val message = ctx.getString(R.string.error_image_download)
        val buttonText = ctx.getString(R.string.text_continue)
        showConfirmDialog(message, buttonText, 2)
    }

    private fun showConfirmDialog(message: String, buttonText: String, resultCode: Int) {
        MessageBottomSheet(
            message,
            buttonText,
            resultCode,
            this
        ).run {
            // The cast throws ClassCastException unless ctx is a DashboardActivity.
            show((ctx as DashboardActivity).supportFragmentManager, tag)
        }
    }

    /**
     * Unlike save, confirm is visible in both modes; in view mode it reports the name unchanged,
     * since the field is disabled.
     */
    private fun onConfirmClick(view: View) {
        listener.onValueSelected(
            position,
            requireView().findViewById<EditText>(ViewIds.edtTxtImageName).text.toString().trim()
        )
        dismiss()
    }

}
