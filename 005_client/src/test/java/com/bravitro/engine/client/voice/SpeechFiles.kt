package com.bravitro.engine.client.voice

import androidx.compose.runtime.Composable
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.ByteArrayOutputStream
import java.io.File
import javax.sound.sampled.AudioFileFormat
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem
import javax.swing.SwingUtilities
import kotlin.math.PI
import kotlin.math.sin
import com.bravitro.engine.stubs.SoundFileMicrophone
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout

/** Writes a 16 kHz mono WAV into [dir]: a tone burst per spoken turn, each followed by a pause. */
internal fun speechWav(dir: File, turns: Int): File {
    val pcm = ByteArrayOutputStream()
    fun put(ms: Int, tone: Boolean) = repeat(16 * ms) { i ->
        val v = if (tone) (8000 * sin(2 * PI * 440 * i / 16_000.0)).toInt() else 0
        pcm.write(v and 0xFF); pcm.write(v shr 8 and 0xFF)
    }
    put(200, false)
    repeat(turns) { put(600, true); put(900, false) }
    val bytes = pcm.toByteArray()
    val format = AudioFormat(16_000f, 16, 1, true, false)
    return File(dir, "speech.wav").also {
        AudioSystem.write(AudioInputStream(bytes.inputStream(), format, bytes.size / 2L), AudioFileFormat.Type.WAVE, it)
    }
}

internal suspend fun <T> StateFlow<T>.await(value: T) = withTimeout(10_000) { first { it == value } }

/** The microphone is the stubs' sound-file microphone playing [file] (a missing file: no microphone). */
internal fun useMicrophone(file: File) {
    System.setProperty("stubs.microphone", file.path)
    System.setProperty("javax.sound.sampled.TargetDataLine", "${SoundFileMicrophone::class.java.name}#${SoundFileMicrophone.NAME}")
}

/** Runs [block] on the UI thread, where the scenes are drawn. */
internal fun <T> onUiThread(block: () -> T): T {
    var result: Result<T>? = null
    SwingUtilities.invokeAndWait { result = runCatching(block) }
    return result!!.getOrThrow()
}

/** A scene drawing [content] on the UI thread. */
internal fun scene(content: @Composable () -> Unit): ImageComposeScene = onUiThread { ImageComposeScene(900, 600, content = content) }

/** The node tagged [tag] once the scene shows it (10 s), after [block] ran on it (on the UI thread). */
internal fun <T> ImageComposeScene.onNode(tag: String, block: (SemanticsNode) -> T): T {
    fun SemanticsNode.find(): SemanticsNode? = if (config.getOrNull(SemanticsProperties.TestTag) == tag) this else children.firstNotNullOfOrNull { it.find() }
    val deadline = System.currentTimeMillis() + 10_000
    while (true) {
        onUiThread { render(); semanticsOwners.firstNotNullOfOrNull { it.unmergedRootSemanticsNode.find() }?.let(block) }?.let { return it }
        check(System.currentTimeMillis() < deadline) { "no node $tag" }
        Thread.sleep(50)
    }
}

internal fun ImageComposeScene.click(tag: String) = onNode(tag) { it.config[SemanticsActions.OnClick].action!!() }

internal fun ImageComposeScene.text(tag: String): String = onNode(tag) { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().joinToString { it.text } }

/** Waits (10 s at most) until [done]. */
internal fun waitUntil(what: String, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "timed out: $what" }
        Thread.sleep(50)
    }
}
