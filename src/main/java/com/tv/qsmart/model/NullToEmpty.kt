package com.tv.qsmart.model

import com.squareup.moshi.JsonQualifier

/**
 * Marks a String that NullToEmptyStringAdapter reads, turning a JSON null into "".
 */
@Retention(AnnotationRetention.RUNTIME)
@JsonQualifier
annotation class NullToEmpty
