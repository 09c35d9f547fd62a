/*
 * Formats one byte as two uppercase hex digits, e.g. 10 gives 0A.
 */
package com.tv.qsmart.screen.main

internal object HexFormatter : (Byte) -> String {
    override fun invoke(value: Byte): String {
        return String.format("%02X", value)
    }
}
