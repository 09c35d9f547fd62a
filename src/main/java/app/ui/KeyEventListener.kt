/*
 * Key listener whose behavior is chosen by an integer mode. On every key event, target is cast to
 * the type that mode needs, so a mismatched target throws a ClassCastException. Only ACTION_DOWN
 * events are ever handled; key-up events return false and pass on.
 */
package app.ui

import android.view.KeyEvent
import android.view.View
import com.tv.qsmart.screen.movie.PortalMovie

/**
 * Обработчик клавиш по [type]:
 * 0 — DPAD_UP переводит фокус на [target] (View);
 * 1 — DPAD_CENTER/ENTER вызывает performClick() у [target] (View);
 * иначе — BACK/DPAD_DOWN для экрана [PortalMovie].
 */
class KeyEventListener(
    private val target: Any,
    private val type: Int,
) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        return when (type) {
            0 -> {
                val view = target as View
                // Only an up press is consumed; every other key returns false so it gets normal
                // handling.
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) { view.requestFocus(); true } else false
            }
            1 -> {
                val view = target as View
                if (event.action == KeyEvent.ACTION_DOWN &&
                    (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    view.performClick(); true
                } else false
            }
            else -> { // PortalMovie keyListener
                val pm = target as PortalMovie
                if (event.action != KeyEvent.ACTION_DOWN) return false
                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        // With the keyboard hidden, returning false leaves BACK to the default
                        // handling.
                        if (!pm.keyboardVisible) return false
                        pm.hideCustomKeyboard()
                        pm.binding.search.clearFocus()
                        pm.scrollToSelectedMovie()
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        // Down is consumed even while loading, so focus cannot move away by
                        // default navigation until loading ends. Otherwise the keyboard is closed
                        // if it is open, and the list scrolls to the selected movie.
                        if (!pm.isLoading) {
                            if (pm.keyboardVisible) pm.hideCustomKeyboard()
                            pm.binding.search.clearFocus()
                            pm.scrollToSelectedMovie()
                        }
                        true
                    }
                    else -> false
                }
            }
        }
    }
}
