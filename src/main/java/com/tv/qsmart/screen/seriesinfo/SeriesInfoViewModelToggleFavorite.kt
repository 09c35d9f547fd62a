/*
 * Persists a favorite toggle for a series through the model's TvDao and posts the resulting state
 * to isFavorite.
 */
package com.tv.qsmart.screen.seriesinfo

import com.tv.qsmart.model.Favorite
import com.tv.qsmart.model.SeriesStream

suspend fun SeriesInfoViewModel.toggleFavoriteSeries(
    newValue: Boolean,
    seriesId: Int,
    playlistId: Int,
    streams: SeriesStream,
    model: SeriesInfoViewModel
) {
    try {
        // Both branches rewrite the series row with this playlistId and is_favorite set to
        // newValue; only the favorites-table step differs.
        if (newValue) {
            model.tvDao.insertFavorites(listOf(Favorite(seriesId, playlistId, "series")))
            model.tvDao.insertSeries(streams.copy(playlistId = playlistId).apply { is_favorite = newValue })
        } else {
            // A failing delete is swallowed, so the series row is still updated.
            try {
                model.tvDao.deleteFavorite(seriesId, playlistId, "series")
            } catch (ignored: Exception) {
            }
            model.tvDao.insertSeries(streams.copy(playlistId = playlistId).apply { is_favorite = newValue })
        }
        model.isFavorite.postValue(newValue)
    } catch (e: Exception) {
        // Any other failure posts the opposite value, which restores the state from before the
        // toggle.
        model.isFavorite.postValue(!newValue)
    }
}
