package com.tv.qsmart.activity

import net.HttpClient

/**
 * Built once on first access and reused after that.
 */
private val http by lazy { HttpClient() }
