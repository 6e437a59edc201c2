package com.bravitro.engine.client.screens

import com.bravitro.engine.api.sse.EventKeys
import com.bravitro.engine.api.sse.SessionEvent

/** A notice about the run's context (continued from an earlier chat, inherited files), not about its progress. */
internal fun SessionEvent.isContextManagement(): Boolean =
    reason == EventKeys.CONTINUED || reason == EventKeys.CONTEXT_FILES
