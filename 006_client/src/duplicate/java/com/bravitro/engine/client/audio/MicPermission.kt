/*
 * Reads and requests macOS microphone access through the native bridge that MacBridgeProvider
 * supplies. A status read returns null when there is no bridge or the bridge call throws, and
 * callers treat that null as unknown. A request retains its completion until either the bridge
 * calls back or the call itself throws. Both paths call onResult only when
 * MacBridgeProvider.release returns true. Bridge answers are posted to the AWT event thread, while
 * a failed call reports on the caller's thread.
 */
package com.bravitro.engine.client.audio

import com.bravitro.engine.client.platform.MacBridgeProvider
import com.bravitro.engine.client.platform.MacExportBridge
import java.awt.EventQueue
import kotlin.jvm.JvmField

/**
 * The macOS microphone permission, read and requested through the native bridge. Without the
 * bridge the status is unknown and a request reports `true`.
 */
object MicPermission {
  const val privacySettingsUrl: String =
    "x-apple.systempreferences:com.apple.preference.security?Privacy_Microphone"

  // Microphone authorization status values reported by the bridge.
  const val statusNotDetermined: Int = 0

  const val statusRestricted: Int = 1

  const val statusAuthorized: Int = 3
  @JvmField var cachedStatus: Int = statusNotDetermined
  fun getMicStatus(): Int? {
    val bridge = MacBridgeProvider.bridgeOrNull() ?: return null
    // Any throwable from the bridge ends up as null, the same result as having no bridge.
    return runCatching { bridge.ss_mic_status() }
      .onFailure { System.err.println("[VOICE] microphone status unavailable: ${it::class.simpleName}") }
      .getOrNull()
  }

  fun requestMicAccess(onResult: (Boolean) -> Unit) {
    val bridge = MacBridgeProvider.bridgeOrNull()
    if (bridge == null) {
      onResult(true)
      return
    }
    // lateinit is needed because the completion's own body refers to it in order to release it.
    lateinit var completion: MacExportBridge.Completion
    completion =
      MacExportBridge.Completion { given ->
        // Called with the bridge's answer; 1 means granted.
        if (MacBridgeProvider.release(completion)) EventQueue.invokeLater { onResult(given == 1) }
      }
    // Retained before the bridge call, so a callback that arrives during ss_mic_request can
    // already release it.
    MacBridgeProvider.retain(completion)
    try {
      bridge.ss_mic_request(completion)
    } catch (error: Throwable) {
      System.err.println("[VOICE] microphone request unavailable: ${error::class.simpleName}")
      // The request could not be made: report granted unless the completion was already used.
      if (MacBridgeProvider.release(completion)) onResult(true)
    }
  }
}
