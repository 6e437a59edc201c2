/*
 * Delegates to session.mirror.fetchStatus with the session's name and returns that response
 * unchanged.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.workspace.MirrorStatusResponse

/**
 * Fetches the mirror status for the session.
 */
internal class MirrorStatusFetchCoroutine(
    val session: ClientSession,
) {
    suspend fun runSuspend(): MirrorStatusResponse =
        session.mirror.fetchStatus(session.sessionName)
}
