/*
 * Asks the portal resolver to create a playable VOD link from a command string, then opens the
 * movie player with that link and the current movie's metadata as intent extras. If no link comes
 * back, only a short toast is shown and nothing starts.
 */
package com.tv.qsmart.screen.movieinfo

import android.content.Intent
import android.widget.Toast
import com.tv.qsmart.screen.live.PortalLinkResolver

suspend fun PortalMovieInfo.playCurrentMovie(cmd: String, fromStart: Boolean) {
    val link = PortalLinkResolver.resolveCreateLink(
        this,
        portalBaseUrl ?: "",
        portalPhp ?: "portal.php",
        cmd,
        "vod",
        portalCookies,
        portalToken,
    )
    if (link.isNullOrBlank()) {
        Toast.makeText(this, "Failed to create link", Toast.LENGTH_SHORT).show()
        return
    }
    val intent = Intent(this, com.tv.qsmart.screen.movie_player.MoviePlayerActivity::class.java)
    intent.putExtra("streamIndex", movieIndex)
    intent.putExtra("portalUrl", link)
    val stream = currentMovie
    intent.putExtra("portalName", stream?.name)
    intent.putExtra("portalPoster", stream?.stream_icon)
    intent.putExtra("stream_id", stream?.stream_id)
    intent.putExtra("portalRuntimeMinutes", stream?.portalRuntime)
    intent.putExtra("portalRating", stream?.rating_5based)
    intent.putExtra("portalAdded", stream?.added)
    // The from_start extra is added only when true, so otherwise the player sees no such key at
    // all.
    if (fromStart) intent.putExtra("from_start", true)
    startActivity(intent)
}
