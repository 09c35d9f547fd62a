/*
 * Fills the settings view model with live, movie and series categories for one playlist. Each kind
 * is first read from the local DAO by the playlist URL, and the matching portal repository is
 * called only when that stored list is empty. The three kinds load one after another, and any
 * exception stops the ones still to come and shows a toast on the main thread.
 */
package com.tv.qsmart.screen.setting

import android.content.Context
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.screen.live.PortalLiveRepository
import com.tv.qsmart.screen.movie.PortalMovieRepository
import com.tv.qsmart.screen.series.PortalSeriesRepository
import extensions.showToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.loadSettingCategories(
    fragment: SettingFragment,
    list: PlayList,
    context: Context
) {
    try {
        val liveCats = fragment.tvDao.getCategoriesByPlaylist(list.url)
            .ifEmpty {
                PortalLiveRepository(context, fragment.tvDao)
                    .getCategories(context, list, false)
            }

        // postValue hands the list to observers on the main thread, so this call works from a
        // background dispatcher.
        fragment.settingViewModel.liveCategories.postValue(liveCats)

        val movieCats = fragment.tvDao.getMovieCategoriesByPlaylist(list.url)
            .ifEmpty {
                PortalMovieRepository(fragment.tvDao)
                    .getMovieCategories(context, list, false)
            }

        fragment.settingViewModel.movieCategories.postValue(movieCats)

        val seriesCats = fragment.tvDao.getSeriesCategoriesByPlaylist(list.url)
            .ifEmpty {
                PortalSeriesRepository(fragment.tvDao)
                    .getSeriesCategories(context, list, false)
            }

        fragment.settingViewModel.seriesCategories.postValue(seriesCats)

    } catch (e: Exception) {
        launch(Dispatchers.Main) {
            fragment.showToast(context, "Error loading categories: ${e.message}")
        }
    }
}
