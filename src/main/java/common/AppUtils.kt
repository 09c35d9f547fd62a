package common

import com.tv.qsmart.model.LiveStream

/**
 * Process-wide hand-over of the player's channel list, for screens that get no "streamList" extra
 * (or an empty one) in their intent.
 */
object AppUtils {
    @JvmStatic
    var cachedStreams: Array<LiveStream>? = null
}
