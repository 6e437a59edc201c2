package com.bravitro.engine.client.audio

/**
 * A microphone permission gate: whether access is already granted, and a request that reports
 * the outcome.
 */
interface ComposerEvents {
  /**
   * Whether the microphone is already granted, or the status cannot be read.
   *
   * @return Whether recording may start without a prompt.
   */
  fun isGranted(): Boolean

  /**
   * Runs `onResult` with whether the microphone may be used.
   *
   * @param onResult Called with the eventual grant.
   */
  fun requestPermission(onResult: (Boolean) -> Unit)
}
