/*
 * Wraps one mirror-status lookup as a suspend function of a CoroutineScope, asking the session's
 * mirror client for the status under the session id.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.workspace.MirrorStatusResponse
import kotlinx.coroutines.CoroutineScope

/**
 * Fetches the mirror status for the session's id.
 */
internal class MirrorStatusCoroutine(
    private val session: ProjectSession,
) : suspend (CoroutineScope) -> MirrorStatusResponse {
    override suspend fun invoke(scope: CoroutineScope): MirrorStatusResponse = session.getMirrorClient().getMirrorStatus(session.getSessionId())
}
