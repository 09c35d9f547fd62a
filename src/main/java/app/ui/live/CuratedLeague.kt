package app.ui.live

import com.tv.qsmart.screen.gameday.Sport

/**
 * A league of the Game Day filter row. tint colours its banner; apiLogo lets the row show the
 * logo the fixtures carry when no crest is bundled.
 */
data class CuratedLeague(
    val sport: Sport,
    val leagueId: String,
    val name: String,
    val tint: Int,
    val apiLogo: Boolean,
)
