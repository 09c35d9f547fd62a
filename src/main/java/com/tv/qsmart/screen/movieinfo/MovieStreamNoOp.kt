/*
 * A single shared MovieStream callback for places that need a handler but no action.
 */
package com.tv.qsmart.screen.movieinfo

import com.tv.qsmart.model.MovieStream

/**
 * Ignores the emitted stream.
 */
internal object MovieStreamNoOp : Function1<MovieStream, Unit> {
  override fun invoke(it: MovieStream) {}
}
