package com.bravitro.engine.client.audio

import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiText
import kotlin.math.sqrt

/**
 * Shapes captured mono 16-bit PCM into the upload format: a compact 8 kHz
 * WAV with leading and trailing silence trimmed.
 *  - **Endpointing**: frames under [SILENCE_THRESHOLD] are cut, with a
 *    short pad (~300 ms) kept around speech so word edges survive.
 *  - **8 kHz resampling**: 16 kHz capture is 2:1-decimated after trimming.
 */
object WavEncoder {
  /** Capture sample rate that trimming assumes and [Downsampler] converts to. */
  const val TARGET_SAMPLE_RATE: Int = 16_000

  /** Maximum recording size in bytes: 600 seconds of 8 kHz mono 16-bit PCM. */
  const val MAX_RECORDING_BYTES: Int = 9_600_000

  /**
   * Pad is computed by integer division, so PAD_MILLIS should stay a multiple of this (300 / 20 =
   * 15 whole frames).
   */
  private const val FRAME_MILLIS: Int = 20

  /** Audio kept on each side of the detected speech. */
  private const val PAD_MILLIS: Int = 300

  /** RMS in the 0.0–1.0 PCM range at or below which a frame counts as silence. */
  private const val SILENCE_THRESHOLD: Float = 0.005f

  /**
   * Trims both ends of [pcm] (mono LE 16-bit PCM at [sampleRate]) at
   * [SILENCE_THRESHOLD], padding speech edges by 15 frames (300 ms).
   * All-silence or too-short input returns [pcm] unchanged.
   */
  fun trimSilence(pcm: ByteArray, sampleRate: Int = TARGET_SAMPLE_RATE): ByteArray {
    // At 16 kHz: 16 samples per ms × 20 ms × 2 bytes = 640 bytes per frame.
    val frameBytes = (sampleRate / 1000) * FRAME_MILLIS * 2
    // Input of one frame or less has nothing to trim and is returned as is.
    if (pcm.size <= frameBytes) return pcm
    val frameCount = pcm.size / frameBytes
    // If no frame is voiced, the recording is kept whole rather than emptied.
    val first = (0 until frameCount).firstOrNull { frameHasVoice(pcm, frameBytes, it) } ?: return pcm
    // The search stops at first, which is known voiced, so first() cannot throw.
    val last = (frameCount - 1 downTo first).first { frameHasVoice(pcm, frameBytes, it) }
    val pad = PAD_MILLIS / FRAME_MILLIS
    val startByte = (maxOf(0, first - pad)) * frameBytes
    // Clamped to the array end; this may include a trailing partial frame beyond frameCount.
    val endByte = minOf(pcm.size, (last + 1 + pad) * frameBytes)
    // An untrimmed input comes back as the same array, not a copy.
    return if (startByte == 0 && endByte == pcm.size) pcm else pcm.copyOfRange(startByte, endByte)
  }

  /** Whether the frame at [index] is louder than [SILENCE_THRESHOLD]. */
  private fun frameHasVoice(pcm: ByteArray, frameBytes: Int, index: Int): Boolean =
      computeRms(pcm.copyOfRange(index * frameBytes, minOf(pcm.size, (index + 1) * frameBytes))) >
          SILENCE_THRESHOLD

  /** Linear RMS of 16-bit PCM in [0.0, 1.0] — the silence gate's metric.
   *  [len] bounds how many leading bytes count. */
  fun computeRms(pcm: ByteArray, len: Int = pcm.size): Float {
    var sumSquares = 0.0
    var i = 0
    // Samples are little-endian: the low byte is masked unsigned, and the high byte is
    // sign-extended through toShort. An odd trailing byte is ignored.
    while (i + 1 < len) {
      val sample = (((pcm[i].toInt() and 0xFF) or (pcm[i + 1].toInt() shl 8))
          .toShort()).toDouble()
      sumSquares += sample * sample
      i += 2
    }
    val samples = len / 2
    // Fewer than two bytes reports silence instead of dividing by zero. A full-scale -32768 gives
    // slightly over 1.0 before coerceIn.
    return if (samples == 0) 0f
    else (sqrt(sumSquares / samples) / Short.MAX_VALUE).toFloat().coerceIn(0f, 1f)
  }

  /**
   * Downsamples 16 kHz mono PCM to 8 kHz by averaging each pair of adjacent
   * samples into one output sample. A trailing incomplete pair is dropped.
   */
  fun decimateByTwo(pcm16k: ByteArray): ByteArray {
    // Only whole 4-byte pairs count, so a 10-byte input yields 4 output bytes (2 samples).
    val out = ByteArray((pcm16k.size / 4) * 2)
    val samples = out.size / 2
    for (s in 0 until samples) {
      val i = s * 4
      val a = (pcm16k[i].toInt() and 0xFF) or (pcm16k[i + 1].toInt() shl 8)
      val j = i + 2
      val b = (pcm16k[j].toInt() and 0xFF) or (pcm16k[j + 1].toInt() shl 8)
      // The sum is taken as Int, so two extremes cannot overflow. Division truncates toward zero,
      // so (-3 + 0) / 2 = -1.
      val avg = ((a.toShort().toInt() + b.toShort().toInt()) / 2)
      out[s * 2] = avg.toByte()
      out[s * 2 + 1] = (avg shr 8).toByte()
    }
    return out
  }

  /** 44-byte canonical PCM WAV header (mono, 16-bit, [sampleRate]) + [pcm]. */
  fun addWavHeader(pcm: ByteArray, sampleRate: Int = TARGET_SAMPLE_RATE): ByteArray {
    val header = ByteArray(44)
    fun ascii(offset: Int, s: String) { for (i in s.indices) header[offset + i] = s[i].code.toByte() }
    fun intLE(offset: Int, v: Int) { for (i in 0..3) header[offset + i] = (v ushr (8 * i)).toByte() }
    fun shortLE(offset: Int, v: Int) { for (i in 0..1) header[offset + i] = (v ushr (8 * i)).toByte() }

    ascii(0, "RIFF")
    // RIFF size counts the 36 header bytes after this field plus the data.
    intLE(4, 36 + pcm.size)
    ascii(8, "WAVE")
    ascii(12, "fmt ")
    // Length of the fmt chunk body, which is 16 for plain PCM.
    intLE(16, 16)
    shortLE(20, 1) // PCM format
    shortLE(22, 1) // mono
    intLE(24, sampleRate)
    // Rate × 1 channel × 2 bytes, so 8000 gives 16000.
    intLE(28, sampleRate * 2) // byte rate
    shortLE(32, 2) // block align
    shortLE(34, 16) // bits per sample
    ascii(36, "data")
    intLE(40, pcm.size)
    return header + pcm
  }

  /**
   * The upload-finalize path: raw 16 kHz PCM -> [trimSilence] at the capture
   * rate (frame geometry is defined in capture samples, so trimming precedes
   * decimation), [decimateByTwo] to 8 kHz, [addWavHeader] at 8 kHz, wrapped
   * as an [UploadFile]. Throws [IllegalStateException] for an empty recording.
   */
  fun encodeToUpload(pcm16k: ByteArray): UploadFile {
    // Only empty input fails here. Silent but non-empty audio passes through untrimmed.
    check(pcm16k.isNotEmpty()) { DefaultStrings.get(UiText.RECORDING_EMPTY) }
    val pcm8k = decimateByTwo(trimSilence(pcm16k))
    // The header rate must match the decimated data, which is 8000 and not the capture rate.
    return UploadFile(
        bytes = addWavHeader(pcm8k, sampleRate = 8000),
        fileName = "voice.wav",
        contentType = "audio/wav",
    )
  }

  /**
   * Streaming converter from any capture rate at or above [TARGET_SAMPLE_RATE]
   * down to it. Each output sample is the mean of the input samples since the
   * previous one, emitted by a phase accumulator; the averaging state carries
   * across [resample] calls so chunk boundaries do not misalign samples.
   */
  class Downsampler(private val fromRate: Int) {
    private var sum = 0L
    private var count = 0
    private var phase = 0L

    init {
      // At most one output is written per input sample, so upsampling cannot work.
      require(fromRate >= TARGET_SAMPLE_RATE) {
        "capture rate $fromRate Hz is below $TARGET_SAMPLE_RATE Hz"
      }
    }

    fun resample(chunk: ByteArray): ByteArray {
      val samples = chunk.size / 2
      // Carried phase can add at most one sample per chunk, and two spares are reserved. At 48
      // kHz, 960 samples → 320 + 2.
      val out = ByteArray(((samples.toLong() * TARGET_SAMPLE_RATE / fromRate).toInt() + 2) * 2)
      var o = 0
      var i = 0
      // An odd trailing byte in a chunk is dropped, not carried over.
      while (i + 1 < chunk.size) {
        sum += (((chunk[i].toInt() and 0xFF) or (chunk[i + 1].toInt() shl 8))
            .toShort()).toLong()
        count++
        phase += TARGET_SAMPLE_RATE
        // At 16 kHz every input is emitted as is. At 48 kHz every third one is emitted, averaging
        // three.
        if (phase >= fromRate) {
          phase -= fromRate
          // count is at least 1 here, since it was just incremented.
          val avg = (sum / count).toInt()
          out[o++] = avg.toByte()
          out[o++] = (avg shr 8).toByte()
          sum = 0
          count = 0
        }
        i += 2
      }
      // The result may be empty when a short chunk completes no group.
      return out.copyOf(o)
    }
  }
}
