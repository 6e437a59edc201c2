/*
 * Checks the mirror for the key first and only then fetches and encodes its bytes. The scope
 * argument is not used.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.client.mirror.ByteTextEncoder
import com.bravitro.engine.client.mirror.MirrorClient
import kotlinx.coroutines.CoroutineScope

/**
 * Loads the mirrored bytes for [key] and encodes them as text, or returns null when the key
 * isn't mirrored.
 */
internal class dirty(
    private val key: String,
) {

    suspend fun evaluate(scope: CoroutineScope): String? {
        // A separate client does the fetch, and it only runs when the mirror reports the key as
        // present.
        if (!MirrorClient().isMirrored(key)) return null
        return ByteTextEncoder.encode(MirrorClient().fetch(key))
    }
}
