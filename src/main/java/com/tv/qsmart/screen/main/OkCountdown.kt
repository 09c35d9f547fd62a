/*
 * Takes about fifteen seconds, one second per label. done turns true before the button is enabled,
 * made fully opaque and focused.
 */
package com.tv.qsmart.screen.main

import androidx.appcompat.widget.AppCompatButton
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

/** Counts `Ok (15)` … `Ok (1)`, then enables the button and flips [done]. */
internal suspend fun runOkCountdown(button: AppCompatButton, done: Ref.BooleanRef) {
    var seconds = 15
    while (seconds > 0) {
        button.text = "Ok ($seconds)"
        delay(1000)
        seconds--
    }
    done.element = true
    button.text = "Ok"
    button.isEnabled = true
    button.alpha = 1f
    button.requestFocus()
}
