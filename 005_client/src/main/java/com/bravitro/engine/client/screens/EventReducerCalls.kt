package com.bravitro.engine.client.screens

import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.client.screens.state.statusLabel
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText

/** The narration a progress event carries in its own words: its task counts or a known status line. */
object EventReducer {
    fun hasProgressMessage(event: SessionEvent): Boolean =
        event.tasksCompleted != null && event.tasksTotal != null ||
            event.message?.let { statusLabel(it) != it } == true

    fun progressMessage(event: SessionEvent, strings: StringResolver): String? {
        val completed = event.tasksCompleted
        val total = event.tasksTotal
        if (completed != null && total != null) return strings(UiText.ACTIVITY_TASKS_PROGRESS, completed, total)
        return event.message?.let { statusLabel(it, strings) }
    }
}
