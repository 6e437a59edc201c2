/*
 * Passes the created session through unchanged when it wins a select.
 */
package com.bravitro.engine.client.audio

/** Select branch for the created session: yields it unchanged. */
internal class SelectResultBranch {
  suspend operator fun invoke(it: RecordSession): RecordSession = it
}
