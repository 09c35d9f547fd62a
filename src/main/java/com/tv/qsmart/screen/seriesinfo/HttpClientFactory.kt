package com.tv.qsmart.screen.seriesinfo

import h9.s

/**
 * Creates a new s instance on every call rather than sharing one.
 */
private object HttpClientFactory : () -> s {
    override fun invoke(): s = s()
}
