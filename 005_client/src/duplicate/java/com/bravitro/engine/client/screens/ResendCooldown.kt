package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import kotlinx.coroutines.delay

/**
 * Code-resend cooldown state. A [LoadingController] is remembered and its remaining
 * seconds are mirrored into a [rememberSaveable] state; a [LaunchedEffect] counts it
 * down one second at a time until it expires.
 */
@Composable
fun rememberResendCooldown(): LoadingController {
    // Saved copy of the remaining seconds, used to seed the controller when it is recreated.
    val saved = rememberSaveable { mutableIntStateOf(0) }
    // The saved value starts at 0, so a new cooldown is expired until restart().
    val loader = remember { LoadingController(saved.intValue) }
    // Keyed on seconds: each tick relaunches this effect, which schedules the next tick. It stops
    // at zero, and restart() starts it again.
    LaunchedEffect(loader.seconds) {
        saved.intValue = loader.seconds
        if (!loader.isExpired()) {
            delay(1000)
            loader.tick()
        }
    }
    return loader
}
