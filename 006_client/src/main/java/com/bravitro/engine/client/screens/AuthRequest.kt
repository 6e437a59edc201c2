/*
 * Keeps a resend cooldown as observable whole seconds that only restart and tick can change.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString

/**
 * Resend-code cooldown in seconds; the composable [rememberResendCooldown] drives the ticking.
 */
@Stable
class AuthRequest(initialSeconds: Int) {

    /**
     * Backed by Compose snapshot state, so composables reading it recompose on each change.
     */
    var seconds by mutableIntStateOf(initialSeconds)
        private set

    /**
     * Always sets 60, whatever the current count, so a running cooldown starts over.
     */
    fun restart() { seconds = defaultCooldown }

    /** Counts down one second, stopping at zero; the ticking [rememberResendCooldown] calls it after each delay. */
    fun tick() { if (seconds > 0) seconds-- }

    /**
     * True only at exactly zero, the value tick stops at.
     */
    val isFinished: Boolean get() = seconds == 0

    /** "Send new code" with the countdown suffix while a cooldown is running. */
    fun formatResendLabel(resolver: StringResolver): String {
        val base = resolver.resolve(UiString.SEND_NEW_CODE)
        // With seconds at 42 this returns the resolved label followed by " (42s)"; at zero it
        // returns the bare label.
        return if (isFinished) base else "$base (${seconds}s)"
    }

    private companion object {
        // Seconds before another code may be sent.
        const val defaultCooldown = 60
    }
}
