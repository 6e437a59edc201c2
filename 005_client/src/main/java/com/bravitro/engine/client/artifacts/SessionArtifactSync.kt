package com.bravitro.engine.client.artifacts

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.session.SessionArtifactsResponse
import com.bravitro.engine.client.mirror.sha256Hex
import com.bravitro.engine.client.mirror.MirrorClient2
import com.bravitro.engine.client.mirror.normalizePath
import com.bravitro.engine.client.mirror.writeText
import com.bravitro.engine.client.storage.StoredTextFile
import java.util.concurrent.CancellationException

/**
 * Log messages name syncSessionArtifactsToProject rather than this file's function name.
 */
private val logger = Logger.withTag("SessionArtifactSync")

/**
 * Resolve the current text of one session artifact.
 *
 * Tries the `deliverables/` prefix first and falls back to the legacy
 * `sharpshooter/` prefix. [read] is given a fully resolved relative path and
 * returns its text, or null when it cannot be read.
 *
 * @param sessionId Session the artifact belongs to.
 * @param fileName Leaf file name of the artifact (e.g. `document.md`).
 * @param read Reads text for a relative path; returns null when unreadable.
 */
suspend fun readArtifactText(
    sessionId: String,
    fileName: String,
    read: suspend (String) -> String?,
): String? = read("$deliverablesFolder/$sessionId/$fileName")
    ?: read("sharpshooter/$sessionId/$fileName")

/**
 * Read one session artifact as a stored file. Mirrors [readArtifactText]'s
 * `deliverables/`-then-legacy prefix fallback.
 */
suspend fun readArtifactFile(
    sessionId: String,
    fileName: String,
    read: suspend (String) -> StoredTextFile?,
): StoredTextFile? = read("$deliverablesFolder/$sessionId/$fileName")
    ?: read("sharpshooter/$sessionId/$fileName")

/**
 * Mirror a finished session's artifact set into the project folder.
 *
 * Each artifact present in [response] keeps its own leaf name (`document.md`,
 * `synthesis.md`, `spec.xml`, `plan.xml`) and is written through
 * [writeArtifactFile] under [projectRoot], in the session path given by
 * `deliverables/<sessionId>`, where [readArtifactText] looks first.
 *
 * @param projectRoot Project path the session's target path is resolved against.
 * @param sessionId Session the artifacts belong to.
 * @param response Sync response carrying the inline artifact content.
 * @param baseline Last-synced hash baseline, if the platform keeps one.
 * @param keepExisting Never overwrite an existing deliverable whose content
 *   differs.
 */
suspend fun syncSessionArtifacts(
    projectRoot: String,
    sessionFolder: String,
    sessionId: String,
    response: SessionArtifactsResponse,
    baseline: BaselineStore?,
    keepExisting: Boolean = false,
): SyncResult {
    val client = MirrorClient2()
    val targetPath = client.joinPaths(projectRoot, "$deliverablesFolder/$sessionId")

    // An empty response still reports success with zero uploads, so callers need not treat a
    // session without deliverables as an error.
    if (!hasArtifactContent(response)) {
        logger.d { "syncSessionArtifactsToProject: no artifact content to write for session $sessionId" }
        return SyncResult(success = true, fileCount = 0, targetPath = targetPath, errorMessage = null)
    }

    return try {
        var written = 0
        var keptEdits = 0
        collectArtifactFiles(response).forEach { (fileName, content) ->
            val path = client.joinPaths(targetPath, fileName)
            when (
                writeArtifactFile(
                    fileName = fileName,
                    content = content,
                    baseline = baseline,
                    read = {
                        if (client.exists(path)) {
                            // Bytes are decoded as UTF-8 to match the encodeToByteArray used when
                            // hashing, so identical files hash the same.
                            client.readBytes(path).decodeToString()
                        } else {
                            null
                        }
                    },
                    write = { writeText(client, path, it) },
                    keepExisting = keepExisting,
                )
            ) {
                WriteOutcome.WRITTEN -> written++
                WriteOutcome.KEPT_EDIT -> keptEdits++
                WriteOutcome.KEPT_EXISTING,
                WriteOutcome.UNCHANGED,
                -> Unit
            }
        }
        logger.i { "syncSessionArtifactsToProject: wrote $written file(s), kept $keptEdits edited, in $targetPath for session $sessionId" }
        // fileCount counts only WRITTEN files; unchanged and kept files are excluded, for
        // example 4 artifacts with 1 edited and 1 identical give written=2, keptEdits=1.
        SyncResult(success = true, fileCount = written, targetPath = targetPath, errorMessage = null, keptEdits = keptEdits)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        logger.e(e) { "syncSessionArtifactsToProject: failed writing to $targetPath for session $sessionId: ${e.message}" }
        SyncResult(success = false, fileCount = 0, targetPath = targetPath, errorMessage = e.message ?: "Unknown error writing artifacts to project folder")
    }
}

/**
 * Whether a sync response carries any deliverable content at all.
 */
fun hasArtifactContent(response: SessionArtifactsResponse): Boolean {
    return response.documentContent != null ||
        response.synthesisContent != null ||
        response.specContent != null ||
        response.planContent != null
}

/** The `(leaf file name, content)` pairs present in [response], in write order. */
fun collectArtifactFiles(response: SessionArtifactsResponse): List<Pair<String, String>> {
    // The fixed order here sets the write order; the null checks match hasArtifactContent, so an
    // empty list only arises when that returns false.
    return buildList {
        response.documentContent?.let { add("document.md" to it) }
        response.synthesisContent?.let { add("synthesis.md" to it) }
        response.specContent?.let { add("spec.xml" to it) }
        response.planContent?.let { add("plan.xml" to it) }
    }
}

/**
 * Encode an artifact path with [normalizePath]: a relative path with `/` separators that cannot
 * leave its base folder.
 */
fun encodeArtifactPath(path: String): String = normalizePath(path)

/**
 * Core of the sync write contract: write a deliverable that does not exist
 * yet, leave one whose content already matches untouched, rewrite a changed
 * one only when the last-synced hash baseline verifies the on-disk copy as
 * the synced-down one, and report a local edit otherwise.
 *
 * [read]/[write] bracket the caller's platform step; [read] returns null when
 * the file does not exist yet.
 *
 * @param keepExisting Never overwrite an existing deliverable whose content
 *   differs.
 */
suspend fun writeArtifactFile(
    fileName: String,
    content: String,
    baseline: BaselineStore?,
    read: suspend () -> String?,
    write: suspend (String) -> Unit,
    keepExisting: Boolean = false,
): WriteOutcome {
    val incomingHash = sha256Hex(content.encodeToByteArray())
    val existing = read()
    if (existing == null) {
        write(content)
        // The baseline records the hash of what was written, so a later sync can tell whether the
        // on-disk copy was edited since.
        baseline?.recordEntry(fileName, incomingHash)
        return WriteOutcome.WRITTEN
    }
    // Comparing digests rather than text means a byte-identical file takes this branch even when
    // no baseline exists.
    if (sha256Hex(existing.encodeToByteArray()) == incomingHash) {
        // Already the latest copy: pin the baseline and leave the bytes untouched.
        baseline?.recordEntry(fileName, incomingHash)
        return WriteOutcome.UNCHANGED
    }
    // Checked before the baseline, so keepExisting wins even when the baseline would allow an
    // overwrite; the baseline is not updated here.
    if (keepExisting) return WriteOutcome.KEPT_EXISTING
    // A missing baseline counts as unverified, so without a baseline a differing file is always
    // kept as a local edit and never overwritten.
    val existingUnchanged = baseline?.verifyEntry(fileName, sha256Hex(existing.encodeToByteArray())) ?: false
    if (!existingUnchanged) {
        logger.w { "deliverable $fileName differs from the last synced copy: the local edit is kept" }
        return WriteOutcome.KEPT_EDIT
    }
    // Reached only when the on-disk copy still matches the last synced hash, so overwriting loses
    // no local change.
    write(content)
    baseline?.recordEntry(fileName, incomingHash)
    return WriteOutcome.WRITTEN
}

/** Archive deliverables folder for a session (durable artifacts). */
internal const val deliverablesFolder = "deliverables"
