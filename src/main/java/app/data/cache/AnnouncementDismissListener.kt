/*
 * When a dialog closes, cancels the announcement timer job held in a shared reference and clears
 * the activity's announcement-showing flag.
 */
package app.data.cache

import android.content.DialogInterface
import com.tv.qsmart.screen.main.MainActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

class AnnouncementDismissListener : DialogInterface.OnDismissListener {
    /**
     * Shared mutable holder: the job stored in it at dismiss time is the one cancelled, and a null
     * element is skipped.
     */
    @JvmField val announcementTimerJob: Ref.ObjectRef<Job?>

    // 保存Activity的引用
    @JvmField val activity: MainActivity

    constructor(announcementTimerJob: Ref.ObjectRef<Job?>, activity: MainActivity) {
        this.announcementTimerJob = announcementTimerJob
        this.activity = activity
    }

    override fun onDismiss(dialogInterface: DialogInterface?) {
        // 取消公告计时任务
        announcementTimerJob.element?.cancel()
        activity.isAnnouncementShowing = false
    }
}
