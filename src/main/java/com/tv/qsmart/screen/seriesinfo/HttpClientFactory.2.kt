package com.tv.qsmart.screen.seriesinfo

import h9.s

/**
 * Each invocation builds a new client instead of sharing one.
 */
val httpClientFactory = { s() }
