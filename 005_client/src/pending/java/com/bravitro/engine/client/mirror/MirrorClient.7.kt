package com.bravitro.engine.client.mirror

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.workspace.MirrorCommitRequest
import com.bravitro.engine.api.workspace.MirrorManifestEntry
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.storage.ProjectFolderBinding
import com.bravitro.engine.client.strings.StringResolver

/**
 * Each instance is tied to one workspaceId, which every seed checks against the storage binding
 * before doing any work.
 */
class MirrorClient(
    private val netClient: AccountStateStore,
    private val storage: ProjectFolderBinding,
    private val workspaceId: String,
    private val messages: StringResolver,
    private val logger: Logger, private val baselineStore: MirrorBaselineStore,
) {

    private companion object

    /** Failure that records whether the offset and/or the hash did not match. */
    private class UploadMismatchException(
        message: String,
        val offsetMismatch: Boolean = false,
        val hashMismatch: Boolean = false,
    ) : IllegalStateException(message)

    private class MirrorSyncException(message: String) : IllegalStateException(message)

    /**
     * Seeds the mirror [mirrorKey] from a local session: uploads the session's files,
     * commits the manifest and saves it as the baseline.
     *
     * @param accountId    the account to authorise; defaults to [AccountStateStore.currentAccountId].
     * @param prebuilt     a manifest built earlier; built here when null.
     * @param extraEntries entries saved with the baseline next to the committed ones.
     */
    suspend fun seedMirror(
        mirrorKey: String,
        sessionId: String,
        onFile: suspend (path: String) -> Unit = {},
        accountId: String? = netClient.currentAccountId(),
        prebuilt: ManifestBuild? = null,
        extraEntries: List<MirrorManifestEntry> = emptyList(),
    ): SyncResult {
        // --- Verify the bound session matches the supplied id ----------------
        storage.verifyBinding(
            workspaceId = workspaceId,
            sessionId = sessionId,
        )

        // --- Get the auth token -------------------------------------------------
        netClient.authManager.requestPermission(
            context = accountId,
        )

        // --- Build the manifest unless a pre-built one was given, then check its limits -
        val manifest = prebuilt ?: buildManifest(sessionId = sessionId, true)
        // Runs on a prebuilt manifest too, so a caller-supplied manifest cannot bypass the limits.
        checkLimits(manifest = manifest)

        // --- Phase 1: upload the files ------------------------------------------
        val byteSink = mutableListOf<MirrorManifestEntry>()
        // Collects files that could not be uploaded; its size is reported as localFailskipped,
        // separate from the manifest's own withheld list, which is reported as
        // localEngineWithheld.
        val withheld = mutableListOf<WithheldFile>()
        val reconciledManifest = uploadFiles(
            mirrorKey = mirrorKey,
            sessionId = sessionId,
            entries = manifest.manifest,
            reconcile = false,
            accountId = accountId,
            onFile = onFile,
            withheld = withheld,
            byteSink = byteSink,
        )

        // --- Phase 2: commit the manifest ---------------------------------------
        // Digest over one line per uploaded entry, in sorted order.
        val manifestText = reconciledManifest
            .sortedBy { it.path }
            .joinToString(separator = "") { manifestLine(it) }
        // The commit request carries this digest as expectedDigest, so the line format and the
        // path sort must match whatever the digest is checked against; reordering or changing
        // manifestLine would make every commit disagree.
        val finalDigest = hexDigest(manifestText.encodeToByteArray())

        // Request auth again before the commit.
        netClient.authManager.requestPermission(
            context = accountId,
        )

        // Local counts sent with the commit so both sides can compare how many candidates were
        // matched, skipped as unsupported, withheld by the manifest build and skipped on upload
        // failure.
        val request = MirrorCommitRequest(
            expectedDigest = finalDigest,
            localCandidatesMatched = manifest.candidateCount,
            localUnsupportedSkipped = manifest.filteredUnsupportedCount,
            localEngineWithheld = manifest.withheld.size,
            localFailskipped = withheld.size,
        )
        commitMirror(
            mirrorKey = mirrorKey,
            manifest = reconciledManifest, request = request,
        )

        // The baseline is saved only after commitMirror returns, so a failed commit leaves the
        // previous baseline in place. extraEntries go into the baseline only, not into the
        // committed digest or file count.
        baselineStore.saveManifest(mirrorKey, sessionId, reconciledManifest + extraEntries)
        logger.i { "seedMirror($mirrorKey): ${reconciledManifest.size} files committed" }
        // Reports the committed count next to the pre-upload manifest size; the gap between them
        // comes from files skipped during upload.
        return SyncResult(
            reconciledManifest.size,
            manifest.withheld,
            withheld,
            manifest.manifest.size,
            candidateCount = manifest.candidateCount,
            unsupportedCount = manifest.filteredUnsupportedCount,
            byteSink = byteSink,
        )
    }
}
