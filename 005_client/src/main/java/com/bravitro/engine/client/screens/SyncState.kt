/*
 * Models sync progress as one of: idle; queued with an optional position; running or waiting with
 * an optional phase name; or ended with one of four outcomes.
 */
package com.bravitro.engine.client.screens

sealed interface SyncState {
    data object Idle : SyncState

    data class Queued(val position: Int?) : SyncState

    data class Running(val phase: String?) : SyncState

    data class Waiting(val phase: String?) : SyncState

    data class Ended(val kind: EndKind) : SyncState {
        enum class EndKind { COMPLETE, FAILED, DECLINED, STOPPED }
    }
}
