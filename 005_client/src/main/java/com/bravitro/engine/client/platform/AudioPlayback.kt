package com.bravitro.engine.client.platform

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember

/** Remembers a platform [AudioPlayer] that is stopped when it leaves composition. */
@Composable
fun rememberAudioPlayer(): AudioPlayer {
    // One player per composition position, kept across recompositions.
    val player = remember { ClipAudioPlayer() }
    // Keyed on the player, so it is stopped exactly when that instance is discarded.
    DisposableEffect(player) { PlayerDisposable(player) }
    return player
}
