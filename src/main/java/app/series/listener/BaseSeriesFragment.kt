package app.series.listener

import android.view.KeyEvent
import androidx.fragment.app.Fragment

/**
 * A fragment the host activity hands its remote keys to. True means the key was used.
 */
abstract class BaseSeriesFragment : Fragment() {
    open fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean = false
}
