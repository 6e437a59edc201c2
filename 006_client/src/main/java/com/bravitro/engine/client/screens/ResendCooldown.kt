/*
 * Creates one AuthRequest per composition and drives its countdown. Each tick changes seconds, and
 * the changed key restarts the effect for the next second. The count is also mirrored into
 * saveable state so a recreated screen can resume it.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import kotlinx.coroutines.delay

/**
 * Ticks an [AuthRequest]'s cooldown to zero and exposes the live [AuthRequest]. Keyed on
 * [AuthRequest.seconds] so each second re-runs the effect — armed by a fresh (non-zero)
 * cooldown after a resend, and ended at `.isFinished`. Composition-scoped, so navigating away
 * cancels the ticker.
 */
@Composable
fun rememberResendCooldown(): AuthRequest {
    // Starts at 0 the first time, so a new cooldown begins finished until restart is called.
    var resumeSeconds by rememberSaveable { mutableIntStateOf(0) }
    // The saved value is read only when the AuthRequest is first created.
    val timer = remember { AuthRequest(resumeSeconds) }
    val seconds = timer.seconds
    LaunchedEffect(seconds) {
        // Copied before the delay, so a restore during that second resumes from the current count.
        resumeSeconds = timer.seconds
        if (!timer.isFinished) {
            delay(1_000)
            timer.tick()
        }
    }
    return timer
}
