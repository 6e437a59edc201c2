/*
 * Reads one artifact file through project storage and wraps it as a local copy that carries the
 * content, its hash and its modification time. It returns null when the file cannot be read.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.artifacts.readArtifactFile
import com.bravitro.engine.client.mirror.sha256Hex
import com.bravitro.engine.client.screens.LocalArtifactCopy
import com.bravitro.engine.client.storage.ProjectStorage

class ChatDeliverableLoader(
    private val ownerId: String,
    private val folder: String,
    private val storage: ProjectStorage,
    private val entryPath: String,
) : suspend (String) -> LocalArtifactCopy? {
    // The key argument is not read here.
    override suspend fun invoke(key: String): LocalArtifactCopy? {
        // ownerId is passed as the session id and folder as the file name. Each entry the reader
        // asks for is read under entryPath. A null result from the read ends the call with null.
        val file = readArtifactFile(
            sessionId = ownerId,
            fileName = folder,
            read = { entry -> storage.readEntry(entryPath, entry) },
        ) ?: return null
        // The hash is taken over the UTF-8 bytes of the content, so the same text always gives the
        // same hex digest.
        return LocalArtifactCopy(
            content = file.content,
            sha256 = sha256Hex(file.content.encodeToByteArray()),
            modifiedAtEpochMs = file.modifiedAtEpochMs,
        )
    }
}
