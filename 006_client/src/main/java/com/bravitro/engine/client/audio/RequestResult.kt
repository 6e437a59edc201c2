/*
 * Models a speech-token request as either a granted token or a refusal.
 */
package com.bravitro.engine.client.audio

import com.bravitro.engine.api.speech.SpeechTokenResponse

/** The outcome of a speech-token request. */
sealed interface RequestResult {
  data class Granted(val token: SpeechTokenResponse) : RequestResult

  /**
   * A refusal gets the UNAVAILABLE notice unless a specific one is given.
   */
  data class Refused(
    val reason: String,
    val notice: UsageStatus = UsageStatus.UNAVAILABLE,
  ) : RequestResult
}
