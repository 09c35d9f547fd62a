package ui.epg

import com.tv.qsmart.model.EpgData

/**
 * Receives the programme picked with OK in the EPG dialog (to play it or its catch-up).
 */
fun interface EpgDialogCallback {
    fun onItemSelected(epgData: EpgData)
}
