/*
 * Identity branch that returns the completed session as the select's result.
 */
package com.bravitro.engine.client.audio

/** Select branch for the created session: yields it unchanged. */
internal class PassThroughLambda {
  suspend operator fun invoke(it: RecordSession): RecordSession = it
}
