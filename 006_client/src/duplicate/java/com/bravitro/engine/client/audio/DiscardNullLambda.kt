/*
 * Maps a completed cancellation signal to a null session inside a select.
 */
package com.bravitro.engine.client.audio

/** Select branch for the cancellation signal: yields no session. */
internal class DiscardNullLambda {
  suspend operator fun invoke(it: Unit): RecordSession? = null
}
