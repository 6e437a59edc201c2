/*
 * Keeps a resend countdown in Compose int state so reads recompose; restart sets it to 60 and tick
 * counts down to zero.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableIntStateOf
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText

@Stable
class LoadingController(initialSeconds: Int) {
    private val secondsState = mutableIntStateOf(initialSeconds)

    var seconds: Int
        get() = secondsState.intValue
        private set(value) {
            secondsState.intValue = value
        }

    fun restart() {
        seconds = 60 // seconds
    }

    fun tick() {
        // Never goes below zero, so isExpired stays true once zero is reached.
        if (seconds > 0) seconds--
    }

    fun isExpired(): Boolean = seconds == 0

    /**
     * With 5 seconds left, " (5s)" is appended to the resolved text; at zero, nothing is appended.
     */
    fun resendLabel(resolver: StringResolver): String =
        resolver.resolve(UiText.SEND_NEW_CODE) + if (isExpired()) "" else " ($seconds" + "s)"
}
