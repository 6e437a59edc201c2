/*
 * Wraps Java Sound capture at 16 kHz, 16-bit mono. isSupported checks for a matching line,
 * openLine opens and starts one, and createService uses the check to decide whether any session
 * component exists.
 */
package com.bravitro.engine.client.audio

import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.voice.AudioCapture
import com.bravitro.engine.client.voice.AudioRecorder
import com.bravitro.engine.client.strings.UiText
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.DataLine
import javax.sound.sampled.TargetDataLine

// 16 kHz, 16-bit, mono, signed, little-endian capture.
private val AUDIO_FORMAT = AudioFormat(16000f, 16, 1, true, false)
/**
 * Describes a capture line in AUDIO_FORMAT; the support check and openLine both test against it.
 */
private val LINE_INFO = DataLine.Info(TargetDataLine::class.java, AUDIO_FORMAT)

/** Can the OS open a microphone line in this format? False when it cannot or the check fails. */
fun isSupported(): Boolean =
  try {
    AudioSystem.isLineSupported(LINE_INFO)
  } catch (_: Throwable) {
    // Any Throwable from the check, errors included, counts as unsupported.
    false
  }

/** Open and start a microphone line, or throw when none is supported (gate with [isSupported]). */
fun openLine(): TargetDataLine {
  // error throws IllegalStateException carrying the MICROPHONE_UNAVAILABLE text.
  if (!AudioSystem.isLineSupported(LINE_INFO)) error(DefaultStrings.get(UiText.MICROPHONE_UNAVAILABLE))
  val line = AudioSystem.getLine(LINE_INFO) as TargetDataLine
  try {
    line.open(AUDIO_FORMAT)
    line.start()
  } catch (e: Exception) {
    // Closes the line if open or start fails, so the device is not left held, then rethrows the
    // original exception.
    line.close()
    throw e
  }
  return line
}

/** A new session component when a microphone line is supported, else null. */
fun createService(): AudioCapture? {
  // A null here makes createDictation fall back to UnavailableDictation.
  if (!isSupported()) return null
  return AudioRecorder()
}
