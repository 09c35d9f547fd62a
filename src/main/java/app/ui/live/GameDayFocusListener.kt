package app.ui.live

import android.view.View
import android.view.ViewTreeObserver
import com.tv.qsmart.screen.gameday.GameDayFragment

/**
 * Follows focus on the Game Day screen: focus back on the sport or league rows brings the leagues
 * row back; focus below the first row of matches counts as scrolled. The left arrow is marked while
 * the focused card is first in its row, where Left leaves the list.
 */
class GameDayFocusListener(private val fragment: GameDayFragment) : ViewTreeObserver.OnGlobalFocusChangeListener {
    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        val b = fragment.binding ?: return
        if (newFocus == null) return
        when {
            isInside(newFocus, b.rvSports) || isInside(newFocus, b.rvLeagues) -> {
                fragment.setScrolled(false)
                b.leftArrow.isActivated = fragment.isFirstInRow(newFocus, if (isInside(newFocus, b.rvSports)) b.rvSports else b.rvLeagues)
            }
            isInside(newFocus, b.rvMatches) -> {
                if (!b.rvMatches.canScrollVertically(-1)) fragment.setScrolled(false)
                b.leftArrow.isActivated = fragment.isFirstInRow(newFocus, b.rvMatches)
            }
            else -> b.leftArrow.isActivated = false
        }
    }

    private fun isInside(view: View, parent: View): Boolean {
        var v: View? = view
        while (v != null) {
            if (v === parent) return true
            v = v.parent as? View
        }
        return false
    }
}
