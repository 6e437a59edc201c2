// STAND-IN for the microphone (no capture device can be had here; not a defect): a Java Sound mixer, found
// through the MixerProvider service, whose one capture line reads a sound file (16 kHz 16-bit mono WAV) in
// reads paced like a live line, then gives silence, as a microphone in a quiet room would. It is offered while
// the setting `stubs.microphone` (env STUBS_MICROPHONE) names an existing file: a missing file is a missing
// microphone. The client opens it like any microphone (AudioSystem.getLine).
package com.bravitro.engine.stubs

import java.io.File
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.Control
import javax.sound.sampled.DataLine
import javax.sound.sampled.Line
import javax.sound.sampled.LineListener
import javax.sound.sampled.LineUnavailableException
import javax.sound.sampled.Mixer
import javax.sound.sampled.TargetDataLine
import javax.sound.sampled.spi.MixerProvider

class SoundFileMicrophone : MixerProvider() {
    override fun getMixerInfo(): Array<Mixer.Info> = if (soundFile() != null) arrayOf(INFO) else emptyArray()

    override fun getMixer(info: Mixer.Info?): Mixer {
        val file = soundFile()
        require(info == INFO && file != null) { "no mixer $info" }
        return SoundFileMixer(file)
    }

    /** A line without controls or listeners. */
    private abstract class PlainLine : Line {
        override fun getControls(): Array<Control> = emptyArray()
        override fun isControlSupported(control: Control.Type?) = false
        override fun getControl(control: Control.Type?): Control = throw IllegalArgumentException("no control $control")
        /**
         * Listeners are dropped, so no OPEN, START, STOP or CLOSE event reaches them, unlike Java
         * Sound lines, which send a LineEvent for each.
         */
        override fun addLineListener(listener: LineListener?) {}
        override fun removeLineListener(listener: LineListener?) {}
    }

    private class SoundFileMixer(private val file: File) : PlainLine(), Mixer {
        override fun getMixerInfo() = INFO
        override fun getSourceLineInfo(): Array<Line.Info> = emptyArray()
        override fun getTargetLineInfo(): Array<Line.Info> = arrayOf(LINE_INFO)
        override fun getSourceLineInfo(info: Line.Info?): Array<Line.Info> = emptyArray()
        override fun getTargetLineInfo(info: Line.Info?): Array<Line.Info> = if (isLineSupported(info)) arrayOf(LINE_INFO) else emptyArray()
        override fun isLineSupported(info: Line.Info?) = info?.matches(LINE_INFO) == true
        override fun getLine(info: Line.Info?): Line = if (isLineSupported(info)) SoundFileLine(file) else throw IllegalArgumentException("no line $info")
        override fun getMaxLines(info: Line.Info?) = if (isLineSupported(info)) AudioSystem.NOT_SPECIFIED else 0
        override fun getSourceLines(): Array<Line> = emptyArray()
        /**
         * No open lines are listed here, where a Java Sound mixer reports the target lines
         * currently open on it.
         */
        override fun getTargetLines(): Array<Line> = emptyArray()
        override fun synchronize(lines: Array<out Line>?, maintainSync: Boolean) = throw IllegalArgumentException("no synchronization")
        override fun unsynchronize(lines: Array<out Line>?) = throw IllegalArgumentException("no synchronization")
        override fun isSynchronizationSupported(lines: Array<out Line>?, maintainSync: Boolean) = false
        override fun getLineInfo() = Line.Info(Mixer::class.java)
        /**
         * The mixer is always open and open() and close() do nothing, unlike a Java Sound mixer,
         * which is closed until opened.
         */
        override fun open() {}
        override fun close() {}
        override fun isOpen() = true
    }

    private class SoundFileLine(private val file: File) : PlainLine(), TargetDataLine {
        @Volatile private var stream: AudioInputStream? = null
        @Volatile private var running = false
        @Volatile private var frames = 0L

        override fun open(format: AudioFormat, bufferSize: Int) = open(format)

        override fun open(format: AudioFormat) {
            if (!format.matches(FORMAT)) throw LineUnavailableException("only $FORMAT")
            val s = AudioSystem.getAudioInputStream(file)
            if (!s.format.matches(FORMAT)) throw LineUnavailableException("$file is not $FORMAT").also { s.close() }
            stream = s
        }

        override fun open() = open(FORMAT)

        /** Blocks for the play time of [len] bytes, then gives the file's next bytes (silence after its end); -1 once closed. */
        override fun read(b: ByteArray, off: Int, len: Int): Int {
            val s = stream ?: return -1
            // A length that is not a whole number of frames is cut down here, where Java Sound
            // throws IllegalArgumentException; reads also run without start(), which a Java Sound
            // line needs first.
            val n = len - len % FORMAT.frameSize
            Thread.sleep(n * 1000L / BYTES_PER_SECOND)
            var got = 0
            while (got < n) {
                val r = s.read(b, off + got, n - got)
                if (r <= 0) break
                got += r
            }
            b.fill(0, off + got, off + n)
            frames += n / FORMAT.frameSize
            return if (stream == null) -1 else n
        }

        override fun close() {
            running = false
            stream?.close()
            stream = null
        }

        override fun isOpen() = stream != null
        override fun start() { running = true }
        override fun stop() { running = false }
        override fun isRunning() = running
        override fun isActive() = running
        override fun drain() {}
        override fun flush() {}
        override fun available() = 0
        override fun getFormat() = FORMAT
        override fun getBufferSize() = BYTES_PER_SECOND / 10
        override fun getFramePosition() = frames.toInt()
        override fun getLongFramePosition() = frames
        override fun getMicrosecondPosition() = frames * 1_000_000L / FORMAT.frameRate.toLong()
        override fun getLevel() = AudioSystem.NOT_SPECIFIED.toFloat()
        override fun getLineInfo() = LINE_INFO
    }

    private class Info : Mixer.Info(NAME, "stubs", "a sound file as the microphone", "1")

    companion object {
        /** The mixer's name, for `-Djavax.sound.sampled.TargetDataLine=com.bravitro.engine.stubs.SoundFileMicrophone#<name>`. */
        const val NAME = "Sound file microphone"
        private val INFO: Mixer.Info = Info()
        private val FORMAT = AudioFormat(16_000f, 16, 1, true, false)
        private val LINE_INFO = DataLine.Info(TargetDataLine::class.java, FORMAT)
        private const val BYTES_PER_SECOND = 32_000

        private fun soundFile(): File? = (System.getProperty("stubs.microphone") ?: System.getenv("STUBS_MICROPHONE"))
            ?.let(::File)?.takeIf { it.isFile }
    }
}
