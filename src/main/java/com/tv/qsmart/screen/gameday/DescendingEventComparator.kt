/*
 * Ranks events by isLive(), reversing its natural order by swapping the arguments.
 */
package com.tv.qsmart.screen.gameday

import app.ui.live.MatchEvent

/** Sorts live games first. */
internal class DescendingEventComparator : Comparator<MatchEvent> {
    override fun compare(a: MatchEvent, b: MatchEvent) =
        compareValues(b.isLive(), a.isLive())
}
