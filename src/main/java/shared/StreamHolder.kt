package shared

import com.tv.qsmart.model.MovieStream

/**
 * The movie list shared by the movie grid, the details screen and the player: intents carry only
 * the selected stream and its index into this list.
 */
object StreamHolder {
    var streams: Array<MovieStream>? = null
}
