// STAND-IN for the speaker (no playback device can be had here; not a defect): a Java Sound mixer, found
// through the MixerProvider service, whose clips play at the pace of a real device into a sound file: what
// has been played so far, as a WAV in the clip's format, and a STOP line event at the end or on stop(). It is
// offered while the setting `stubs.speaker` (env STUBS_SPEAKER) names a file in an existing folder: without
// it there is no speaker. The client plays through it like any device (AudioSystem.getClip).
package com.bravitro.engine.stubs

import java.io.File
import javax.sound.sampled.AudioFileFormat
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.Clip
import javax.sound.sampled.Control
import javax.sound.sampled.DataLine
import javax.sound.sampled.Line
import javax.sound.sampled.LineEvent
import javax.sound.sampled.LineListener
import javax.sound.sampled.Mixer
import javax.sound.sampled.spi.MixerProvider

class SoundFileSpeaker : MixerProvider() {
    override fun getMixerInfo(): Array<Mixer.Info> = if (target() != null) arrayOf(INFO) else emptyArray()

    override fun getMixer(info: Mixer.Info?): Mixer {
        val file = target()
        require(info == INFO && file != null) { "no mixer $info" }
        return SpeakerMixer(file)
    }

    private class SpeakerMixer(private val file: File) : Mixer {
        override fun getMixerInfo() = INFO
        override fun getSourceLineInfo(): Array<Line.Info> = arrayOf(LINE_INFO)
        override fun getTargetLineInfo(): Array<Line.Info> = emptyArray()
        override fun getSourceLineInfo(info: Line.Info?): Array<Line.Info> = if (isLineSupported(info)) arrayOf(LINE_INFO) else emptyArray()
        override fun getTargetLineInfo(info: Line.Info?): Array<Line.Info> = emptyArray()
        // Any clip: the clip plays whatever PCM format it is opened with.
        override fun isLineSupported(info: Line.Info?) = info?.lineClass == Clip::class.java
        override fun getLine(info: Line.Info?): Line = if (isLineSupported(info)) FileClip(file) else throw IllegalArgumentException("no line $info")
        override fun getMaxLines(info: Line.Info?) = if (isLineSupported(info)) AudioSystem.NOT_SPECIFIED else 0
        override fun getSourceLines(): Array<Line> = emptyArray()
        /**
         * No open lines are listed, where a Java Sound mixer reports the source lines currently
         * open on it.
         */
        override fun getTargetLines(): Array<Line> = emptyArray()
        override fun synchronize(lines: Array<out Line>?, maintainSync: Boolean) = throw IllegalArgumentException("no synchronization")
        override fun unsynchronize(lines: Array<out Line>?) = throw IllegalArgumentException("no synchronization")
        override fun isSynchronizationSupported(lines: Array<out Line>?, maintainSync: Boolean) = false
        override fun getLineInfo() = Line.Info(Mixer::class.java)
        override fun getControls(): Array<Control> = emptyArray()
        override fun isControlSupported(control: Control.Type?) = false
        override fun getControl(control: Control.Type?): Control = throw IllegalArgumentException("no control $control")
        /**
         * Listeners are dropped, so the mixer sends no LineEvent, unlike a Java Sound mixer.
         */
        override fun addLineListener(listener: LineListener?) {}
        override fun removeLineListener(listener: LineListener?) {}
        /**
         * The mixer is always open and open() and close() do nothing, unlike a Java Sound mixer,
         * which is closed until opened.
         */
        override fun open() {}
        override fun close() {}
        override fun isOpen() = true
    }

    /** A clip that plays its frames into [file] at the pace of its format, one tenth of a second at a time. */
    private class FileClip(private val file: File) : Clip {
        private val lock = Object()
        private val listeners = mutableListOf<LineListener>()
        private var format: AudioFormat? = null
        private var data = ByteArray(0)
        @Volatile private var frame = 0
        @Volatile private var player: Thread? = null

        /**
         * Opening a clip that is already open replaces its audio here, where a Java Sound clip
         * throws IllegalStateException.
         */
        override fun open(format: AudioFormat, data: ByteArray, offset: Int, bufferSize: Int) {
            if (format.encoding != AudioFormat.Encoding.PCM_SIGNED && format.encoding != AudioFormat.Encoding.PCM_UNSIGNED) {
                throw IllegalArgumentException("only PCM, not ${format.encoding}")
            }
            this.format = format
            this.data = data.copyOfRange(offset, offset + bufferSize)
            frame = 0
            event(LineEvent.Type.OPEN)
        }

        override fun open(stream: AudioInputStream) {
            val bytes = stream.readAllBytes()
            open(stream.format, bytes, 0, bytes.size)
        }

        override fun open() = throw IllegalArgumentException("a clip opens with its audio")

        override fun start() {
            val f = format ?: throw IllegalStateException("not open")
            synchronized(lock) {
                if (player != null) return
                player = Thread({ play(f) }, "stand-in-speaker").apply { isDaemon = true }
            }
            event(LineEvent.Type.START)
            player!!.start()
        }

        private fun play(f: AudioFormat) {
            val step = maxOf(1, (f.frameRate / 10).toInt())
            try {
                while (frame < frameLength) {
                    Thread.sleep(100)
                    frame = minOf(frameLength, frame + step)
                    write(f)
                }
            } catch (_: InterruptedException) {
                return
            }
            synchronized(lock) { player = null }
            event(LineEvent.Type.STOP)
        }

        /** What has been played so far, as a WAV. */
        private fun write(f: AudioFormat) {
            val played = data.copyOf(frame * f.frameSize)
            AudioSystem.write(AudioInputStream(played.inputStream(), f, frame.toLong()), AudioFileFormat.Type.WAVE, file)
        }

        override fun stop() {
            val t = synchronized(lock) { player.also { player = null } } ?: return
            t.interrupt()
            t.join()
            event(LineEvent.Type.STOP)
        }

        override fun close() {
            stop()
            if (format == null) return
            format = null
            event(LineEvent.Type.CLOSE)
        }

        private fun event(type: LineEvent.Type) {
            val event = LineEvent(this, type, frame.toLong())
            synchronized(listeners) { listeners.toList() }.forEach { it.update(event) }
        }

        override fun addLineListener(listener: LineListener) { synchronized(listeners) { listeners += listener } }
        override fun removeLineListener(listener: LineListener) { synchronized(listeners) { listeners -= listener } }
        override fun isOpen() = format != null
        override fun isRunning() = player != null
        override fun isActive() = player != null
        override fun getFormat(): AudioFormat = format ?: AudioFormat(AudioSystem.NOT_SPECIFIED.toFloat(), 16, 2, true, false)
        override fun getFrameLength() = format?.let { data.size / it.frameSize } ?: AudioSystem.NOT_SPECIFIED
        override fun getMicrosecondLength() = format?.let { frameLength * 1_000_000L / it.frameRate.toLong() } ?: AudioSystem.NOT_SPECIFIED.toLong()
        override fun getFramePosition() = frame
        override fun getLongFramePosition() = frame.toLong()
        override fun getMicrosecondPosition() = format?.let { frame * 1_000_000L / it.frameRate.toLong() } ?: 0L
        override fun setFramePosition(frames: Int) { frame = frames.coerceIn(0, maxOf(0, frameLength)) }
        override fun setMicrosecondPosition(microseconds: Long) { format?.let { setFramePosition((microseconds * it.frameRate / 1_000_000).toInt()) } }
        /**
         * Looping is refused here, unlike a Java Sound clip, which plays between loop points and
         * repeats with loop(count).
         */
        override fun setLoopPoints(start: Int, end: Int) = throw IllegalArgumentException("no loops")
        override fun loop(count: Int) = throw IllegalArgumentException("no loops")
        override fun drain() { player?.join() }
        override fun flush() {}
        override fun available() = 0
        override fun getBufferSize() = data.size
        override fun getLevel() = AudioSystem.NOT_SPECIFIED.toFloat()
        override fun getLineInfo() = LINE_INFO
        override fun getControls(): Array<Control> = emptyArray()
        override fun isControlSupported(control: Control.Type?) = false
        override fun getControl(control: Control.Type?): Control = throw IllegalArgumentException("no control $control")
    }

    private class Info : Mixer.Info(NAME, "stubs", "a sound file as the speaker", "1")

    companion object {
        /** The mixer's name, for `-Djavax.sound.sampled.Clip=com.bravitro.engine.stubs.SoundFileSpeaker#<name>`. */
        const val NAME = "Sound file speaker"
        private val INFO: Mixer.Info = Info()
        private val LINE_INFO = DataLine.Info(Clip::class.java, AudioFormat(AudioSystem.NOT_SPECIFIED.toFloat(), 16, 2, true, false))

        private fun target(): File? = (System.getProperty("stubs.speaker") ?: System.getenv("STUBS_SPEAKER"))
            ?.let(::File)?.takeIf { it.absoluteFile.parentFile?.isDirectory == true }
    }
}
