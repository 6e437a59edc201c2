/*
 * Builds a microphone permission gate that is remembered across recompositions and asks
 * MicrophoneAccess for the native status. A request acts on that status: an undetermined status
 * prompts through the native bridge, and a restricted status reports false. Any other status that
 * is not authorized also reports false, after opening the system privacy settings.
 */
package com.bravitro.engine.client.voice

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.bravitro.engine.client.platform.openExternal

/**
 * The desktop mic-permission gate, backed by the macOS microphone authorization.
 * Where no native bridge is available it is always granted.
 */
@Composable
fun rememberMicPermissionGate(): MicPermissionGate {
	return remember {
		object : MicPermissionGate {
			override fun isGranted(): Boolean {
				val status = MicrophoneAccess.getMicStatus()
				// A null status, which comes from a missing bridge or a failed query, counts as
				// granted.
				return if (status != null) status == MicrophoneAccess.AUTHORIZED else true
			}

			override fun requestPermission(onResult: (Boolean) -> Unit) {
				val status = MicrophoneAccess.getMicStatus()
				if (status != null && status != MicrophoneAccess.AUTHORIZED) {
					if (status == MicrophoneAccess.NOT_DETERMINED) {
						MicrophoneAccess.requestAccess(onResult)
					} else if (status == MicrophoneAccess.RESTRICTED) {
						System.err.println("[VOICE] microphone access is restricted by a policy on this Mac")
						onResult(false)
					} else {
						System.err.println("[VOICE] microphone access is off for this app; opening its privacy settings")
						openExternal(MicrophoneAccess.PRIVACY_MICROPHONE_URL)
						onResult(false)
					}
				} else {
					onResult(true)
				}
			}
		}
	}
}
