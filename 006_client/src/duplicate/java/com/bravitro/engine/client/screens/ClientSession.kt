/*
 * Holds Compose-observable state for one client session: the world mirror, player key, session
 * name and an svs runner. onCommand routes commands to the mirror, tagged with the current
 * playerKey. The two decode methods turn RPC results into generation statuses using the shared
 * JSON codec on the default dispatcher.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.bravitro.engine.api.image.ImageGenerationStatus
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.media.AudioGenerationStatus
import com.bravitro.engine.client.mirror.WorldMirror
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * Every property is backed by mutableStateOf, so composables that read it recompose when it
 * changes.
 */
@Stable
class ClientSession {
    private var _mirror: WorldMirror? by mutableStateOf(null)
    /**
     * Throws IllegalStateException while _mirror is null, and onCommand fails the same way.
     */
    val mirror: WorldMirror get() = _mirror ?: error("Mirror not initialized")

    /**
     * Read at each onCommand call and passed to the mirror as is, including null.
     */
    var playerKey: String? by mutableStateOf(null)
    var sessionName: String? by mutableStateOf(null)

    var svs: ClientSvsRunner? by mutableStateOf(null)

    // Forwards a named command and its arguments to the mirror for this player.
    val onCommand: suspend (String, List<String>) -> Unit = { name, args ->
        mirror.sendCommand(playerKey, name, args)
    }

    // A missing result is decoded as JSON null.
    suspend fun decodeImageStatus(response: ClientJsonRpcResponse): ImageGenerationStatus =
        withContext(Dispatchers.Default) {
            EngineJson.json().decodeFromJsonElement<ImageGenerationStatus>(response.result ?: JsonNull)
        }

    /**
     * Decodes the same way as decodeImageStatus, for audio, with the same JsonNull fallback for a
     * missing result.
     */
    suspend fun decodeAudioStatus(response: ClientJsonRpcResponse): AudioGenerationStatus =
        withContext(Dispatchers.Default) {
            EngineJson.json().decodeFromJsonElement<AudioGenerationStatus>(response.result ?: JsonNull)
        }
}
