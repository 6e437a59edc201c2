/*
 * Checks once whether live dictation can run by loading and initializing the speech SDK's
 * configuration class. It logs the result either way and reports true or false, so callers can
 * choose between live and recorded dictation.
 */
package com.bravitro.engine.client.audio

import co.touchlab.kermit.Logger

/**
 * Detects whether the Azure Speech SDK loads on this machine. When it does not,
 * dictation falls back to recording.
 */
object SpeechSdkProbe {
  // Resolved once, so the probe and its log line run a single time.
  private val available = lazy { probeSpeechSdk() }

  /**
   * Only the first call runs the probe; later calls return the cached answer and log nothing.
   */
  fun isAvailable(): Boolean = available.value

  private fun probeSpeechSdk(): Boolean =
    try {
      // Passing true runs the class's static initializers, so a failure during loading is raised
      // inside this try and not at first real use.
      Class.forName(
        "com.microsoft.cognitiveservices.speech.SpeechConfig",
        true,
        SpeechSdkProbe::class.java.classLoader,
      )
      Logger.withTag("Voice").i { "[VOICE] live dictation available on this desktop" }
      true
    } catch (linkage: LinkageError) {
      // A native library that fails to load surfaces as an Error, not an Exception.
      logFallback(linkage.cause ?: linkage)
    } catch (failure: Exception) {
      logFallback(failure)
    }

  /**
   * Always returns false, so each catch branch can use it directly as the probe's result.
   */
  private fun logFallback(cause: Throwable): Boolean {
    Logger.withTag("Voice").w {
      "[VOICE] degraded: live dictation unavailable on this desktop, " +
        "dictation is recorded instead cause=${cause::class.simpleName}: ${cause.message}"
    }
    return false
  }
}
