package app.series.listener

import android.view.KeyEvent
import app.di.HiltFragmentBase

/**
 * A fragment the host activity hands its remote keys to. True means the key was used. It stands on
 * the Hilt fragment base, as its one subclass (Series, through HiltSeriesBase) is a Hilt fragment.
 */
abstract class BaseSeriesFragment : HiltFragmentBase() {
    open fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean = false
}
