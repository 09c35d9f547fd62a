package com.tv.qsmart.model

/**
 * type is the value Converters stores for the stream kind.
 */
enum class StreamType(val type: Int) {
    EPISODE(0),
    MOVIE(1),
    SERIES(2)
}
