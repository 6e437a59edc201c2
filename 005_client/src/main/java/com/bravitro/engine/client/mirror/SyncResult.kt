/*
 * Sync outcomes: a pull with counts, an unready mirror with its state, or a stop with deletion and
 * manifest counts.
 */
package com.bravitro.engine.client.mirror

sealed interface SyncResult {
    data class Pulled(
        val downloaded: Int,
        val deleted: Int,
    ) : SyncResult

    data class MirrorNotReady(val mirrorState: String) : SyncResult

    data class DeleteCapExceeded(
        val wouldDelete: Int,
        val manifestSize: Int,
    ) : SyncResult
}
