package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState

/**
 * Fetches at most 12 MiB of [name]'s bytes and stores them in [state];
 * a failed fetch stores null.
 */
internal suspend fun loadBytes(
    fetcher: suspend (String, Long) -> ByteArray,
    name: String,
    state: MutableState<ByteArray?>,
) {
    // 12_582_912 is 12 × 1024 × 1024 bytes. Any failure the fetcher throws becomes null.
    state.value = runCatching { fetcher(name, 12_582_912L) }.getOrNull()
}
