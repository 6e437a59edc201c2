/*
 * Mirrors a session's artifact texts from a server response into a local session folder, one fixed
 * file name per non-null field. syncSessionArtifacts builds the file list, then hands each file to
 * writeDeliverable with callbacks that read and write through a MirrorClient. writeDeliverable
 * compares SHA-256 hashes of the new text, the file on disk and the hash recorded in the
 * HistoryStore to decide whether to write, skip or keep a local copy. The history is keyed by bare
 * file name and is updated only after a write or a match, so it always reflects the last content
 * known to be on disk.
 */
@file:JvmName("SessionArtifactSync")

package com.bravitro.engine.client.sync

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.contract.ApiContract
import com.bravitro.engine.api.session.SessionArtifactsResponse
import com.bravitro.engine.client.mirror.MirrorClient
import com.bravitro.engine.client.mirror.sha256Hex
import com.bravitro.engine.client.mirror.writeContent
import com.bravitro.engine.client.storage.StoredDeliverable
import java.util.concurrent.CancellationException

/*
 * Resolves deliverables by path, trying `deliverables/` before
 * `sharpshooter/`, and writes every artifact of a session into the
 * session's directory under a local folder. A file whose content is not
 * the last synced copy is kept rather than overwritten.
 */

/** Root prefix under which deliverables are looked up first. */
const val DELIVERABLES_DIR = "deliverables"

private val logger = Logger.withTag("SessionArtifactSync")

/**
 * Resolve a deliverable's content through a [callback] that looks a
 * path up, first under `deliverables/` and then under `sharpshooter/`.
 *
 * [callback] returns the content, or null when that path is absent; the
 * second path is only tried when the first yields null.
 */
suspend fun resolveDeliverable(
    artifactName: String,
    fileName: String,
    callback: suspend (String) -> String?
): String? =
    callback("$DELIVERABLES_DIR/$artifactName/$fileName") ?: callback("sharpshooter/$artifactName/$fileName")

/**
 * Like [resolveDeliverable], but looks up a stored deliverable record,
 * trying `deliverables/` then `sharpshooter/`. Returns null when neither
 * holds it.
 */
suspend fun fetchStoredDeliverable(
    artifactName: String,
    fileName: String,
    callback: suspend (String) -> StoredDeliverable?
): StoredDeliverable? =
    callback("$DELIVERABLES_DIR/$artifactName/$fileName") ?: callback("sharpshooter/$artifactName/$fileName")

/**
 * Writes every artifact present in [response] into the session's
 * directory under [folder], consulting [history] so a locally edited
 * file is kept rather than overwritten.
 *
 * Returns a successful outcome with nothing written when the response
 * has no artifact content. Write failures are caught and reported in the
 * outcome; cancellation is rethrown.
 */
suspend fun syncSessionArtifacts(
    folder: String,
    projectName: String,
    sessionId: String,
    response: SessionArtifactsResponse,
    history: HistoryStore?,
    keepExisting: Boolean = false
): SyncOutcome {
    val mirror = MirrorClient()
    // The session folder is resolved before the empty check so that even the no-content outcome
    // reports where artifacts would live.
    val sessionFolder = mirror.resolve(folder, ApiContract.sessionDirName(sessionId))

    // hasAnyArtifact checks the same four fields that listArtifactFiles reads, so a false result
    // means the loop would write nothing; returning early gives that case its own log line.
    if (!hasAnyArtifact(response)) {
        logger.d { "syncSessionArtifactsToProject: no artifact content to write for session $sessionId" }
        return SyncOutcome(
            succeeded = true,
            filesWritten = 0,
            artifactFolder = sessionFolder,
            errorMessage = null
        )
    }

    var filesWritten = 0
    var editsKept = 0
    try {
        // Files are handled in the fixed order document, synthesis, spec, plan; a throw from any
        // of them ends the loop for the rest.
        for ((fileName, content) in listArtifactFiles(response)) {
            val filePath = mirror.resolve(sessionFolder, fileName)
            // Only WRITTEN and KEPT_EDIT are counted, so UNCHANGED and KEPT_EXISTING leave both
            // counters untouched.
            when (writeDeliverable(
                fileName, content, history,
                {
                    if (mirror.exists(filePath)) {
                        // Existing content is compared as decoded text, so the hash in
                        // writeDeliverable is taken over its re-encoded bytes.
                        mirror.readBytes(filePath).decodeToString()
                    } else {
                        null
                    }
                },
                { mirror.writeContent(filePath, it) },
                keepExisting = keepExisting
            )) {
                WriteOutcome.WRITTEN -> filesWritten++
                WriteOutcome.KEPT_EDIT -> editsKept++
                else -> Unit
            }
        }

        logger.i { "syncSessionArtifactsToProject: wrote $filesWritten file(s), kept $editsKept edited, in $sessionFolder for session $sessionId" }

        return SyncOutcome(
            succeeded = true,
            filesWritten = filesWritten,
            artifactFolder = sessionFolder,
            errorMessage = null,
            editsKept = editsKept
        )
    } catch (e: Exception) {
        // Rethrowing cancellation lets a cancelled coroutine stop, instead of the cancellation
        // being reported as a failed sync.
        if (e is CancellationException) throw e
        logger.e(e) { "syncSessionArtifactsToProject: failed writing to $sessionFolder for session $sessionId: ${e.message}" }
        // The failure outcome always reports zero files written and no edit count, whatever was
        // written before the exception.
        return SyncOutcome(
            succeeded = false,
            filesWritten = 0,
            artifactFolder = sessionFolder,
            errorMessage = e.message ?: "Unknown error writing artifacts to project folder"
        )
    }
}

fun hasAnyArtifact(response: SessionArtifactsResponse): Boolean =
    response.documentContent != null ||
        response.synthesisContent != null ||
        response.specContent != null ||
        response.planContent != null

/**
 * For example, a response with only documentContent and planContent set yields [("document.md",
 * …), ("plan.xml", …)].
 */
fun listArtifactFiles(response: SessionArtifactsResponse): List<Pair<String, String>> = buildList {
    response.documentContent?.let { add("document.md" to it) }
    response.synthesisContent?.let { add("synthesis.md" to it) }
    response.specContent?.let { add("spec.xml" to it) }
    response.planContent?.let { add("plan.xml" to it) }
}

fun sanitizePath(s: String): String = ApiContract.sanitizePath(s)

/**
 * Writes a single deliverable safely.
 *
 * - no existing file → write via [writer], record the hash, WRITTEN.
 * - existing content equals the new content → record the hash, UNCHANGED.
 * - content differs and [keepExisting] is set → KEPT_EXISTING.
 * - content differs and [history] confirms the existing file is the last
 *   synced copy → write, record the hash, WRITTEN.
 * - otherwise, including when there is no history → the local edit is
 *   kept, KEPT_EDIT.
 */
suspend fun writeDeliverable(
    fileName: String,
    content: String,
    history: HistoryStore?,
    fetch: suspend () -> String?,
    writer: suspend (String) -> Unit,
    keepExisting: Boolean = false
): WriteOutcome {
    // Both sides are hashed from UTF-8 bytes of their text, so the comparison is byte-exact on the
    // encoded strings.
    val newHash = sha256Hex(content.encodeToByteArray())
    val existing = fetch()

    if (existing != null) {
        val fileHash = sha256Hex(existing.encodeToByteArray())
        if (fileHash == newHash) {
            // Already current: record its hash.
            history?.recordSynced(fileName, newHash)
            return WriteOutcome.UNCHANGED
        }
        // This check comes before the history lookup, so with keepExisting set a differing file is
        // never overwritten, even when history says it is unedited.
        if (keepExisting) return WriteOutcome.KEPT_EXISTING
        // Overwrite only when the history confirms the file on disk is the
        // last synced copy; otherwise it is treated as a local edit.
        if (history?.isUnchangedSinceSync(fileName, fileHash) != true) {
            logger.w { "deliverable $fileName differs from the last synced copy: the local edit is kept" }
            return WriteOutcome.KEPT_EDIT
        }
    }

    // If writer throws, no hash is recorded and the exception reaches the caller; in
    // syncSessionArtifacts that becomes a failed outcome.
    writer(content)
    // The new hash is recorded after the write, so a later sync sees this exact content as the
    // last synced copy and may overwrite it.
    history?.recordSynced(fileName, newHash)
    return WriteOutcome.WRITTEN
}
