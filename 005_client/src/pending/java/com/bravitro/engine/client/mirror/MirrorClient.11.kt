package com.bravitro.engine.client.mirror

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.workspace.MirrorDiffResponse
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.EngineStrings
import kotlin.time.TimeSource
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex

internal class MirrorClient(
    private val http: EngineHttpClient,
    private val baseUrl: String,
    private val workspaceId: String,
    private val messages: EngineStrings,
    private val logger: Logger,
    private val baselineStore: MirrorBaselineStore = MirrorBaselineStore.None,
    private val scanLock: Mutex = Mutex(),
) {

    /**
     * Paths the diff would remove from the mirror whose manifest hash still equals the
     * stored baseline hash. Only a READY mirror with resident uploads is checked; any
     * other state, or a missing baseline, yields an empty set.
     */
    private suspend fun removedUnchanged(
        workspaceId: String,
        mirrorKey: String,
        build: ManifestBuild,
        diff: MirrorDiffResponse,
    ): Set<String> {
        // A mirror that is not READY, or that has no resident-upload info, is never checked
        // against the baseline, so nothing is reported as removed-but-unchanged for it.
        if (diff.mirrorState != "READY" || diff.uploadsResident == null) return emptySet()
        val baseline = baselineStore.loadBaseline(workspaceId, mirrorKey) ?: return emptySet()
        val hashes = build.manifest.associate { it.path to it.sha256 }
        // A path is kept only when the baseline has a hash for it and that hash equals the current
        // manifest hash. A path that is missing from both still gives null == null, and the null
        // check stops that from counting as a match.
        return diff.removedFromMirror()
            .filter { path -> baseline.hashes[path] != null && baseline.hashes[path] == hashes[path] }
            .toSet()
    }

    /**
     * Paths the diff reports as changed whose manifest hash still equals the stored
     * baseline hash. A missing baseline yields an empty set.
     */
    private suspend fun changedUnchanged(
        workspaceId: String,
        mirrorKey: String,
        build: ManifestBuild,
        diff: MirrorDiffResponse,
    ): Set<String> {
        val baseline = baselineStore.loadBaseline(workspaceId, mirrorKey) ?: return emptySet()
        val hashes = build.manifest.associate { it.path to it.sha256 }
        return diff.changed
            .filter { path -> baseline.hashes[path] != null && baseline.hashes[path] == hashes[path] }
            .toSet()
    }

    /**
     * Purges, retrying while the purge is refused with ERR_WORKFLOW_ACTIVE.
     *
     * Retries back off exponentially (1s, doubling) and are bounded to [MAX_WAIT_MS]
     * from the first attempt. Any other error, and an ACTIVE that outlives the budget,
     * propagates to the caller unchanged.
     */
    private suspend fun purgeWithRetry(
        workspaceId: String,
        mirrorKey: String,
        purge: suspend (String) -> Unit,
    ) {
        // The monotonic mark measures the budget from the first attempt, so changes to the wall
        // clock cannot stretch or shorten it.
        val start = TimeSource.Monotonic.markNow()
        var waitMs = INITIAL_BACKOFF_MS
        var attempt = 0
        while (true) {
            attempt++
            try {
                purge(mirrorKey)
                // A try count above one means at least one ERR_WORKFLOW_ACTIVE refusal came before
                // this success.
                if (attempt > 1) {
                    logger.i { "syncMirror($workspaceId): purge accepted on try $attempt once the chat's run had finished" }
                }
                return
            } catch (e: ApiException) {
                val elapsedMs = start.elapsedNow().inWholeMilliseconds
                val transient = e.errorCode == com.bravitro.engine.api.error.ErrorCode.ERR_WORKFLOW_ACTIVE
                // The retry runs only if the next wait still ends within MAX_WAIT_MS of the first
                // attempt. With waits of 1s, 2s, 4s and 8s, the fourth wait would end past 15s
                // once call time is added, so in practice about three retries happen.
                if (transient && elapsedMs + waitMs <= MAX_WAIT_MS) {
                    logger.w { "syncMirror($workspaceId): purge refused while the chat's run finishes (try $attempt, $elapsedMs ms so far); retrying in $waitMs ms" }
                    delay(waitMs)
                    // The wait doubles only after it is used, so each check sees the delay that
                    // would come next.
                    waitMs *= 2
                } else {
                    throw e
                }
            }
        }
    }

    /**
     * The delays are in milliseconds and bound only the time spent waiting between purge attempts.
     */
    private companion object {
        const val INITIAL_BACKOFF_MS = 1_000L
        const val MAX_WAIT_MS = 15_000L
    }

    /**
     * A mirror sync check that failed; [offsetMismatch] and [hashMismatch] tell which
     * kind of mismatch was seen.
     */
    private class MirrorMismatchException(
        message: String,
        val offsetMismatch: Boolean = false,
        val hashMismatch: Boolean = false,
    ) : IllegalStateException(message)

    /**
     * A mirror state the client cannot reconcile locally.
     */
    private class MirrorStateException(message: String) : IllegalStateException(message)
}
