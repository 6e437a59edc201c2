package com.bravitro.engine.client.voice

import co.touchlab.kermit.Logger

/**
 * Whether live speech-to-text is usable on this machine, decided by loading the speech SDK's
 * root class.
 */
internal object VoiceAvailability {
    /** Decided once per process. */
    private val sdkAvailable by lazy(::probeSdk)

    fun isAvailable(): Boolean = sdkAvailable

    /**
     * Loads and initialises the SDK's root class and returns whether live dictation can run.
     *
     * A [LinkageError] is reported through its cause when it has one.
     */
    private fun probeSdk(): Boolean = try {
        // Passing true forces static initialisation, so native loading failures surface here
        // rather than later.
        Class.forName(
            "com.microsoft.cognitiveservices.speech.SpeechConfig",
            true,
            VoiceAvailability::class.java.classLoader,
        )
        // Only reached when the class loaded and initialised without throwing.
        true.also { Logger.withTag("Voice").i { "[VOICE] live dictation available on this desktop" } }
    } catch (e: LinkageError) {
        // An initialiser failure wraps the real error, so its cause gives the more useful message.
        logDegraded(e.cause ?: e)
    } catch (e: Exception) {
        // Covers ClassNotFoundException when the SDK is absent from the classpath.
        logDegraded(e)
    }

    /** Logs why dictation cannot run on this desktop, then reports `false`. */
    private fun logDegraded(e: Throwable): Boolean = e.also {
        // The warning is logged once, since the lazy probe runs once per process.
        Logger.withTag("Voice").w {
            "[VOICE] degraded: live dictation unavailable on this desktop, dictation is recorded" +
                " instead cause=${it::class.simpleName}: ${it.message}"
        }
    }.let { false }
}
