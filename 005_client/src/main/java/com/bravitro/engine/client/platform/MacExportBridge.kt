package com.bravitro.engine.client.platform

import com.sun.jna.Callback
import com.sun.jna.Library

/** JNA binding to the native `ss_*` export, microphone and activity symbols. */
internal interface MacExportBridge : Library {
    /** Completion callback receiving the native result code. */
    fun interface Completion : Callback {
        /**
         * Called from native code with the raw result code; no mapping happens on this side.
         */
        fun invoke(result: Int)
    }

    /** Exports [path]; [photos] selects the photos variant. Reports through [callback]. */
    fun ss_image_export(path: String, photos: Int, callback: Completion)

    /** Current microphone permission status code. */
    fun ss_mic_status(): Int

    /** Requests microphone permission; reports through [callback]. */
    fun ss_mic_request(callback: Completion)

    /** Begins an activity for [reason]; returns the handle [ss_activity_end] takes. */
    fun ss_activity_begin(reason: String): Int

    /** Ends the activity identified by [handle]. */
    fun ss_activity_end(handle: Int)
}
