/*
 * Adapts a SpeechController dictation to plain callbacks: partial text passes straight through, a
 * final transcript is normalized and appended to the caller's text, and errors and non-fatal
 * notices both reach onError, told apart by the fatal flag.
 */
package com.bravitro.engine.client.audio

import com.bravitro.engine.api.speech.FillerWords
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiString

/**
 * Starts a dictation on this [SpeechController]: [onResult] receives the current text joined with
 * the transcript, [onError] receives a message, the cause if any, and whether the dictation failed
 * (false for non-fatal notices).
 */
fun SpeechController.recognize(
    currentText: () -> String,
    onResult: (text: String) -> Unit,
    onError: (message: String, cause: Throwable?, fatal: Boolean) -> Unit,
    /** Recognition languages. */
    languages: List<String> = emptyList(),
    /** Partial results while listening. */
    onPartial: (text: String) -> Unit = {},
    /** When true, [SpeechController.replace] is tried before a new recognition is started. */
    discardExisting: Boolean = false,
) {
    val listener = object : RecognitionListener {
        override fun onPartialResult(text: String) = onPartial(text)
        override fun onFinalResult(text: String) {
            val transcript = FillerWords.removeFillers(text)
            // A blank normalized transcript is reported as a fatal error with the nothing-heard
            // message, and onResult is not called.
            if (transcript.isBlank()) return onError(DefaultStrings.resolve(UiString.VOICE_NOTHING_HEARD), null, true)
            // currentText is read only when the final result arrives; for current "  hi " and
            // transcript "there" the result is "hi there", and a blank current text yields the
            // transcript alone.
            onResult(listOf(currentText().trim(), transcript).filter { it.isNotBlank() }.joinToString(" "))
        }

        override fun onErrorResult(message: String, cause: Throwable?) = onError(message, cause, true)
        override fun onNonFatal(message: String) = onError(message, null, false)
    }
    // When replace accepts the listener, no new recognition is started.
    if (discardExisting && replace(listener)) return
    start(listener, false, languages)
}

/** DictationField's start: [recognize] on [controller], in the field's [languageTag] when it has one. */
object DictationStarter {
    fun start(
        controller: SpeechController,
        currentText: () -> String,
        onResult: (text: String) -> Unit,
        onError: (message: String, cause: Throwable?, fatal: Boolean) -> Unit,
        onPartial: ((text: String) -> Unit)?,
        languageTag: String?,
        discardExisting: Boolean,
    ) = controller.recognize(currentText, onResult, onError, listOfNotNull(languageTag), onPartial ?: {}, discardExisting)
}
