package com.tv.qsmart.screen.movieinfo

import h9.s

/**
 * Supplies the instance behind MovieInfo's lazy `http` property.
 */
internal val HttpClientInitializer: () -> s = {
  s()
}
