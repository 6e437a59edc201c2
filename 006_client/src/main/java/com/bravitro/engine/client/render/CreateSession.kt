package com.bravitro.engine.client.render

import com.bravitro.engine.api.session.SessionSummary

// The review boards' chat entry, moved here from MemoryReviewRenderer.kt (which waits in src/pending) for the boards that build.
fun createSession(id: String, title: String, memoryOn: Boolean = false): SessionSummary =
    SessionSummary(id, "2026-11-08T09:00:00Z", "2026-11-08T10:30:00Z", title = title, memoryOff = !memoryOn)
