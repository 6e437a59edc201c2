package com.bravitro.engine.client.voice

/** Negates the given flag. */
internal class SNClosure : suspend (Boolean) -> Boolean {
    override suspend fun invoke(flag: Boolean): Boolean {
        // For example, true becomes false.
        return !flag
    }
}
