package databinding

import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.github.ybq.android.spinkit.SpinKitView

/**
 * The views of fragment_game_day that GameDayFragment keeps; it looks them up itself in
 * onCreateView and passes them here.
 */
class GameDayBinding(
    val root: ConstraintLayout,
    val btnRetry: Button,
    val emptyBox: LinearLayout,
    val leftArrow: ImageView,
    val menutext: LinearLayout,
    val progress: SpinKitView,
    val rvLeagues: RecyclerView,
    val rvMatches: RecyclerView,
    val rvSports: RecyclerView,
    val shimmerLeagues: ShimmerFrameLayout,
    val shimmerViewContainer: ShimmerFrameLayout,
    val tvCount: TextView,
    val tvEmpty: TextView,
    val tvLeaguesLabel: TextView,
)
