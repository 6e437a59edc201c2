package com.bravitro.engine.client.screens

/**
 * A connection or RPC problem in a session, as a stable code rather than text. Each case maps to a
 * localizable text key via [errorCode], and [message] resolves it for display.
 */
public sealed interface SessionFailure {
    /** Reconnecting to the server. */
    public data object Reconnecting : SessionFailure
    /** Live updates are paused. */
    public data object LiveUpdatesPaused : SessionFailure
    /** The connection was lost. */
    public data object Disconnected : SessionFailure

    /** The server reported an error, with its status (if any). */
    public data class ServerError(val status: Int?) : SessionFailure

    /** A send or abort action failed, with an optional [detail]. */
    public data class ActionFailed(val action: ActionKind, val detail: String?) : SessionFailure {
        /** The user action that failed. */
        public enum class ActionKind { SEND, ABORT }
    }

    /** An internal error with an optional developer [detail]. */
    public data class InternalError(val detail: String?) : SessionFailure
    /** Access to the session was refused. */
    public data object AccessRefused : SessionFailure
}
