/*
 * Closes the progress dialog, then passes the playlist to the fragment's portal check.
 */
package com.tv.qsmart.screen.playlist

import android.app.Dialog
import com.tv.qsmart.model.PlayList

internal fun finishRefresh(progressDialog: Dialog, playlistFragment: PlayListFragment, t: PlayList) {
        progressDialog.dismiss()
        playlistFragment.checkPortalPlaylist(t)
    }
