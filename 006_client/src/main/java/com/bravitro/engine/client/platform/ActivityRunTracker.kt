package com.bravitro.engine.client.platform

import java.util.IdentityHashMap

/**
 * Holds a bridge activity while any tracked request is live: it begins when the first
 * request is tracked and ends when the last one is removed.
 */
object ActivityRunTracker {
    // Live requests keyed by identity, mapped to their labels.
    private val liveRequests = IdentityHashMap<Any, String>()
    private var activityId = 0   // guarded by `this`
    private var unavailableReported = false

    // Label passed to the bridge when the activity begins.
    private const val requestLabel = "Request in progress"

    /**
     * Mark [request] started (true) or ended (false) under [label], publish the live labels,
     * and sync the activity accordingly.
     */
    @Synchronized
    fun track(label: String, request: Any, active: Boolean) {
        // Identity keys keep equal but distinct requests apart; re-tracking one request replaces
        // its label, and removing an untracked one changes nothing.
        if (active) liveRequests[request] = label else liveRequests.remove(request)
        // Published even without a bridge; duplicate labels collapse into one entry.
        selected.value = liveRequests.values.toSet()
        val bridge = NativeExportBridge.bridge ?: return
        runCatching {
            // activityId 0 means none is held, so one activity spans all overlapping requests.
            if (liveRequests.isNotEmpty() && activityId == 0) {
                activityId = bridge.ss_activity_begin(requestLabel)
                System.err.println("[RUN-ACTIVITY] held: ${liveRequests.size} live run(s)")
            } else if (liveRequests.isEmpty() && activityId != 0) {
                bridge.ss_activity_end(activityId)
                activityId = 0
                System.err.println("[RUN-ACTIVITY] released")
            }
        }.onFailure {
            // Only the first failure is logged.
            if (!unavailableReported) {
                System.err.println("[RUN-ACTIVITY] unavailable: ${it::class.simpleName}")
            }
            unavailableReported = true
        }
    }
}
