/*
 * Clears a playlist's stored data behind a loading dialog. On the IO dispatcher it deletes
 * categories and streams by URL and series and movies by id, switching to Main for each progress
 * step. Portal playlists also lose cache entries under their URL and reset the shared portal auth
 * when it matches their root base, before a second category and stream delete and the finish on
 * Main.
 */
package com.tv.qsmart.screen.playlist

import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.network.PortalAuthState
import com.tv.qsmart.network.PortalPhpDetector
import com.tv.qsmart.util.DialogHelper
import cache.CacheRegistry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RefreshItemHandler(private val fragment: PlayListFragment) : (PlayList) -> Unit {
    override fun invoke(refreshItem: PlayList) {
        val dialog = DialogHelper.showLoadingDialog(fragment.requireActivity(), "Starting refresh...")
        val msg = dialog.findViewById<TextView>(android.R.id.message)
        val isPortalPlaylist = fragment.isPortalPlaylist(refreshItem)
        val url = refreshItem.url
        fragment.lifecycleScope.launch(Dispatchers.IO) {
            // Failures while clearing the stored playlist data are ignored
            try {
                withContext(Dispatchers.Main) { cleanOldData(msg) }
                fragment.tvDao.deleteCategoriesByPlaylist(url)
                fragment.tvDao.deleteStreamsByPlaylist(url)
                fragment.tvDao.deleteSeriesByPlaylist(refreshItem.id)
                fragment.tvDao.deleteMoviesByPlaylist(refreshItem.id)

                withContext(Dispatchers.Main) { optimizing(msg) }
            } catch (e: Exception) {
            }
            if (isPortalPlaylist) {
                withContext(Dispatchers.Main) { resettingCache(msg) }
                // Clear cached entries for this playlist and reset the matching portal auth
                CacheRegistry.playlistCache.remove(url)
                CacheRegistry.urlCache.keys
                    .filter { it.startsWith(url) }
                    .forEach { CacheRegistry.urlCache.remove(it) }
                val portalRootBase = PortalPhpDetector.getPortalRootBase(url)
                // Token and cookies are cleared only if the shared auth belongs to this portal,
                // leaving another portal's session intact.
                if (PortalAuthState.baseUrl == portalRootBase) {
                    PortalAuthState.token = null
                    PortalAuthState.cookies = ""
                }
            }
            // These deletes run outside the try, whatever happened in the earlier steps.
            fragment.tvDao.deleteCategoriesByPlaylist(url)
            fragment.tvDao.deleteStreamsByPlaylist(url)
            withContext(Dispatchers.Main) { finishRefresh(dialog, fragment, refreshItem) }
        }
    }
}
