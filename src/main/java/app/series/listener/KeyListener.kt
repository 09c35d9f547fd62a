/*
 * Handles D-pad keys for two kinds of target, chosen by type. Type 0 casts mFragment to
 * PortalSeries and handles keys on list rows. Any other type casts it to a Button and moves focus
 * there on D-pad down. The cast happens on each key, so mFragment must match type or a
 * ClassCastException is thrown.
 */
package app.series.listener

import android.view.KeyEvent
import android.view.View
import android.widget.Button
import com.tv.qsmart.screen.series.PortalSeries

internal class KeyListener constructor(
    val mFragment: Any, val type: Int,
) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        when (type) {
            0 -> {
                return onListItemKey(v, keyCode, event)
            }
            else -> {
                return onSearchKeyListener(v, keyCode, event)
            }
        }
    }

    private fun onSearchKeyListener(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Only the key-down of DPAD_DOWN is consumed. Every other key goes on to default handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.action == KeyEvent.ACTION_DOWN) {
            (mFragment as Button).requestFocus()

            return true
        }

        return false
    }

    private fun onListItemKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Key-up events are never consumed here.
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    (mFragment as PortalSeries).apply {
                        // When the state is idle, down is still consumed but has no effect.
                        if (!isStateIdle()) {
                            if (keyboardVisible) {
                                hideKeyboard()
                            }

                            binding.search.clearFocus()

                            scrollToLastItem()
                        }
                    }

                    return true
                }

                // Back is consumed only while the keyboard is visible. Otherwise it falls through
                // to return false, so the normal back handling runs.
                KeyEvent.KEYCODE_BACK -> {
                    (mFragment as PortalSeries).apply {
                        if (keyboardVisible) {
                            hideKeyboard()

                            binding.search.clearFocus()
                            scrollToLastItem()

                            return true
                        }
                    }
                }
            }
        }

        return false
    }
}
