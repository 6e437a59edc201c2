package com.bravitro.engine.client.screens.chat

import com.bravitro.engine.api.session.SessionSummary

/**
 * The Chats tab's two-state model for a session's busy state.
 */
enum class SessionState {
    /**
     * The state whenever no run is in progress for this session.
     */
    WAITING_ON_YOU,

    /** A run is in progress for this session. */
    WORKING,
}

/**
 * The row's live state: waiting-on-you takes priority over working; null
 * for an idle row.
 */
internal fun statusOf(summary: SessionSummary): SessionState? = when {
  // Checked first so that a session that is both awaiting answers and active reports
  // WAITING_ON_YOU. aggregateStatus applies the same priority across many rows by taking the
  // lowest SessionState, and it returns null when the input is empty or every row is idle.
  summary.awaitingAnswers -> SessionState.WAITING_ON_YOU
  summary.active -> SessionState.WORKING
  else -> null
}

/**
 * The most urgent live state among [sessions] (the lowest [SessionState]),
 * or null when every session is idle.
 */
internal fun aggregateStatus(
  sessions: Iterable<SessionSummary>,
): SessionState? =
  sessions.mapNotNull { statusOf(it) }.minOrNull()
