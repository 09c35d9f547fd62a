package com.tv.qsmart.network

interface BaseInterface {
    fun clear()
}
