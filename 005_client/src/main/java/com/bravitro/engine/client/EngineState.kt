package com.bravitro.engine.client

import com.bravitro.engine.api.client.ScreenId
import com.bravitro.engine.api.client.SlotContent
import com.bravitro.engine.api.client.SlotId

/**
 * Top-level engine state.
 *
 * - [Loading]: before a route is resolved.
 * - [Ready]: normal operation on [Ready.activeScreen].
 * - [UpgradeRequired]: a client of at least [UpgradeRequired.minVersion] is required.
 * - [Error]: a failure of some [Error.kind], with a message and the retry count.
 * - [Offline]: transport failure, retrying or the server is starting. Keeps
 *   [Offline.lastGood] when a ready state is available.
 */
sealed interface EngineState {
    data object Loading : EngineState

    data class Ready(
        val specId: String,
        val activeScreen: ScreenId,
        val slotContents: Map<SlotId, SlotContent>,
        val featureFlags: Map<String, Boolean>,
        val themeTokens: Map<String, String>,
    ) : EngineState

    data class UpgradeRequired(val minVersion: String) : EngineState

    /**
     * The retry count starts at zero, so a new error reports no retries until the caller passes
     * one.
     */
    data class Error(
        val kind: ErrorCategory,
        val message: String,
        val retryAttempt: Int = 0,
    ) : EngineState

    /** The offline route's probes of the daemon: [failedChecks] counts those it did not answer. */
    data class ConnectionState(val failedChecks: Int = 0)

    /**
     * Carries the last ready state so the screen can keep showing it while retrying; null when no
     * ready state has been reached yet.
     */
    data class Offline(
        val lastGood: Ready? = null,
        val retryAttempt: Int = 0,
        val serverStarting: Boolean = false,
    ) : EngineState
}
