package com.bravitro.engine.client.render

import com.bravitro.engine.api.session.SessionSummary

/** A chat of the review boards' chat lists: [id] with [title], started and last active at one fixed time. */
internal fun createSession(id: String, title: String?): SessionSummary =
    SessionSummary(sessionId = id, createdAt = "2025-12-06T09:00:00Z", lastActivity = "2025-12-06T09:00:00Z", title = title)
