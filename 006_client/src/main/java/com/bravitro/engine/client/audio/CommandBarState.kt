package com.bravitro.engine.client.audio

import com.bravitro.engine.client.privacy.AiPermissionDeclinedException
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.voice.AudioCapture
import com.bravitro.engine.client.voice.ChatChannel
import com.bravitro.engine.client.voice.ComposerCommands
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Recorded dictation: [start] asks [prepare] (the AI permission), then records the microphone
 * through [service]; [stop] ends the recording and sends the clip with the [locales] and the
 * dictation's phrases to [transcribe], whose text lands in [finalText]. [cancel] drops the
 * recording and its text. There is no partial text while recording.
 */
class CommandBarState(
    private val service: AudioCapture,
    private val transcribe: suspend (ByteArray, String, String, List<String>, List<String>) -> String?,
    private val prepare: suspend () -> Unit,
    private val locales: () -> List<String>,
) : ComposerCommands {
    private val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())
    private val active = MutableStateFlow(false)
    private val final = MutableStateFlow("")
    private val level = MutableStateFlow(0f)
    private var job: Job? = null
    private var stopped: CompletableDeferred<Unit>? = null

    override val activeState: StateFlow<Boolean> = active
    override val finalText: StateFlow<String> = final
    override val partialText: StateFlow<String> = com.bravitro.engine.client.audio.partialText
    override val audioLevel: StateFlow<Float> = level
    override val isAvailable: Boolean = true
    override val isRecognizing: Boolean get() = job?.isActive == true

    override fun begin(command: ChatChannel): Boolean {
        if (isRecognizing || !scope.isActive) return false
        start(command, fromTap = false, hotwordPhrases = emptyList())
        return true
    }

    override fun start(command: ChatChannel, fromTap: Boolean, hotwordPhrases: List<String>) {
        if (isRecognizing || !scope.isActive) return
        val stop = CompletableDeferred<Unit>().also { stopped = it }
        final.value = ""
        active.value = true
        job = scope.launch {
            // What failed, told by how far the dictation got: no microphone, a lost clip, no transcript.
            var failure = UiText.MICROPHONE_UNAVAILABLE
            try {
                prepare()
                service.start()
                failure = UiText.VOICE_RECORDING_FAILED
                while (!stop.isCompleted) {
                    level.value = service.level
                    delay(LEVEL_POLL_MS)
                }
                level.value = 0f
                val clip = service.stopAndGetClip()
                failure = UiText.VOICE_TRANSCRIPTION_FAILED
                val text = transcribe(clip.bytes, clip.fileName, clip.contentType, locales(), hotwordPhrases)
                when {
                    text == null -> command.showError(DefaultStrings.get(failure))
                    text.isBlank() -> command.showError(DefaultStrings.get(UiText.VOICE_NOTHING_HEARD))
                    else -> final.value = text.trim()
                }
            } catch (e: AiPermissionDeclinedException) {
                // Declined: the permission prompt already told the user; no notice.
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                command.showError(DefaultStrings.get(failure))
            } finally {
                // A recording still open (cancelled or failed) is dropped, freeing the microphone;
                // with none open this does nothing.
                if (failure != UiText.VOICE_TRANSCRIPTION_FAILED) withContext(NonCancellable) { service.discard() }
                level.value = 0f
                active.value = false
            }
        }
    }

    override fun stop() {
        stopped?.complete(Unit)
    }

    override fun cancel() {
        job?.cancel()
        final.value = ""
    }

    override fun dispose() {
        scope.cancel()
        service.release()
    }

    private companion object {
        const val LEVEL_POLL_MS = 50L
    }
}
