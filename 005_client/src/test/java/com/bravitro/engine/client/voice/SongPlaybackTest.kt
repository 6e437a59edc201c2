/*
 * Checks song playback: a StandInAccount starts a music generation through the "audio.start" RPC,
 * and a Compose scene shows the song's play key. Clicking it is judged by the file named by the
 * stubs.speaker property, which grows while audio plays. One test plays and stops from
 * SessionSongs, one plays from the files drawer, and one checks that ClipAudioPlayer refuses
 * undecodable MIME types. The scene helpers render and query on the Swing UI thread.
 */
package com.bravitro.engine.client.voice

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.media.AudioGenerationRequest
import com.bravitro.engine.api.media.AudioKind
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.net.callRpc
import com.bravitro.engine.client.platform.ClipAudioPlayer
import com.bravitro.engine.client.screens.SessionFilesDrawer
import com.bravitro.engine.client.screens.SessionSongs
import com.bravitro.engine.client.screens.find
import com.bravitro.engine.client.storage.DesktopPaths
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiText
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import kotlin.math.PI
import kotlin.math.sin
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonElement

class SongPlaybackTest {
    private val dir: File = Files.createTempDirectory("song").toFile().apply { deleteOnExit() }

    /**
     * JUnit builds a new instance for each test, so installIdentity runs more than once;
     * runCatching lets construction go on if it throws.
     */
    init {
        // The session's song files land in its folder under the app's projects root.
        runCatching { DesktopPaths.installIdentity("songtest", "Song Test") }
    }

    /** A short generated song: four notes as 16 kHz mono WAV, the form a song download arrives in. */
    private fun song(): ByteArray {
        // Four notes × 4000 samples is 16000 samples, one second at 16 kHz, written as 32000 bytes
        // of PCM at amplitude 6000.
        val pcm = ByteArrayOutputStream()
        for (hz in listOf(262.0, 330.0, 392.0, 523.0)) repeat(4_000) { i ->
            val v = (6000 * sin(2 * PI * hz * i / 16_000)).toInt()
            // Each sample is written low byte first, as 16-bit little-endian, and masking keeps
            // negatives in two's complement; for example, v = -1 writes 0xFF, 0xFF.
            pcm.write(v and 0xFF); pcm.write(v shr 8 and 0xFF)
        }
        // The PCM gets a WAV header so the player receives the same form a download has.
        return AudioGenerationSink.addWavHeader(pcm.toByteArray())
    }

    @Test
    fun `a generated song the session stream delivers plays from the session screen and stops`() = runBlocking {
        val speaker = File(dir, "speaker.wav")
        System.setProperty("stubs.speaker", speaker.path)
        StandInAccount().use { account ->
            account.stand.accounts.setPaid(account.userId)
            val chat = account.chat()
            // The song reaches the scene only through the session stream, so events are connected
            // before the RPC.
            chat.connectEvents()
            val scene = scene { SessionSongs(chat) }
            try {
                // The daemon makes a song in the session; it comes down the session stream.
                val request = AudioGenerationRequest(chat.sessionId(), "op-song", AudioKind.MUSIC, "la la la", durationSeconds = 30, outputFormat = "wav")
                callRpc<JsonElement>(account.store, "audio.start", EngineJson.json.encodeToJsonElement(AudioGenerationRequest.serializer(), request))
                val button = UiTestTags.sessionFilesMediaPlayKey("op-song")
                // onNode waits up to 10 s for the button, which also covers the time the song
                // takes to come down the stream.
                fun shown() = scene.onNode(button) { n -> n.children.flatMap { it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() } }
                assertEquals(listOf(DefaultStrings.get(UiText.AUDIO_PLAY)), shown())
                scene.click(button)
                // Playing needs both the stop label and more than the 44 bytes of a plain WAV
                // header in the speaker file.
                waitUntil("playing") { shown() == listOf(DefaultStrings.get(UiText.AUDIO_STOP)) && speaker.length() > 44 }
                scene.click(button)
                waitUntil("stopped") { shown() == listOf(DefaultStrings.get(UiText.AUDIO_PLAY)) }
                val played = speaker.length()
                Thread.sleep(300)
                // The length saved after stopping must still be the same 300 ms later.
                assertEquals(played, speaker.length(), "nothing more is played once stopped")
            } finally {
                onUiThread { scene.close() }
                // The property is cleared so that later tests do not write to this speaker file.
                System.clearProperty("stubs.speaker")
            }
        }
    }

    @Test
    fun `a finished song the audio sink does not hold plays from the chat's files drawer`() = runBlocking {
        val speaker = File(dir, "speaker.wav")
        System.setProperty("stubs.speaker", speaker.path)
        StandInAccount().use { account ->
            account.stand.accounts.setPaid(account.userId)
            val chat = account.chat()
            chat.connectEvents()
            val drawerOpen = mutableStateOf(false)
            // The drawer is composed only while drawerOpen is true; SessionSongs is always shown.
            val scene = scene { Column { if (drawerOpen.value) SessionFilesDrawer(chat, chat.uiState().collectAsState().value, {}, {}); SessionSongs(chat) } }
            try {
                val request = AudioGenerationRequest(chat.sessionId(), "op-song", AudioKind.MUSIC, "la la la", durationSeconds = 30, outputFormat = "wav")
                callRpc<JsonElement>(account.store, "audio.start", EngineJson.json.encodeToJsonElement(AudioGenerationRequest.serializer(), request))
                // Once the songs list shows the song it has handed the chat its audio sink, which holds no job yet.
                scene.onNode(UiTestTags.sessionFilesMediaPlayKey("op-song")) {}
                onUiThread { drawerOpen.value = true }
                // Play on the drawer's row of the song: the sink is asked for it, and its clip plays.
                scene.onNode(UiTestTags.sessionFilesDrawer) { d -> d.find(UiTestTags.sessionFilesMediaPlayKey("op-song"))?.let { it.config[SemanticsActions.OnClick].action!!() } }
                // Each poll renders the scene again so the drawer's playback keeps being composed.
                waitUntil("playing") { onUiThread { scene.render() }; speaker.length() > 44 }
            } finally {
                onUiThread { scene.close() }
                System.clearProperty("stubs.speaker")
            }
        }
    }

    @Test
    fun `formats the player cannot decode are refused before any device is touched`() = runBlocking {
        val player = ClipAudioPlayer()
        // Neither call may start playback, so playing stays false.
        assertFalse(player.play(song(), "audio/mpeg"))
        assertFalse(player.play(song(), "audio/ogg"))
        assertFalse(player.playing.value)
    }
}
