/*
 * Suspends until the session either stops, which yields null, or produces an outcome, which is
 * returned, whichever completes first.
 */
package com.bravitro.engine.client.voice

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.selects.select

internal class SelectAwaitCoroutine(private val session: RecordingSession) : suspend (CoroutineScope) -> SessionEnd? {
	override suspend fun invoke(scope: CoroutineScope): SessionEnd? {
		return select<SessionEnd?> {
				session.stopped.onAwait {
					null
				}
				session.outcome.onAwait {
					it
				}
			}
	}
}
