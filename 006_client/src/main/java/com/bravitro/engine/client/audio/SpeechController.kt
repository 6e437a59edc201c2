package com.bravitro.engine.client.audio

import com.bravitro.engine.client.voice.ChatChannel
import com.bravitro.engine.client.voice.ComposerCommands
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * What a dictation started with [recognize] reports: its partial text, the transcript it ends with,
 * a failure, and a notice that does not end it.
 */
interface RecognitionListener {
    fun onPartialResult(text: String)
    fun onFinalResult(text: String)
    fun onErrorResult(message: String, cause: Throwable?)
    fun onNonFatal(message: String)
}

/**
 * The built composer dictation [dictation] driven through a [RecognitionListener] (DictationField's
 * dictation): while it listens its partial text goes to the listener, the transcript it ends with goes
 * to it once and is then consumed (so the next dictation may start), its notices come as failures.
 */
class SpeechController(private val dictation: ComposerCommands) {
    private val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())
    private var listener: RecognitionListener? = null
    private var relay: Job? = null

    val listeningFlow: StateFlow<Boolean> get() = dictation.activeState
    val levelFlow: StateFlow<Float> get() = dictation.audioLevel
    val partialTextFlow: StateFlow<String> get() = dictation.partialText
    val isAvailable: Boolean get() = dictation.isAvailable
    val isBusy: Boolean get() = dictation.isRecognizing

    /**
     * Starts a dictation that reports to [listener]. The built dictation recognises the languages of
     * the voice settings and takes no verbatim mode: [verbatim] and [languages] ask nothing more of it.
     */
    fun start(listener: RecognitionListener, verbatim: Boolean, languages: List<String>) {
        this.listener = listener
        relay?.cancel()
        relay = scope.launch {
            launch { dictation.partialText.collect { if (it.isNotEmpty()) this@SpeechController.listener?.onPartialResult(it) } }
            val text = dictation.finalText.first { it.isNotEmpty() }
            this@SpeechController.listener?.onFinalResult(text)
            dictation.cancel()
            coroutineContext.cancelChildren()
        }
        dictation.start(ErrorChannel(), fromTap = true, hotwordPhrases = emptyList())
    }

    /** Hands the running dictation's results to [listener] in place of its starter's; false when none runs. */
    fun replace(listener: RecognitionListener): Boolean {
        if (this.listener == null || !dictation.isRecognizing) return false
        this.listener = listener
        return true
    }

    fun stop() = dictation.stop()

    fun cancel() = dictation.cancel()

    private inner class ErrorChannel : ChatChannel {
        override fun showError(message: String) {
            listener?.onErrorResult(message, null)
        }
    }
}
