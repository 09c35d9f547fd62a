package com.tv.qsmart.screen.movie

/**
 * A simple logger function that prints key press events to the console.
 *
 * @param key The string representation of the key that was pressed.
 */
val KeyPressedLogger: (key: String) -> Unit = { key ->
    println("Key Pressed: $key")
}
