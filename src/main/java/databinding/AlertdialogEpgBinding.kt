package databinding

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The views of alertdialog_epg that EpgDataDialog keeps: the date list on the left (lv_date) and
 * the programme list on the right (lv_epg).
 */
class AlertdialogEpgBinding(
    val root: FrameLayout,
    val epgTitle: TextView,
    val leftList: RecyclerView,
    val rightList: RecyclerView,
    val streamIcon: ImageView,
)
