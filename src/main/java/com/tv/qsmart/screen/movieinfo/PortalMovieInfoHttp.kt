package com.tv.qsmart.screen.movieinfo

import h9.s

/**
 * Returns a new s instance on every invocation.
 */
internal object PortalMovieInfoHttp : Function0<s> {
    override fun invoke(): s {
        return s()
    }
}
