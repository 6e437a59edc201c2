/*
 * Drives DictationController over a VoiceInput built on a recognizer session and a token source.
 * The Composer fake collects every error that is shown. dictation() fixes the mode to RECORDED and
 * gives a live recognizer factory that throws, so only the recorded path can run. The tests cover
 * a two-turn transcript, the notices shown when the microphone or the token is missing, and a
 * start blocked by a recognition that never ends.
 */
package com.bravitro.engine.client.voice

import com.bravitro.engine.api.speech.SpeechTokenResponse
import com.bravitro.engine.client.audio.VoiceInputMode
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiText
import java.io.File
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class DictationControllerTest {
    private val dir: File = Files.createTempDirectory("dictation").toFile().apply { deleteOnExit() }

    private class Composer : ChatChannel {
        val errors = mutableListOf<String>()
        override fun showError(message: String) { errors += message }
    }

    private class Tokens(val access: SpeechAccess?) : AudioCapture3 {
        override val listeningState = MutableStateFlow(true)
        override suspend fun prepare(startListening: Boolean) = access
        override fun stop() {}
    }

    /**
     * A granted token that lasts ten minutes from the time the test class is built.
     */
    private val granted = SpeechAccess.Granted(SpeechTokenResponse("t1", "local", System.currentTimeMillis() + 600_000, 600_000))

    private fun dictation(input: ComposerCommands) =
        DictationController(input, { VoiceInputMode.RECORDED }) { error("no live recognizer in this test") }

    @Test
    fun `dictation - audio flows from the line, the transcript lands in the composer text, stop`() = runBlocking {
        val line = speechWav(dir, turns = 2)
        useMicrophone(line)
        val input = VoiceInput(PlainRecognizerSession(listOf("buy milk", "and bread")), Tokens(granted)) { listOf("en-US") }
        val controller = dictation(input)
        val composer = Composer()
        // UNDISPATCHED subscribes to audioLevel before start, so the first non-zero level cannot
        // be missed.
        val heard = launch(start = CoroutineStart.UNDISPATCHED) { controller.audioLevel.first { it > 0f } }
        controller.start(composer, fromTap = true, hotwordPhrases = emptyList())
        controller.activeState.await(true)
        withTimeout(10_000) { heard.join() }
        // Leaves time for both spoken turns to be recognised before the stop.
        delay(3_000)
        controller.stop()
        controller.activeState.await(false)
        // The two recognised turns are joined with a space.
        controller.finalText.await("buy milk and bread")
        assertEquals(emptyList(), composer.errors)
        controller.start(composer, fromTap = true, hotwordPhrases = emptyList())
        // While the last transcript is unread, a new start does not become active.
        assertFalse(controller.activeState.value, "the unread transcript keeps a new dictation from starting")
        controller.dispose()
    }

    @Test
    fun `without a microphone or a token the composer shows the dictation's own notice`() = runBlocking {
        val noMicrophone = File(dir, "no-device.wav") to Tokens(granted)
        val refused = speechWav(dir, turns = 1) to Tokens(SpeechAccess.Refused("429", PlanStatus.LIMIT_LATER))
        // A missing device file with a granted token must show MICROPHONE_UNAVAILABLE. A speech
        // file with a LIMIT_LATER refusal must show VOICE_LIVE_LIMIT_LATER.
        for ((microphone, notice) in listOf(noMicrophone to UiText.MICROPHONE_UNAVAILABLE, refused to UiText.VOICE_LIVE_LIMIT_LATER)) {
            useMicrophone(microphone.first)
            val input = VoiceInput(PlainRecognizerSession(emptyList()), microphone.second) { listOf("en-US") }
            val controller = dictation(input)
            val composer = Composer()
            controller.start(composer, fromTap = true, hotwordPhrases = emptyList())
            // Polls every 20 ms for up to 10 s until the composer has an error.
            withTimeout(10_000) { while (composer.errors.isEmpty()) delay(20) }
            controller.activeState.await(false)
            // Exactly one error, and it is the default text for the expected notice.
            assertEquals(listOf(DefaultStrings.get(notice)), composer.errors)
            controller.dispose()
        }
    }

    @Test
    fun `a start waits for the previous dictation to close and gives up after the bounded wait`() = runBlocking {
        var started = false
        // Delegates to a real VoiceInput but always reports that it is recognising, and records
        // any call to start.
        val stuck = object : ComposerCommands by VoiceInput(PlainRecognizerSession(emptyList()), Tokens(null), { emptyList() }) {
            override val isRecognizing = true
            override fun start(command: ChatChannel, fromTap: Boolean, hotwordPhrases: List<String>) { started = true }
        }
        val controller = dictation(stuck)
        controller.start(Composer(), fromTap = true, hotwordPhrases = emptyList())
        controller.activeState.await(true)
        // After 2.5 s the controller is still active and waiting for the earlier recognition to
        // close.
        delay(2_500)
        assertTrue(controller.activeState.value)
        // Within 3 more seconds it gives up and goes inactive. started stays false, which shows
        // that start was never passed on.
        withTimeout(3_000) { controller.activeState.first { !it } }
        assertFalse(started)
        controller.dispose()
    }
}
