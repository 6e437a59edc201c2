package com.bravitro.engine.client.mirror

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.workspace.MirrorDiffResponse
import com.bravitro.engine.client.strings.StringResolver
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// This file shows part of the MirrorClient class: the code that pulls remote changes
// before a push and publishes changed files into the mirror. The other parts declare the members below.
// Used here, declared in other parts:
//   private sealed interface PullOutcome { PullProgress(bytesWritten: Int), PullNone, PullFailed(cause: Exception) }
//   private suspend fun changedUnchanged(mirrorKey: String, sessionId: String, local: ManifestBuild, response: MirrorDiffResponse): Set<String>
//   private suspend fun fetchFilesSerialized(mirrorKey: String, sessionId: String, paths: List<String>, extra: List<String>): Int
//   private suspend fun seedMirror2(mirrorKey: String, sessionId: String, wanted: List<MirrorManifestEntry>, flag: Boolean, kind: String, onProgress: (suspend (String) -> Unit)?, refused: MutableList<String>, held: MutableList<String>): List<MirrorManifestEntry>
class MirrorClient(
    private val workspaceId: String,
    private val logger: Logger,
    /**
     * Client-side string table.
     */
    private val messages: StringResolver,
    private val baselineStore: MirrorBaselineStore = InMemoryMirrorBaselineStore(),
) {
    /**
     * Serialises mirror syncs against each other.
     */
    private val syncMutex = Mutex()

    private companion object

    private class MirrorMismatchException(
        message: String,
        val offsetMismatch: Boolean = false,
        val hashMismatch: Boolean = false,
    ) : IllegalStateException(message)

    private class MirrorStateException(message: String) : IllegalStateException(message)


    // =================================================================
    // Server-edit pull - drains files changed on the server itself
    // =================================================================

    /**
     * Pulls the files a run changed on the server that this device had not changed.
     * Returns [PullOutcome.PullNone] when the mirror is not READY or nothing needs pulling.
     */
    private suspend fun pullRemoteChanges(
        mirrorKey: String,
        sessionId: String,
        local: ManifestBuild,
        response: MirrorDiffResponse,
    ): PullOutcome {
        /**
         * The state must equal "READY" exactly; any other value, including a different case, means
         * nothing is pulled.
         */
        if (response.mirrorState != "READY") {
            return PullOutcome.PullNone
        }

        val needed = changedUnchanged(mirrorKey, sessionId, local, response)
        if (needed.isEmpty()) {
            return PullOutcome.PullNone
        }

        return try {
            // Sorting gives the fetch a fixed path order regardless of the set's iteration order.
            val bytes = fetchFilesSerialized(mirrorKey, sessionId, needed.sorted(), emptyList())
            logger.i {
                "syncMirror($mirrorKey): pulled ${needed.size} file(s) a run changed on the server " +
                    "and this device had not ($bytes written) before sending: ${needed.take(5)}"
            }
            PullOutcome.PullProgress(bytesWritten = bytes)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.w(e) {
                "syncMirror($mirrorKey): ${needed.size} file(s) a run changed on the server could not be " +
                    "pulled (${e::class.simpleName}); they are not sent: ${needed.take(5)}"
            }
            // A failed fetch is returned as a value rather than thrown, so the caller decides
            // whether the push goes on without these files.
            PullOutcome.PullFailed(e)
        }
    }

    /**
     * syncMutex is not reentrant, so calling this from code already holding the lock would suspend
     * forever.
     */
    private suspend fun runMirrorSync(
        mirrorKey: String,
        sessionId: String,
        local: ManifestBuild,
        selected: Set<String> = local.byPath.keys,
        kind: String = "change",
        onProgress: (suspend (category: String) -> Unit)? = null,
    ): SyncResult2 = syncMutex.withLock {
        // Selected paths that are not in the local manifest are dropped here and never reach the
        // upload.
        val wanted = local.manifest.filter { it.path in selected }
        val deferred = mutableListOf<String>()
        val run = mutableListOf<String>()
        val uploaded = seedMirror2(
            mirrorKey,
            sessionId,
            wanted,
            true,
            kind,
            onProgress,
            deferred,
            run,
        )
        // Refused and run-held paths keep the hash saved before this sync, so the next
        // diff still reports them as changed.
        val baseline = baselineStore.loadBaseline(mirrorKey, sessionId)
        val loadedHashes = (baseline?.hashes ?: emptyMap())
        // Refused and held lists may share a path; the set collapses duplicates.
        val rebuild = deferred.toSet() + run
        // A refused or held path with no earlier baseline entry gets no entry here, so it stays
        // absent from the saved baseline.
        val rebuildcarried = loadedHashes.filterKeys { it in rebuild }
        // Paths outside the selection are recorded with their local manifest hash.
        val unchangedHashes = local.manifest
            .filter { it.path !in selected }
            .associate { it.path to it.sha256 }
        // Later maps win on duplicate keys, so uploaded hashes override carried ones, and carried
        // ones override unchanged ones. For example, if "a" is in unchanged as h1 and uploaded as
        // h2, the saved hash is h2.
        val committed = unchangedHashes + rebuildcarried + uploaded.associate { it.path to it.sha256 }
        baselineStore.saveBaseline(
            mirrorKey,
            sessionId,
            MirrorBaseline(committed),
            )
        logger.i {
            "syncMirror($mirrorKey): published ${uploaded.size} of ${wanted.size} changed files into the " +
                "READY mirror (${deferred.size} refused, ${run.size} held by a run, " +
                "${local.manifest.size} in folder)"
        }
        // The SyncResult2 field named refused receives the refused list, while its deferred field
        // receives the paths held by a run.
        SyncResult2(
            uploaded = uploaded.size,
            withheld = local.withheld,
            refused = deferred,
            total = local.manifest.size,
            discoveredTotal = local.candidateCount,
            filteredNonText = local.filteredUnsupportedCount,
            deferred = run,
            )
    }
}
