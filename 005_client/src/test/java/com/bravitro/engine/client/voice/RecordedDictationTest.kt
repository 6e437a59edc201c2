/*
 * Drives recorded dictation through a StandInAccount's store, with the microphone playing a
 * generated WAV and the transcript read from the file named by the stubs.transcript property. The
 * record helper runs one take in a fixed order: it subscribes to the audio level, starts, waits
 * until active, waits for sound, holds, stops or cancels, then waits until inactive. Results are
 * read from finalText, or from the notices that Composer, the ChatChannel handed to start,
 * collects.
 */
package com.bravitro.engine.client.voice

import com.bravitro.engine.client.audio.SpeechController
import com.bravitro.engine.client.audio.VoiceInputMode
import com.bravitro.engine.client.audio.recognize
import com.bravitro.engine.client.audio.createDictation
import com.bravitro.engine.client.screens.SessionDetailScreen
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.strings.UiText
import java.io.File
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class RecordedDictationTest {
    private val dir: File = Files.createTempDirectory("recorded").toFile().apply { deleteOnExit() }

    /**
     * Keeps every message passed to showError, in order, so a test can assert the exact list of
     * notices.
     */
    private class Composer : ChatChannel {
        val errors = mutableListOf<String>()
        override fun showError(message: String) { errors += message }
    }

    /**
     * Each call builds a new dictation on the account's store, whose token source has its flag
     * fixed at true and whose mode is always RECORDED.
     */
    private fun StandInAccount.dictation() = createDictation(
        store::transcribe,
        SpeechTokenSource(store, MutableStateFlow(true)),
        prepare = { store.authManager.requestPermission() },
        mode = { VoiceInputMode.RECORDED },
    )

    /** Records for [ms] once the microphone is heard, then stops (or discards) and waits for the dictation to end. */
    private suspend fun CoroutineScope.record(dictation: ComposerCommands, composer: Composer, ms: Long, keep: Boolean = true) {
        // An UNDISPATCHED start subscribes to audioLevel before start runs, so a level above zero
        // that comes right after start is not missed.
        val heard = launch(start = CoroutineStart.UNDISPATCHED) { dictation.audioLevel.first { it > 0f } }
        dictation.start(composer, fromTap = true, hotwordPhrases = emptyList())
        dictation.activeState.await(true)
        // The wait for sound is capped at 10 s; a silent or missing microphone fails here with a
        // timeout.
        withTimeout(10_000) { heard.join() }
        delay(ms)
        if (keep) dictation.stop() else dictation.cancel()
        // Waiting for inactive means the next take starts from a stopped dictation.
        dictation.activeState.await(false)
    }

    @Test
    fun `recorded dictation - a discarded recording frees the microphone, the next clip is transcribed by the daemon into the composer text`() = runBlocking {
        // Two turns give 200 + 2 × (600 + 900) = 3200 ms of audio.
        useMicrophone(speechWav(dir, turns = 2))
        System.setProperty("stubs.transcript", File(dir, "speech.txt").apply { writeText("buy milk\nand bread\n") }.path)
        StandInAccount().use { account ->
            account.stand.accounts.setPaid(account.userId)
            val dictation = account.dictation()
            val composer = Composer()
            // A discarded recording frees the microphone for the next one.
            record(dictation, composer, 200, keep = false)
            // A 3000 ms hold covers nearly the whole 3200 ms clip.
            record(dictation, composer, 3_000)
            // The two transcript lines "buy milk" and "and bread" arrive joined by one space,
            // without the trailing line break.
            dictation.finalText.await("buy milk and bread")
            assertEquals(emptyList(), composer.errors)
            // Cancelling after a finished transcription resets finalText to empty.
            dictation.cancel()
            dictation.finalText.await("")
            dictation.dispose()
        }
    }

    @Test
    fun `without a microphone, a transcription or any words the composer shows the dictation's notice`() = runBlocking {
        StandInAccount().use { account ->
            // From the session screen as the nav host builds it: the mic's tap shows the notice.
            useMicrophone(File(dir, "no-device.wav"))
            // The no-device.wav file is never written, and useMicrophone treats a missing file as
            // no microphone.
            val chat = account.chat()
            val scene = scene { SessionDetailScreen(chat, "chat", {}, dictation = rememberComposerDictation(account.store)) }
            try {
                scene.click("engine.session_detail.mic")
                assertEquals(DefaultStrings.text(UiString.VOICE_UNAVAILABLE), scene.text("engine.session_detail.voice_notice"))
            } finally { onUiThread { scene.close() } }

            useMicrophone(speechWav(dir, turns = 1))
            val unpaid = Composer()
            // The account is not paid yet, so the only notice expected is the transcription
            // failure.
            record(account.dictation(), unpaid, 500)
            assertEquals(listOf(DefaultStrings.get(UiText.VOICE_TRANSCRIPTION_FAILED)), unpaid.errors)

            account.stand.accounts.setPaid(account.userId)
            // An empty transcript yields VOICE_NOTHING_HEARD.
            System.setProperty("stubs.transcript", File(dir, "silence.txt").apply { writeText("") }.path)
            val unheard = Composer()
            record(account.dictation(), unheard, 500)
            assertEquals(listOf(DefaultStrings.get(UiText.VOICE_NOTHING_HEARD)), unheard.errors)
        }
    }

    @Test
    fun `a dictating field joins the transcript without its fillers to its text, and a transcript of fillers alone is nothing heard`() = runBlocking {
        useMicrophone(speechWav(dir, turns = 1))
        StandInAccount().use { account ->
            account.stand.accounts.setPaid(account.userId)
            val dictation = account.dictation()
            val controller = SpeechController(dictation)
            suspend fun dictate(transcript: String): Pair<String?, Boolean?> {
                System.setProperty("stubs.transcript", File(dir, "field.txt").apply { writeText(transcript) }.path)
                val outcome = CompletableDeferred<Pair<String?, Boolean?>>()
                val heard = launch(start = CoroutineStart.UNDISPATCHED) { dictation.audioLevel.first { it > 0f } }
                // The field already holds "  my list ". Success completes the outcome with a null
                // flag, and an error completes it with its message and fatal flag.
                controller.recognize({ "  my list " }, { outcome.complete(it to null) }, { message, _, fatal -> outcome.complete(message to fatal) })
                withTimeout(10_000) { heard.join() }
                delay(1_000)
                controller.stop()
                // The 20 s cap is on the outcome. Waiting until finalText is empty again lets the
                // next dictate start clean.
                return withTimeout(20_000) { outcome.await() }.also { dictation.finalText.await("") }
            }
            // "um" is dropped and the field text is trimmed, so "  my list " and "um buy milk"
            // become "my list buy milk".
            assertEquals("my list buy milk" to null, dictate("um buy milk\n"))
            // A transcript made only of fillers counts as nothing heard and is reported as fatal.
            assertEquals(DefaultStrings.resolve(UiString.VOICE_NOTHING_HEARD) to true, dictate("um uh\n"))
            dictation.dispose()
        }
    }
}
