package com.tv.qsmart.screen.series

import com.tv.qsmart.model.StreamLastPlayed
import com.tv.qsmart.network.ResponseCallback
import com.tv.qsmart.screen.season.PortalEpisodeActivity

/**
 * Takes the episodes' saved play positions, keyed by the portal stream id, and shows them on the
 * loaded seasons. A failed lookup leaves the list as it is.
 */
class SeasonLoadCallback(private val activity: PortalEpisodeActivity) : ResponseCallback<List<StreamLastPlayed>> {
    override fun onSuccess(response: List<StreamLastPlayed>) {
        activity.runOnUiThread {
            response.forEach { activity.episodeProgress[it.id] = it.length }
            val seriesId = activity.seriesStream?.series_id ?: return@runOnUiThread
            activity.seasonMetas.forEach { meta ->
                meta.episodeList.forEach { episode ->
                    activity.episodeProgress[PortalEpisodeActivity.buildStreamId(seriesId, meta.id, episode.episode_num)]?.let { episode.progress = it }
                }
            }
            activity.binding.rvEpisode.adapter?.notifyDataSetChanged()
        }
    }

    override fun onError(e: Throwable) {
    }
}
