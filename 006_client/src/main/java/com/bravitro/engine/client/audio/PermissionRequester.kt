/*
 * Wraps the remembered microphone permission gate so that a request hands its callback straight to
 * the gate.
 */
package com.bravitro.engine.client.audio

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.bravitro.engine.client.voice.MicPermissionGate
import com.bravitro.engine.client.voice.rememberMicPermissionGate

/** The microphone gate DictationField asks before a dictation: the built one. */
class PermissionRequester(private val gate: MicPermissionGate) {
    fun request(onResult: (Boolean) -> Unit) = gate.requestPermission(onResult)
}

@Composable
fun rememberPermissionRequester(): PermissionRequester {
    val gate = rememberMicPermissionGate()
    // Keyed on the gate, so a new gate builds a new requester and the same gate keeps the old one.
    return remember(gate) { PermissionRequester(gate) }
}
