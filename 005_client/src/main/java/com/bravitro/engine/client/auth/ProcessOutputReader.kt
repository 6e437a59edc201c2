package com.bravitro.engine.client.auth

import kotlinx.coroutines.CoroutineScope

// Reads the whole standard output of the process as UTF-8 text.
internal class ProcessOutputReader(
    private val process: Process,
) : suspend (CoroutineScope) -> String {
    /**
     * Blocks the calling thread until the process closes its output; the scope argument is never
     * used.
     */
    override suspend fun invoke(scope: CoroutineScope): String =
        process.inputStream.bufferedReader().use { it.readText() }
}
