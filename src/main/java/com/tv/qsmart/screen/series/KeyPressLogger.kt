/*
 * Prints each key name it receives to standard output, after a fixed label.
 */
package com.tv.qsmart.screen.series

object KeyPressLogger : (String) -> Unit {
    override fun invoke(key: String) {
        println("Key Pressed: $key")
    }
}
