/*
 * Wraps the native bridge's microphone status query and access request, and treats access as
 * granted when no bridge exists. A request builds one completion, registers it with
 * NativeExportBridge while the native request is pending, and passes it to the bridge. The native
 * callback and the failure path each deliver a result only if their call to release that
 * completion returns true.
 */
package com.bravitro.engine.client.voice

import com.bravitro.engine.client.platform.MacExportBridge
import com.bravitro.engine.client.platform.NativeExportBridge
import java.awt.EventQueue
import java.util.concurrent.atomic.AtomicReference

object MicrophoneAccess {
	@JvmField
	var lastKnownStatus: Int = 0

	/**
	 * The microphone authorization status reported by the native bridge, or null when
	 * there is no bridge or the query fails.
	 */
	fun getMicStatus(): Int? {
		val bridge = NativeExportBridge.bridge ?: return null
		// Any exception from the native query is logged by class name and becomes null.
		return runCatching { bridge.ss_mic_status() }
			.onFailure {
				System.err.println("[VOICE] microphone status unavailable: " + it::class.simpleName)
			}
			.getOrNull()
	}

	fun requestAccess(done: (Boolean) -> Unit) {
		val bridge = NativeExportBridge.bridge
		if (bridge == null) {
			done(true)
			return
		}
		val completionHolder = AtomicReference<MacExportBridge.Completion?>()
		// The completion reads itself back from the holder, so the holder must be filled before
		// the bridge can invoke it.
		completionHolder.set(MacExportBridge.Completion { status -> dispatchCompletion(completionHolder, done, status) })
		// Registered while the native request is pending
		NativeExportBridge.retainCompletion(
			completionHolder.get() ?: throw UninitializedPropertyAccessException("lateinit property completion has not been initialized")
		)
		try {
			bridge.ss_mic_request(
				completionHolder.get() ?: throw UninitializedPropertyAccessException("lateinit property completion has not been initialized")
			)
		} catch (e: Throwable) {
			System.err.println("[VOICE] microphone request unavailable: " + e::class.simpleName)
			// On failure, done(true) runs only when this path's release returns true, so a result
			// the callback already claimed is not reported twice.
			if (NativeExportBridge.releaseCompletion(
					completionHolder.get() ?: throw UninitializedPropertyAccessException("lateinit property completion has not been initialized")
				)
			) {
				done(true)
			}
		}
	}

	private fun reportResult(done: (Boolean) -> Unit, status: Int) {
		done(status == 1)
	}

	// Delivers the result on the AWT event thread, only if the completion was still registered
	private fun dispatchCompletion(completionHolder: AtomicReference<MacExportBridge.Completion?>, done: (Boolean) -> Unit, status: Int) {
		if (NativeExportBridge.releaseCompletion(
				completionHolder.get() ?: throw UninitializedPropertyAccessException("lateinit property completion has not been initialized")
			)
		) {
			// Results are posted to the AWT event thread instead of running on the native
			// callback's thread.
			EventQueue.invokeLater { reportResult(done, status) }
		}
	}

	const val NOT_DETERMINED: Int = 0
	const val RESTRICTED: Int = 1
	const val AUTHORIZED: Int = 3
	const val PRIVACY_MICROPHONE_URL: String = "x-apple.systempreferences:com.apple.preference.security?Privacy_Microphone"
}
