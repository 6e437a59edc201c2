package com.bravitro.engine.client.platform

import java.util.IdentityHashMap

/**
 * Holds an activity assertion through the native bridge while runs are
 * live. Reference-counted by key: the assertion is taken when the first
 * run starts and released when the last one ends.
 */
internal object RunActivityTracker {
    private val activeRuns = IdentityHashMap<Any, Unit>()
    private var activityId = 0
    private var warnedUnavailable = false

    private const val ACTIVITY_LABEL = "Request in progress"

    @Synchronized
    fun setRunActive(key: Any, active: Boolean) {
        // Keys are compared by identity, so two equal but distinct objects count as separate runs.
        // Removing an unknown key does nothing.
        if (active) activeRuns[key] = Unit else activeRuns.remove(key)
        // Without a bridge the key set is still kept, so the assertion is taken on the next call
        // once a bridge appears.
        val bridge = NativeExportBridge.bridge ?: return
        runCatching {
            // A begin that returns 0 leaves activityId at 0, so the next call tries to begin
            // again.
            if (activeRuns.isNotEmpty() && activityId == 0) {
                activityId = bridge.ss_activity_begin(ACTIVITY_LABEL)
                System.err.println("[RUN-ACTIVITY] held: ${activeRuns.size} live run(s)")
            } else if (activeRuns.isEmpty() && activityId != 0) {
                bridge.ss_activity_end(activityId)
                activityId = 0
                System.err.println("[RUN-ACTIVITY] released")
            }
        }.onFailure { t ->
            // A failing native call is reported once instead of crashing the caller.
            if (!warnedUnavailable) {
                System.err.println("[RUN-ACTIVITY] unavailable: ${t::class.simpleName}")
                warnedUnavailable = true
            }
        }
    }
}
