package com.bravitro.engine.client.auth

import kotlinx.coroutines.CoroutineScope

/** Runs [WebSessionClient.restore] inside a scoped coroutine lambda. */
internal class RefresherStartCoroutine(
    private val client: WebSessionClient,
) {
    /**
     * Restores the web client's session and suspends until the restore finishes.
     */
    suspend fun runWith(scope: CoroutineScope) {
        client.restore()
    }
}
