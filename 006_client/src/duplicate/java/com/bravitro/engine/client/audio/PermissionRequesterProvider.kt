/*
 * Builds a Compose-remembered permission gate that turns the bridge's microphone status into a
 * decision. An unreadable or authorized status grants at once. A not-determined status prompts
 * through MicPermission. A restricted status refuses, and any other status refuses and opens the
 * privacy settings.
 */
@file:JvmName("PermissionRequesterProvider")

package com.bravitro.engine.client.audio

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.bravitro.engine.client.platform.BrowserLauncher

/**
 * Remembers a microphone permission gate backed by the macOS bridge. Without the bridge the gate
 * reports granted and `requestPermission` passes straight through.
 *
 * @return A stable gate instance.
 */
@Composable
fun rememberMicPermissionGate(): ComposerEvents {
  // remember has no keys, so the same gate object survives recompositions, while the status is
  // still read fresh on every call.
  return remember {
    object : ComposerEvents {
      override fun isGranted(): Boolean {
        val status = MicPermission.getMicStatus()
        return status == null || status == MicPermission.statusAuthorized
      }

      override fun requestPermission(onResult: (Boolean) -> Unit) {
        val status = MicPermission.getMicStatus()
        if (status == null || status == MicPermission.statusAuthorized) {
          onResult(true)
        } else if (status == MicPermission.statusNotDetermined) {
          // Only this branch can answer later, on the AWT event thread once the bridge replies.
          MicPermission.requestMicAccess(onResult)
        } else if (status == MicPermission.statusRestricted) {
          System.err.println("[VOICE] microphone access is restricted by a policy on this Mac")
          onResult(false)
        } else {
          // Denied: open the privacy settings instead of asking again.
          System.err.println("[VOICE] microphone access is off for this app; opening its privacy settings")
          BrowserLauncher.open(MicPermission.privacySettingsUrl)
          onResult(false)
        }
      }
    }
  }
}
