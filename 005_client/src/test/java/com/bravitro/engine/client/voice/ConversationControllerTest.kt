/*
 * Drives ConversationController, built from a recognizer session, a token source and a locale
 * function, through its start, live, pause, stop and failure paths while watching its state,
 * notice and level flows. Small fakes record what the controller asks of them. Tokens logs each
 * prepare flag and each streamed token id, Streams logs every opened stream, and Stream logs each
 * token handed to recognize and can report an error at once. One test runs end to end from the
 * session screen into a chat on a paid test account.
 */
package com.bravitro.engine.client.voice

import com.bravitro.engine.api.speech.SpeechTokenResponse
import com.bravitro.engine.client.audio.LocaleResolver
import com.bravitro.engine.client.audio.VoiceSessionState
import com.bravitro.engine.client.privacy.AiPermissionDeclinedException
import com.bravitro.engine.client.screens.SessionMessage
import com.bravitro.engine.client.voice.ConversationController.State2
import java.io.File
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class ConversationControllerTest {
    /**
     * Holds the audio files used as microphone input; the directory is deleted when the JVM exits.
     */
    private val dir: File = Files.createTempDirectory("voice").toFile().apply { deleteOnExit() }

    /** Token source with the AI permission on; [answer] gives each token request's reply. */
    private class Tokens(val answer: (Boolean) -> SpeechAccess?) : AudioCapture3 {
        /**
         * Starts true. One test sets it false before start, and the conversation then ends without
         * a notice.
         */
        override val listeningState = MutableStateFlow(true)
        val asked = mutableListOf<Boolean>()
        /**
         * The flag is recorded before answer runs, so asked holds it even when answer throws.
         */
        override suspend fun prepare(startListening: Boolean): SpeechAccess? = answer(startListening.also { asked += it })
        override fun stop() {}
        val streamed = mutableListOf<String>()
        /**
         * Only the label is kept, and the duration is ignored.
         */
        override fun record(label: String, ms: Long) { streamed += label }
    }

    /** A stream that records what the controller hands it and fails when armed if [failOnStart]. */
    private class Stream(val listener: RecognitionListener, val failOnStart: Boolean) : RecognitionCallback {
        val tokens = mutableListOf<String>()
        /**
         * Every token the controller passes is recorded. With failOnStart, the listener gets an
         * error during that same call.
         */
        override fun recognize(output: String, locale: String, alternates: List<String>, force: Boolean) {
            tokens += output
            if (failOnStart) listener.onError("socket closed")
        }
        override fun onReady() {}
        override fun onStart() {}
        /**
         * Stopping reports the end to the listener, which lets the controller's stop finish.
         */
        override fun onStop() = listener.onEnd()
        override fun setPaused(paused: Boolean) {}
        /**
         * Warnings go into the same list, so a test that expects no tokens also sees no warnings.
         */
        override fun onWarning(warning: String) { tokens += warning }
    }

    /**
     * state is the value the session exposes. The pause test sets 6 and sees the locale function
     * asked for 6 on a start that is not live.
     */
    private class Streams(override val state: Int = 1, val failOnStart: Boolean = false) : RecognizerSession {
        val opened = mutableListOf<Stream>()
        override fun openStream(listener: RecognitionListener) = Stream(listener, failOnStart).also { opened += it }
    }

    /**
     * Grants a token that expires expiresInMs from now, by default 600_000 ms, which is ten
     * minutes.
     */
    private fun granted(token: String = "t1", expiresInMs: Long = 600_000) =
        SpeechAccess.Granted(SpeechTokenResponse(token, "local", System.currentTimeMillis() + expiresInMs, expiresInMs))


    @Test
    fun `live conversation - from the session screen a spoken turn is recognised on the daemon's speech token and sent into the chat, then stop`() = runBlocking {
        StandInAccount().use { account ->
            account.stand.accounts.setPaid(account.userId)
            useMicrophone(speechWav(dir, turns = 1))
            // As the nav host makes it, with the setting that puts the speech service stand-in at the recognizer seam.
            System.setProperty("engine.voice.recognizer", PlainRecognizerSession::class.java.name)
            System.setProperty("stubs.transcript", File(dir, "turns.txt").apply { writeText("what is the weather\n") }.path)
            val chat = account.chat()
            var made: ConversationController? = null
            // Captures the controller that the composable creates, so the test can await its
            // states.
            val scene = scene { rememberLiveConversation(account.store)?.let { made = it; LiveConversation(it, chat) } }
            try {
                scene.click("engine.session_detail.conversation")
                val c = made!!
                c.state.await(State2.LIVE)
                // Waits up to 10 s for the chat to finish answering the spoken turn.
                val answered = withTimeout(10_000) { chat.uiState().first { it.isComplete } }
                assertEquals("what is the weather", answered.requestText)
                // Falls back to finalResult when the history holds no assistant text.
                assertEquals("what is the weather", answered.messageHistory.joinToString { (it as SessionMessage.AssistantText).text }.ifEmpty { answered.finalResult })
                scene.click("engine.session_detail.conversation_stop")
                c.state.await(State2.IDLE)
                assertNull(c.notice.value)
            } finally {
                // Closes the scene on the UI thread and clears the properties, so other tests get
                // the default recognizer.
                onUiThread { scene.close() }
                System.clearProperty("engine.voice.recognizer")
                System.clearProperty("stubs.transcript")
            }
        }
    }

    @Test
    fun `without a microphone the conversation ends with the microphone notice`() = runBlocking {
        // Points the microphone at a file that is never written, so no input device is found.
        useMicrophone(File(dir, "no-device.wav"))
        val session = PlainRecognizerSession(emptyList())
        val c = ConversationController(session, Tokens { granted() }) { listOf("en-US") }
        c.start()
        c.notice.await(VoiceSessionState.MICROPHONE)
        c.state.await(State2.IDLE)
        c.cancel()
    }

    @Test
    fun `a stopped conversation records how long its speech token streamed`() = runBlocking {
        val tokens = Tokens { SpeechAccess.Granted(SpeechTokenResponse("t1", "local", System.currentTimeMillis() + 600_000, 600_000, tokenId = "tok-1")) }
        val c = ConversationController(Streams(), tokens) { listOf("en-US") }
        c.start()
        c.state.await(State2.LIVE)
        c.stop()
        c.state.await(State2.IDLE)
        assertEquals(listOf("tok-1"), tokens.streamed)
        c.cancel()
    }

    @Test
    fun `a recognizer failure restarts once, a second one soon after ends the conversation`() = runBlocking {
        // Every stream fails as soon as it is armed. The first failure opens a second stream, and
        // the second failure ends the conversation with INTERRUPTED, so exactly 2 streams open.
        val streams = Streams(failOnStart = true)
        val c = ConversationController(streams, Tokens { granted() }) { listOf("en-US") }
        c.start()
        c.notice.await(VoiceSessionState.INTERRUPTED)
        c.state.await(State2.IDLE)
        assertEquals(2, streams.opened.size)
        c.cancel()
    }

    @Test
    fun `token refusals map to their notices, a declined or withdrawn permission to none`() = runBlocking {
        // A quota refusal maps to LIMIT_MINUTES, a plan refusal to PLAN and any other exception to
        // UNAVAILABLE. A declined permission maps to no notice.
        val cases = listOf<Pair<(Boolean) -> SpeechAccess?, VoiceSessionState?>>(
            { _: Boolean -> SpeechAccess.Refused("quota", PlanStatus.LIMIT_MINUTES) } to VoiceSessionState.LIMIT_MINUTES,
            { _: Boolean -> SpeechAccess.Refused("plan", PlanStatus.PLAN) } to VoiceSessionState.PLAN,
            { _: Boolean -> error("HTTP 500") } to VoiceSessionState.UNAVAILABLE,
            { _: Boolean -> throw AiPermissionDeclinedException() } to null,
        )
        for ((answer, notice) in cases) {
            val streams = Streams()
            val c = ConversationController(streams, Tokens(answer)) { listOf("en-US") }
            c.start()
            c.state.await(State2.IDLE)
            assertEquals(notice, c.notice.value)
            // Exactly one stream is opened even when the token is refused, but no token ever
            // reaches it.
            assertEquals(emptyList(), streams.opened.single().tokens)
            c.cancel()
        }
        // A listening state that is already off ends the conversation idle, with no notice.
        val tokens = Tokens { granted() }.apply { listeningState.value = false }
        val c = ConversationController(Streams(), tokens) { listOf("en-US") }
        c.start()
        c.state.await(State2.IDLE)
        assertNull(c.notice.value)
        c.cancel()
    }

    @Test
    fun `pause and resume only from their states, a live session caps the locale count`() = runBlocking {
        val counts = mutableListOf<Int>()
        val c = ConversationController(Streams(state = 6), Tokens { granted() }) { n -> counts += n; listOf("en-US") }
        // A pause before any start does nothing. The later resume while live also leaves the state
        // LIVE.
        c.pause()
        c.start(live = true)
        c.state.await(State2.LIVE)
        c.resume()
        assertEquals(State2.LIVE, c.state.value)
        c.pause()
        assertEquals(State2.PAUSED, c.state.value)
        // Pausing drops the published level to 0.
        assertEquals(0f, c.level.value)
        c.resume()
        assertEquals(State2.LIVE, c.state.value)
        c.stop()
        c.state.await(State2.IDLE)
        c.start(live = false)
        c.state.await(State2.LIVE)
        c.stop()
        c.state.await(State2.IDLE)
        // The live start asked for 4 locales and the start that was not live asked for 6, the
        // stream's state.
        assertEquals(listOf(4, 6), counts)
        c.cancel()
    }

    @Test
    fun `a short-lived token is refreshed after the floor delay and handed to the recognizer`() = runBlocking {
        val streams = Streams()
        var n = 0
        // Each request yields a new token, t1 then t2, that lives 30_000 ms, so the controller
        // refreshes while the conversation is live.
        val tokens = Tokens { granted(token = "t${++n}", expiresInMs = 30_000) }
        val c = ConversationController(streams, tokens) { listOf("en-US") }
        c.start()
        c.state.await(State2.LIVE)
        // Polls every 100 ms for up to 8 s until the refreshed token reaches the stream.
        withTimeout(8_000) { while (streams.opened.single().tokens.size < 2) kotlinx.coroutines.delay(100) }
        assertEquals(listOf("t1", "t2"), streams.opened.single().tokens)
        // The first prepare starts listening and the refresh does not.
        assertEquals(listOf(true, false), tokens.asked)
        c.stop()
        c.state.await(State2.IDLE)
        c.cancel()
    }
}
