package com.bravitro.engine.client.platform

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import kotlinx.coroutines.flow.StateFlow

/** Reads one message aloud at a time; [state] holds the key of the message being read, null when silent. */
interface SpeechReader {
    fun state(): StateFlow<String?>

    fun speak(key: String, text: String)

    fun stop()
}

/** The reader content offers "read aloud" with; null where no speech engine is available. */
val LocalSpeechReader = staticCompositionLocalOf<SpeechReader?> { null }

/**
 * The platform's reader for the composition it is called in: the macOS `say` reader
 * (SpeechSynthesizer) where `say` runs, none elsewhere, so content there shows no read-aloud.
 */
@Composable
fun rememberSpeechReader(): SpeechReader? = remember {
    if (SpeechSynthesizer.isAvailable) SpeechSynthesizer(onUnavailable = {}) else null
}
