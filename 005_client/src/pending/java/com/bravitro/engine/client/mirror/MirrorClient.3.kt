package com.bravitro.engine.client.mirror

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.workspace.GitIgnoreTemplate
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Pulls mirror files into a local project. Local files are deleted only when the baseline records
 * them and they are not gitignored.
 */
class MirrorClient internal constructor(
    private val baselineStore: MirrorBaselineStore,
    private val messages: StringResolver,
) {
    /**
     * Downloads [relativePaths] from the mirror without deleting anything locally.
     * Serialized via [syncMutex].
     */
    suspend fun fetchFiles(workspaceId: String, projectPath: String, relativePaths: List<String>): Int =
        fetchFilesSerialized(workspaceId, projectPath, relativePaths, emptyList())

    /**
     * Every mirror write goes through this lock, so transfers and deletes for one client never
     * overlap.
     */
    private suspend fun fetchFilesSerialized(
        workspaceId: String,
        projectPath: String,
        toDownload: List<String>,
        toDelete: List<String>,
    ): Int = syncMutex.withLock {
        syncMirrorFiles(workspaceId, projectPath, toDownload, toDelete)
    }

    /**
     * Reconciles the local project with the mirror. Returns either:
     *
     *  - [SyncResult.Pulled] with counts of downloaded / deleted files, OR
     *  - [SyncResult.MirrorNotReady] when the mirror state is not `READY`, OR
     *  - [SyncResult.DeleteCapExceeded] when the proposed local-delete count exceeds the
     *    safety cap.
     */
    suspend fun pullForVerify(workspaceId: String, projectPath: String): SyncResult {
        val clientManifest = getManifest(projectPath)
        val diff = requestMirrorDiff(workspaceId, clientManifest)
        // Any state other than exactly "READY" returns before the baseline is read, so a missing
        // baseline never raises an error while the mirror is not ready.
        if (diff.mirrorState != "READY") {
            logger.i { "pullForVerify($workspaceId): mirror state ${diff.mirrorState} — skipping reconciliation" }
            return SyncResult.MirrorNotReady(diff.mirrorState)
        }

        val baseline = baselineStore.read(workspaceId, projectPath)
        // With no baseline but no local-only paths, execution continues; the baseline filter below
        // then keeps nothing, so no file is deleted.
        if (baseline == null && diff.onlyOnClient.isNotEmpty()) {
            // No deletion history for this workspace yet while local-only paths exist — refuse
            // rather than delete files we have no corroborating deletion-history for.
            error(messages.resolve(UiText.MIRROR_NO_DELETION_HISTORY))
        }
        // Only paths recorded in the baseline may be deleted, and gitignored paths never are.
        val trustedTrackedDeletions = diff.removedFromMirror()
            .filter { p -> baseline?.hashes?.containsKey(p) == true }
        val perFileDeletable = trustedTrackedDeletions.filter { p ->
            !GitIgnoreTemplate.isIgnored(p)
        }
        // Backstop: refuse when the deletions exceed max(count/5, 50) of the local manifest.
        val cap = maxOf(clientManifest.size / 5, 50)
        // Worked numbers: 1000 local files gives a cap of 200, while 100 files gives 50, because
        // the floor of 50 wins below 250 files. Exceeding the cap returns before any download or
        // delete.
        if (perFileDeletable.size > cap) {
            logger.e {
                "pullForVerify($workspaceId): REFUSING — diff wants ${perFileDeletable.size} deletions " +
                    "(cap $cap of ${clientManifest.size} files). Mirror state suspect; nothing touched."
            }
            return SyncResult.DeleteCapExceeded(
                wouldDelete = perFileDeletable.size,
                totalFiles = clientManifest.size,
            )
        }

        val syncTargets = diff.changed + diff.onlyOnMirror

        // Downloads and deletions run in one locked call, so a concurrent fetchFiles cannot
        // interleave with this reconciliation.
        val downloaded = fetchFilesSerialized(workspaceId, projectPath, syncTargets, perFileDeletable)
        // This reports the planned deletion count, not a count returned by the sync itself.
        val deleted = perFileDeletable.size
        logger.i { "pullForVerify($workspaceId): downloaded=$downloaded deleted=$deleted (mirror=${diff.mirrorState})" }
        return SyncResult.Pulled(downloaded = downloaded, deleted = deleted)
    }

    private val syncMutex = Mutex()

    private val logger = Logger.withTag("MirrorClient")

    private companion object

    private class MirrorStateException(message: String) : IllegalStateException(message)

    /**
     * Mismatch between the mirror and the client; the flags tell which kind of mismatch was found.
     */
    private class MirrorMismatchException(
        message: String,
        val offsetMismatch: Boolean = false,
        val hashMismatch: Boolean = false,
    ) : IllegalStateException(message)
}
