/*
 * Races cancellation against session creation and returns whichever finishes first, with null
 * meaning cancelled.
 */
package com.bravitro.engine.client.audio

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.selects.select

/**
 * Suspends until either the cancellation signal or the session completes first.
 *
 * @return The created session, or null if the cancellation signal completed first.
 */
internal class AwaitEitherSelect(private val sessions: RecognitionSessions) {
  suspend operator fun invoke(scope: CoroutineScope): RecordSession? = select<RecordSession?> {
    // Select favours earlier clauses, so if both are already done the cancellation wins and null
    // is returned.
    sessions.cancellation.onAwait(SelectNullBranch()::invoke)
    sessions.session.onAwait(SelectResultBranch()::invoke)
  }
}
