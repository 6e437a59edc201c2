package com.bravitro.engine.client.platform

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Receives published messages and exposes the current selections. The companion
 * [DefaultStateSink] is the default implementation.
 */

interface StateSink {
    val selections: StateFlow<Set<String>>
    fun publish(tag: String, detail: String, silently: Boolean, message: Any)

    /**
     * The companion is the default, so StateSink itself can be passed wherever a StateSink is
     * expected.
     */
    companion object DefaultStateSink : StateSink {
        override fun publish(tag: String, detail: String, silently: Boolean, message: Any) {
            // forwardMessage drops detail, so it is never passed on from here.
            forwardMessage(tag, detail, silently, message)
        }

        // Read-only view of [selected].
        override val selections: StateFlow<Set<String>>
            get() = selected.asStateFlow()
    }
}
