package com.bravitro.engine.client.mirror

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.storage.ProjectFolderBinding
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext

class MirrorClient(
    private val storage: ProjectFolderBinding,
    private val messages: StringResolver,
    private val logger: Logger,
    private val scopeId: String,
    private val stateStore: MirrorStateStore
) {
    private companion object

    private class MirrorMismatchException(
        message: String,
        val offsetMismatch: Boolean = false,
        val hashMismatch: Boolean = false,
    ) : IllegalStateException(message)

    private class MirrorStateException(message: String) : IllegalStateException(message)

    private suspend fun syncFiles(
        workspaceId: String,
        sessionId: String,
        wantedFiles: List<String>,
        deletedFiles: List<String>
    ): Int {
        /**
         * The scope is checked again after the download, since the session may have changed while
         * the pull was suspended.
         */
        storage.assertActiveScope(scopeId, sessionId)
        /**
         * With nothing requested or deleted, no baseline is read and no file is touched.
         */
        if (wantedFiles.isEmpty() && deletedFiles.isEmpty()) return 0
        val baseline = stateStore.readMirrorBaseline(workspaceId, sessionId)
            ?: MirrorBaseline(emptyMap())
        val wanted = wantedFiles.map { normalizeSourcePath(it) }.toSet()
        val files = pullFiles(workspaceId, wanted.toList())
        storage.assertActiveScope(scopeId, sessionId)
        /**
         * Every requested path must come back; a path missing from the download would otherwise be
         * treated as deleted.
         */
        check(files.keys == wanted) {
            "Mirror download did not contain exactly the requested files"
        }
        val localCopies = LinkedHashMap<String, ByteArray?>()
        val conflicts = ArrayList<String>()

        // A local file conflicts when it matches neither the download nor the last synced baseline.
        for (path in wanted + deletedFiles) {
            normalizeSourcePath(path)
            val localBytes = MirrorFolder(sessionId).readMirrorFile(path)
            localCopies[path] = localBytes
            val localHash = localBytes?.let { hashBytes(it) }
            val downloadedHash = files[path]?.let { hashBytes(it) }
            // A file that is absent locally and absent from the download has equal null hashes, so
            // it never conflicts.
            if (localHash != downloadedHash && localHash != baseline.hashes[path]) {
                conflicts.add(path)
            }
        }

        if (conflicts.isNotEmpty()) {
            throw IllegalStateException(
                messages(
                    UiText.MIRROR_LOCAL_CONFLICT,
                    conflicts.joinToString(", ")
                )
            )
        }

        val localHashes = baseline.hashes.toMutableMap()
        var changedCount = 0
        for ((path, preflightBytes) in localCopies) {
            coroutineContext.ensureActive()
            val downloadedBytes = files[path]
            val currentBytes = MirrorFolder(sessionId).readMirrorFile(path)
            // Each file is re-read right before it is changed, so an edit made after the conflict
            // scan aborts the sync instead of being overwritten.
            if (currentBytes?.let { hashBytes(it) } != preflightBytes?.let { hashBytes(it) }) {
                throw IllegalStateException(
                    messages(
                        UiText.MIRROR_FILE_CHANGED_DURING_SYNC,
                        path
                    )
                )
            }
            // Only files whose content differs from the download are touched; a file already
            // matching the download is left as is, but its baseline hash is still refreshed below.
            if (currentBytes?.let { hashBytes(it) } != downloadedBytes?.let { hashBytes(it) }) {
                // Keep a copy of the local content before it is replaced or removed.
                if (currentBytes != null) {
                    stateStore.backupMirrorFile(workspaceId, sessionId, path, currentBytes)
                }
                // The backup step may take time, so the file is read again to make sure the
                // backed-up bytes are exactly what is about to be replaced.
                val bytesAfterBackup = MirrorFolder(sessionId).readMirrorFile(path)
                if (bytesAfterBackup?.let { hashBytes(it) } != currentBytes?.let { hashBytes(it) }) {
                    throw IllegalStateException(
                        messages(
                            UiText.MIRROR_FILE_CHANGED_DURING_BACKUP,
                            path
                        )
                    )
                }
                if (downloadedBytes == null) {
                    MirrorFolder(sessionId).deleteMirrorFile(path)
                } else {
                    val fileName = path.substringAfterLast('/')
                    // Only files named "gradlew" or ending in ".sh" are written as executable.
                    val executable = fileName == "gradlew" || fileName.endsWith(".sh")
                    MirrorFolder(sessionId).writeMirrorFileExecutable(path, downloadedBytes, executable)
                    // Only writes are counted, so deletions are not included in the returned
                    // number.
                    changedCount += 1
                }
            }
            if (downloadedBytes != null) {
                localHashes[path] = hashBytes(downloadedBytes)
            } else {
                localHashes.remove(path)
            }
            // The baseline is stored after every processed file.
            stateStore.writeMirrorBaseline(
                workspaceId,
                sessionId,
                MirrorBaseline(localHashes.toMap())
            )
        }

        return changedCount
    }
}
