/*
 * Supplies the null result when the cancellation signal wins a select.
 */
package com.bravitro.engine.client.audio

/** Select branch for the cancellation signal: yields no session. */
internal class SelectNullBranch {
  suspend operator fun invoke(it: Unit): RecordSession? = null
}
