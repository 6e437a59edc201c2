package com.bravitro.engine.client.voice

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

/** Passes the cached token to the session's recognition callback, if there is one. */
internal class ApplyToken(
    private val session: RecordingSession,
    private val token: AtomicReference<CachedToken?>
) : suspend (CoroutineScope) -> Unit? {
    override suspend fun invoke(scope: CoroutineScope): Unit? {
        // The token must already be cached, or the !! throws. With no recognition callback nothing
        // is called and null is returned.
        return session.recognition?.onWarning(token.get()!!.response.token)
    }
}
