package com.bravitro.engine.client.voice

/** No-op suspend callback. */
internal class AClosure : suspend () -> Unit {
    /**
     * Returns immediately, so it can stand in wherever a suspend action is required.
     */
    override suspend fun invoke() = Unit
}
