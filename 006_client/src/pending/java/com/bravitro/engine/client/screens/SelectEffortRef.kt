package com.bravitro.engine.client.screens

import com.bravitro.engine.api.workflow.EffortLevel

/**
 * Bound to one host; a null level is forwarded as is.
 */
class SelectEffortRef(
    private val host: SessionHost,
) {
    /** Forwards the effort selection to [SessionHost.onSelectEffort]. */
    operator fun invoke(level: EffortLevel?) {
        host.onSelectEffort(level)
    }
}
