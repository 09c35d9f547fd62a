package app.session

import com.tv.qsmart.model.DeviceConfig
import com.tv.qsmart.model.PlayList

/**
 * The playlist chosen for this session, the account's playlists and the device config texts,
 * shared by every screen. playList and current are other names for currentPlayList.
 */
class SessionPlayList {
    var currentPlayList: PlayList? = null

    var playList: PlayList?
        get() = currentPlayList
        set(value) { currentPlayList = value }

    var current: PlayList?
        get() = currentPlayList
        set(value) { currentPlayList = value }

    var playLists: List<PlayList>? = null

    var messages: DeviceConfig = DeviceConfig(msg = "", activate = "", barcode = "", trial = "")
}
