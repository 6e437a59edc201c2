package com.bravitro.engine.client.mirror

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.net.NetClient
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText

/**
 * Keeps a server-side mirror in step with a locally built manifest. The sync is decided per call
 * from a server diff and the stored baseline.
 */
class MirrorClient(
    private val netClient: NetClient,
    private val workspaceId: String,
    private val messages: StringResolver,
    private val logger: Logger,
    private val baselineStore: MirrorBaselineStore,
) {
    private companion object {
        // Largest upload that is still sent file by file instead of purging and seeding whole.
        private const val MAX_INCREMENTAL_FILES = 16
        private const val MAX_INCREMENTAL_BYTES = 33554432L
    }

    /** Thrown when the mirror does not match what was sent; the flags tell
     *  whether the offsets, the hashes or both differed. */
    private class MirrorMismatchException(
        message: String,
        val offsetMismatch: Boolean = false,
        val hashMismatch: Boolean = false,
    ) : IllegalStateException(message)

    private class MirrorStateException(message: String) : IllegalStateException(message)

    /** Brings the server mirror of [accountId] in line with the local manifest:
     *  uploads the files that are behind while that stays small, otherwise
     *  purges the mirror and seeds it whole. */
    suspend fun syncMirror2(
        accountId: String,
        characterId: String,
        onMirrorState: suspend (String) -> Unit,
        onMirrorStep: suspend (String) -> Unit,
        preBuilt: ManifestBuild?,
    ): SyncResult2 {
        val actorId = netClient.currentAccountId()
        netClient.authManager.requestPermission(actorId)
        val manifest = preBuilt ?: buildManifest(characterId, true)
        val diff = requestMirrorDiff(accountId, manifest.manifest)
        /**
         * Only an explicit false short-circuits. A null mirrorRequired falls through to the full
         * sync.
         */
        if (diff.mirrorRequired == false) {
            return SyncResult2(
                0,
                manifest.details,
                emptyList(),
                manifest.manifest.size,
                true,
                manifest.candidateCount,
                manifest.filteredUnsupportedCount,
            )
        }

        /**
         * Limits are enforced before any pull or upload, and again on a rebuilt manifest, because
         * the pull can change local sizes.
         */
        checkLimits(manifest)

        val indicator = classifyChange(accountId, characterId, manifest, diff)
        // A pull that made progress changed the local files: rebuild the
        // manifest and diff it again before deciding what to upload.
        val frame = if (indicator is PullOutcome.PullProgress) {
            val refreshed = buildManifest(characterId, true)
            checkLimits(refreshed)
            requestMirrorDiff(accountId, refreshed.manifest).let { refreshed to it }
        } else {
            manifest to diff
        }
        val (postPullManifest, postPullDiff) = frame
        /**
         * filesPulled is reported on every result after a pull, including results where nothing
         * was uploaded.
         */
        val diffedWritten =
            (indicator as? PullOutcome.PullProgress)?.written ?: 0

        /**
         * The baseline is saved only when the server reports READY and has no differing or missing
         * paths. Otherwise the stored baseline stays as it was.
         */
        if (postPullDiff.mirrorState == "READY" && postPullDiff.changed.isEmpty() && postPullDiff.onlyOnClient.isEmpty()) {
            // The server already has these exact files: record them as the baseline.
            baselineStore.saveManifest(accountId, characterId, postPullManifest.manifest)
            logger.i { "syncMirror($accountId): mirror already matches $characterId — nothing to upload" }
            return SyncResult2(
                0,
                postPullManifest.details,
                emptyList(),
                postPullManifest.manifest.size,
                true,
                postPullManifest.candidateCount,
                postPullManifest.filteredUnsupportedCount,
                filesPulled = diffedWritten,
            )
        }

        val lostHeads = changedUnchanged(
            accountId,
            characterId,
            postPullManifest,
            postPullDiff,
        )
        /**
         * The log lists at most 5 paths, while the full sorted list goes into the result.
         */
        if (lostHeads.isNotEmpty()) logger.w {
            "syncMirror($accountId): ${lostHeads.size} file(s) changed on " +
                "the server and not here are left for a pull, not sent: " +
                lostHeads.take(5).toString()
        }

        val removedLost = removedUnchanged(
            accountId,
            characterId,
            postPullManifest,
            postPullDiff,
        )
        if (removedLost.isNotEmpty()) logger.w {
            "syncMirror($accountId): ${removedLost.size} file(s) removed on " +
                "the server and unchanged here are not sent again: " +
                removedLost.take(5).toString()
        }

        // Files this device has to send: everything the server lacks or holds
        // differently, except what is left for a pull or already removed there.
        val needUpload =
            (postPullDiff.changed + postPullDiff.onlyOnClient).toSet() - lostHeads - removedLost
        /**
         * Unlike the check above, this one tolerates a non-empty diff, as long as every differing
         * path is left for a pull or already removed on the server.
         */
        if (postPullDiff.mirrorState == "READY" && needUpload.isEmpty()) {
            logger.i {
                "syncMirror($accountId): nothing of this device's is behind the READY mirror — nothing to upload"
            }
            return SyncResult2(
                0,
                postPullManifest.details,
                emptyList(),
                postPullManifest.manifest.size,
                true,
                postPullManifest.candidateCount,
                postPullManifest.filteredUnsupportedCount,
                filesPulled = diffedWritten,
                remoteChangedSinceLastSync = lostHeads.sorted(),
                localRemovedReconciled = removedLost.sorted(),
            )
        }
        var uploadBytes = 0L
        /**
         * Paths with no size in entryBytes count as 0 bytes, so they never push the total over the
         * byte limit.
         */
        for (p in needUpload) uploadBytes += postPullManifest.entryBytes[p] ?: 0L

        // Small enough, and at most half of the manifest: upload only the files that are behind.
        if (postPullDiff.mirrorState == "READY" &&
            needUpload.size <= MAX_INCREMENTAL_FILES &&
            uploadBytes <= MAX_INCREMENTAL_BYTES &&
            needUpload.size * 2 <= postPullManifest.manifest.size
        ) {
            // Incremental path: every gate must hold. Mirror READY, at most 16 files, at most
            // 33554432 bytes (32 MiB), and no more than half the manifest. With 40 manifest
            // entries, 20 files behind pass the half check and 21 do not.
            return runMirrorSync(
                accountId, characterId, postPullManifest, needUpload, actorId,
                onMirrorStep,
            ).copy(
                filesPulled = diffedWritten,
                remoteChangedSinceLastSync = lostHeads.sorted(),
                localRemovedReconciled = removedLost.sorted(),
            )
        }
        // A purge would overwrite server changes that were never pulled here.
        if (postPullDiff.mirrorState == "READY" && lostHeads.isNotEmpty()) {
            logger.e {
                "syncMirror($accountId): ${needUpload.size} files behind, but ${lostHeads.size} " +
                    "a run changed on the server are not pulled" +
                    " — not purging over them"
            }
            if (indicator is PullOutcome.PullFailed) {
                // A failed pull is passed on with its own failure so the caller can report why the
                // server changes are still missing.
                throw ConflictException(lostHeads.sorted(), indicator.failure)
            }
            throw IllegalStateException(
                messages.format(UiText.MIRROR_LOCAL_CONFLICT, lostHeads.take(5).joinToString(", ")),
            )
        }

        /**
         * Permission is requested again just before the destructive purge. The check at the start
         * may be stale after the pull and the diff requests.
         */
        netClient.authManager.requestPermission(actorId)
        logger.i {
            "syncMirror($accountId): mirror ${postPullDiff.mirrorState}, ${needUpload.size} of " +
                "${postPullManifest.manifest.size} files ($uploadBytes bytes) behind " +
                "— purging and seeding whole"
        }
        /**
         * The purge happens before the seed, so a failure after this line leaves the server mirror
         * emptied until a later sync seeds it.
         */
        purgeWithRetry(accountId, postPullDiff.mirrorState, onMirrorState)

        // Files removed on the server are left out of the seed.
        val removedEntries = postPullManifest.manifest.filter { it.path in removedLost }
        val seedManifest = if (removedEntries.isEmpty()) {
            postPullManifest
        } else {
            var removedBytes = 0L
            for (entry in removedEntries) removedBytes += postPullManifest.entryBytes[entry.path] ?: 0L
            // candidateCount and totalBytes are adjusted together with the manifest so the seed
            // result stays consistent. For example, dropping 2 entries of 10 and 30 bytes lowers
            // candidateCount by 2 and totalBytes by 40.
            postPullManifest.copy(
                manifest = postPullManifest.manifest - removedEntries.toSet(),
                candidateCount = postPullManifest.candidateCount - removedEntries.size,
                totalBytes = postPullManifest.totalBytes - removedBytes,
                entryBytes = postPullManifest.entryBytes - removedLost,
            )
        }
        val sealed = seedMirror3(
            accountId, characterId, onMirrorStep, actorId, seedManifest, removedEntries,
        )
        /**
         * The seed result keeps its own remoteChangedSinceLastSync. Reaching this point with a
         * READY mirror means lostHeads was empty.
         */
        return sealed.copy(
            filesPulled = diffedWritten,
            localRemovedReconciled = removedLost.sorted(),
        )
    }
}
