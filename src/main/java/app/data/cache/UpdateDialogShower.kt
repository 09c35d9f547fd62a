/*
 * Builds and shows the full-screen update dialog on the UI thread. It blurs the activity content
 * behind a transparent window, fills in the release notes and wires the Later and Update buttons.
 * A mandatory update hides the Later button and cannot be cancelled. The Update button's
 * DownloadClickListener gets the button, progress and text views.
 */
package app.data.cache

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.tv.qsmart.R
import com.tv.qsmart.screen.main.DownloadClickListener
import com.tv.qsmart.screen.main.MainActivity
import eightbitlab.com.blurview.BlurView
import eightbitlab.com.blurview.RenderScriptBlur

class UpdateDialogShower(
    val activity: MainActivity,
    val downloadUrl: String,
    val releaseNotes: String,
    val isMandatory: Boolean,
) : Runnable {

    override fun run() {
        val rootView: View
        val dialog: Dialog
        // If inflating the layout or creating the dialog fails, nothing is shown.
        try {
            rootView = activity.getLayoutInflater().inflate(R.layout.dialog_update, null)
            dialog = Dialog(activity, R.style.AnnouncementDialogTheme)
            dialog.setContentView(rootView)
        } catch (e: Exception) {
            return
        }
        try {
            // A mandatory update makes the dialog non-cancelable, so Back does not cancel it.
            dialog.setCancelable(!isMandatory)
            val window = dialog.getWindow()
            if (window != null) {
                window.setBackgroundDrawable(ColorDrawable(0))
                // ColorDrawable(0) is fully transparent and -1 is MATCH_PARENT, so the dialog
                // covers the screen and only its own layout is visible.
                window.setLayout(-1, -1)
            }
            val blurView = rootView.findViewById(R.id.blurView) as BlurView
            val decorView = activity.getWindow().getDecorView()
            // 16908290 is android.R.id.content, the activity's content root, which the blur
            // samples. The decor background clears each blurred frame, and auto-update keeps the
            // blur following changes in the content.
            val rootViewContent = decorView.findViewById(16908290) as ViewGroup
            val frameClearDrawable = decorView.getBackground()
            blurView.setupWith(rootViewContent, RenderScriptBlur(activity)).setFrameClearDrawable(frameClearDrawable).setBlurRadius(20.0f).setBlurAutoUpdate(true)
            val tvReleaseNotes = rootView.findViewById(R.id.tv_release_notes) as TextView
            val btnUpdate = rootView.findViewById(R.id.btn_update) as Button
            val btnLater = rootView.findViewById(R.id.btn_later) as Button
            val llButtons = rootView.findViewById(R.id.ll_buttons) as LinearLayout
            val llProgress = rootView.findViewById(R.id.ll_progress) as LinearLayout
            val pbDownload = rootView.findViewById(R.id.pb_download) as ProgressBar
            val tvProgressText = rootView.findViewById(R.id.tv_progress_text) as TextView
            tvReleaseNotes.setText(releaseNotes)
            if (isMandatory) {
                // 8 is View.GONE, so the hidden Later button also takes no space.
                btnLater.setVisibility(8)
            }
            dialog.setOnKeyListener(UpdateDialogKeyListener(isMandatory))
            btnLater.setOnClickListener(MultiClickListener(dialog, 1))
            btnUpdate.setOnClickListener(
                DownloadClickListener(
                    btnUpdate,
                    activity,
                    llButtons,
                    tvReleaseNotes,
                    llProgress,
                    downloadUrl,
                    pbDownload,
                    tvProgressText,
                    btnLater
                )
            )
            // Focus is requested after show, once the Update button is attached, so D-pad
            // navigation starts on it.
            dialog.show()
            btnUpdate.requestFocus()
        } catch (e2: Exception) {
        }
    }
}
