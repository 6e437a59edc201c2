package com.bravitro.engine.client.voice

/**
 * Lets callers check or obtain microphone access before recording.
 */
interface MicPermissionGate {
	/**
	 * True when recording can start right away. Never triggers an OS prompt.
	 */
	fun isGranted(): Boolean
	/**
	 * Ensure recording can proceed. If [isGranted] already, calls
	 * [onResult] immediately. If undetermined, prompts the user and calls
	 * [onResult] with the outcome. If denied or restricted, calls
	 * [onResult] with false.
	 */
	fun requestPermission(onResult: (Boolean) -> Unit)
}
