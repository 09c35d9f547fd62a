package app.ui.live

import com.tv.qsmart.screen.gameday.Sport

/**
 * One fixture of the Game Day list, as SportsApi.parseFixtures reads it. startEpochSec is 0 when
 * the start is unknown; scores are null before kick-off.
 */
data class MatchEvent(
    val sport: Sport,
    val matchId: String,
    val leagueId: String,
    val league: String,
    val country: String?,
    val leagueLogo: String?,
    val homeName: String,
    val awayName: String,
    val homeLogo: String?,
    val awayLogo: String?,
    val homeScore: Int?,
    val awayScore: Int?,
    val startEpochSec: Long,
    val statusShort: String,
) {
    fun isLive(): Boolean = statusShort.uppercase() in LIVE_CODES

    fun isFinished(): Boolean = statusShort.uppercase() in FINISHED_CODES

    companion object {
        /** Status codes of a game in progress (halves, quarters, periods, breaks, overtime, rounds). */
        private val LIVE_CODES = setOf(
            "LIVE", "1H", "HT", "2H", "ET", "BT", "P", "INT", "Q1", "Q2", "Q3", "Q4", "OT",
            "P1", "P2", "P3", "IN1", "IN2", "IN3", "IN4", "IN5", "IN6", "IN7", "IN8", "IN9", "R1", "R2", "R3", "R4", "R5"
        )

        /** Status codes of a game that is over. */
        private val FINISHED_CODES = setOf("FT", "AET", "PEN", "AOT", "AP", "FINAL", "AW", "WO")
    }
}
