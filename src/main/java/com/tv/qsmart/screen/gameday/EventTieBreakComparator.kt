package com.tv.qsmart.screen.gameday

import app.ui.live.MatchEvent

/** Breaks ties of the primary order by start time. */
internal class EventTieBreakComparator(
    private val primary: Comparator<MatchEvent>,
) : Comparator<MatchEvent> {
    /**
     * Equal primary results fall back to ascending start, so earlier games come first.
     */
    override fun compare(a: MatchEvent, b: MatchEvent): Int =
        primary.compare(a, b).takeIf { it != 0 } ?: compareValues(a.startEpochSec, b.startEpochSec)
}
