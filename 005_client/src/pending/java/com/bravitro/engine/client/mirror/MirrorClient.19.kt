package com.bravitro.engine.client.mirror

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.workspace.FilesNeeded
import com.bravitro.engine.api.workspace.FilesNeededAck
import com.bravitro.engine.api.workspace.MirrorManifestEntry
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.storage.ProjectFolderBinding
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.util.concurrent.CancellationException

internal class MirrorClient(
    private val tenant: TenantClient,
    private val accountStore: AccountStateStore,
    private val projectStore: ProjectFolderBinding,
    private val workspaceId: String,
    private val messages: StringResolver,
    private val log: Logger = Logger.withTag("MirrorClient"),
) {
    private companion object

    private class UploadRejectedException(
        message: String,
        val offsetMismatch: Boolean = false,
        val hashMismatch: Boolean = false,
    ) : IllegalStateException(message)

    private class MirrorStateException(message: String) : IllegalStateException(message)

    /**
     * Mid-run resend over the server's file list.
     *
     * Re-sends only the files the server asked for whose local content still matches the
     * requested hash, then acknowledges the paths that could not be sent. A failure on one
     * file is logged and the file is reported as missing.
     *
     * @return number of files re-sent.
     */
    suspend fun resendNeededFiles(
        sessionId: String,
        projectPath: String,
        filesNeeded: FilesNeeded,
    ): Int {
        var resent = 0
        val stillMissing = mutableListOf<String>()
        for (fileNeed in filesNeeded.files) {
            // A failure here falls to the catch below, so the path is reported missing instead of
            // ending the loop.
            val resentThisFile = try {
                val relativePath = normalizePath(fileNeed.path)
                // Checked again for each file, so a binding that changes mid-run stops the
                // remaining sends.
                projectStore.verifyBinding(workspaceId, projectPath)
                val current = ProjectFileStore(projectPath).readSummary(relativePath)
                // A null requested hash accepts any local content; a file gone locally or with
                // other content is not sent.
                if (current != null && (fileNeed.sha256 == null || current.sha256 == fileNeed.sha256)) {
                    resendFile(sessionId, projectPath, relativePath)
                    true
                } else {
                    false
                }
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (failure: Exception) {
                log.w { "resendForRun($sessionId): one file could not be sent — ${failure::class.simpleName}" }
                false
            }

            // The server's own path is reported, not the normalized one, so the ack matches what
            // was asked.
            if (resentThisFile) resent++ else stillMissing += fileNeed.path
        }

        // Report what could not be sent. Best-effort: a failure is only logged.
        try {
            // Sent even when every file went out, with an empty list, so the request is always
            // answered.
            httpClient().post("/v1/sessions/$sessionId/mirror/files-needed/ack") {
                accountStore.applyBearerAuth(this, projectStore.requireOwner())
                contentType(ContentType.Application.Json)
                setBody(FilesNeededAck(filesNeeded.requestId, stillMissing))
            }
                .checkResponse(accountStore, "files-needed ack")
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (failure: Exception) {
            log.w { "resendForRun($sessionId): acknowledgement not delivered — ${failure::class.simpleName}" }
        }

        log.i {
            "resendForRun($sessionId): sent=$resent of ${filesNeeded.files.size}, missing=${stillMissing.size}"
        }
        return resent
    }

    /**
     * Describes a seed result for display using the client's strings. Null when there is
     * nothing worth explaining.
     */
    fun describeSeedStatus(sync: SyncResult): String? {
        // Checked before isComplete, so a run with nothing uploadable still gets a message.
        if (sync.uploadableCount == 0 && !sync.hasPending) {
            // Nothing uploadable and nothing still pending.
            return messages.resolve(UiText.MIRROR_SEED_NOTHING_UPLOADABLE)
        }
        // A complete run has nothing to explain, even when some counts are nonzero.
        if (sync.isComplete) return null
        val parts = buildList {
            if (sync.excludedCount > 0) add(messages.resolve(UiText.MIRROR_SEED_EXCLUDED, sync.excludedCount))
            if (sync.withheld.isNotEmpty()) {
                // At most three names are listed; the count still shows the full size, e.g. 5
                // withheld shows 5 with three names.
                add(messages.resolve(UiText.MIRROR_SEED_WITHHELD, sync.withheld.size) + ": " + sync.withheld.take(3).joinToString(", "))
            }
            if (sync.rejected.isNotEmpty()) {
                add(messages.resolve(UiText.MIRROR_SEED_REJECTED, sync.rejected.size) + ": " + sync.rejected.take(3).joinToString(", "))
            }
            if (sync.activeRuns.isNotEmpty()) add(messages.resolve(UiText.RUN_ACTIVE_HERE))
        }
        // Can be an empty string when incomplete but no part applies.
        return parts.joinToString("; ")
    }

    /**
     * One "path:sha256" line per entry, each ending in a newline.
     */
    private fun manifestLine(entry: MirrorManifestEntry): CharSequence =
        entry.path + ":" + entry.sha256 + "\n"
}
