package com.bravitro.engine.client.screens.chat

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
