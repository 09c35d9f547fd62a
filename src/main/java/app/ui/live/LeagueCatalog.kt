package app.ui.live

import com.tv.qsmart.screen.gameday.Sport

/**
 * The curated leagues of the Game Day filter row, in display order. Fixtures of a filtered sport
 * are kept only for these leagues; unfilteredSports keep every fixture.
 */
object LeagueCatalog {
    val leagues: List<CuratedLeague> = listOf(
        CuratedLeague(Sport.FOOTBALL, "2", "UEFA Champions League", 0xFF1A237E.toInt(), true),
        CuratedLeague(Sport.FOOTBALL, "39", "Premier League", 0xFF3D195B.toInt(), true),
        CuratedLeague(Sport.FOOTBALL, "140", "La Liga", 0xFFEE3124.toInt(), true),
        CuratedLeague(Sport.FOOTBALL, "135", "Serie A", 0xFF008FD7.toInt(), true),
        CuratedLeague(Sport.FOOTBALL, "78", "Bundesliga", 0xFFD20515.toInt(), true),
        CuratedLeague(Sport.FOOTBALL, "61", "Ligue 1", 0xFF091C3E.toInt(), true),
        CuratedLeague(Sport.FOOTBALL, "3", "UEFA Europa League", 0xFFF68E1F.toInt(), true),
        CuratedLeague(Sport.BASKETBALL, "12", "NBA", 0xFF1D428A.toInt(), true),
        CuratedLeague(Sport.BASKETBALL, "120", "EuroLeague", 0xFFF57C00.toInt(), true),
        CuratedLeague(Sport.HOCKEY, "57", "NHL", 0xFF111111.toInt(), true),
        CuratedLeague(Sport.BASEBALL, "1", "MLB", 0xFF002D72.toInt(), true),
        CuratedLeague(Sport.AMERICAN_FOOTBALL, "1", "NFL", 0xFF013369.toInt(), true),
        CuratedLeague(Sport.AMERICAN_FOOTBALL, "2", "NCAA", 0xFF2E7D32.toInt(), true),
    )

    val leagueIdsBySport: Map<Sport, Set<String>> =
        leagues.groupBy { it.sport }.mapValues { (_, list) -> list.map { it.leagueId }.toSet() }

    /** MMA cards have no league structure worth filtering. */
    val unfilteredSports: Set<Sport> = setOf(Sport.MMA)
}
