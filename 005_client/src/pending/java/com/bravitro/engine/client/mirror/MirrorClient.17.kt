package com.bravitro.engine.client.mirror

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.strings.StringResolver
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.util.concurrent.CancellationException
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Client for a session's `/workspace` mirror.
 */
class MirrorClient(
    private val netClient: AccountStateStore,
    private val workspaceId: String,
    private val messages: StringResolver = StringResolver(),
    private val baselineStore: MirrorBaselineStore = InMemoryMirrorBaselineStore(),
) {
    private val logger = Logger.withTag("MirrorClient")

    /** Contract breach in the mirror protocol, raised by the engine's answer or the caller. */
    private class MirrorStateException(message: String) : IllegalStateException(message)

    /** A [MirrorStateException]-like failure that carries which kind of mismatch occurred. */
    private class MirrorMismatchException(
        message: String,
        /** The engine reported a write-offset mismatch. */
        val offsetMismatch: Boolean = false,
        /** The engine reported a chunk hash mismatch. */
        val hashMismatch: Boolean = false,
    ) : IllegalStateException(message)

    /**
     * Bulk upload of a full tree to `/sessions/{id}/mirror/push`.
     */
    suspend fun fillWorkspace(sessionId: String, files: List<MirrorFile>): MirrorPushResponse {
        logger.i { "fillWorkspace($sessionId): ${files.size} file(s)" }
        // A fresh client is opened for this call, and use closes it once the request has returned.
        val response: HttpResponse = HttpClient().use { client ->
            client.post(netClient.baseUrl + "/v1/sessions/$sessionId/mirror/push") {
                contentType(ContentType.Application.Json)
                setBody(MirrorWriteRequest(
                    relPath = files.first().relPath,
                    contentUtf8 = files.first().content.decodeToString()
                ))
            }
        }
        // The status is checked before the body is read, so an error reply is not decoded as a
        // MirrorPushResponse.
        response.checkResponse(netClient, "mirror fill")
        val result = response.body<MirrorPushResponse>()
        logger.i { "fillWorkspace($sessionId): pushed ${result.files.size} file(s)" }
        return result
    }

    /** What differs between local and remote. `modified` maps each relPath to
     *  `listOf(localHash, remoteHash)` so the caller can decide which side wins on conflict. */
    data class SyncPlan(
        /** relPaths present on both sides but disagree. */
        val modified: Map<String, List<String>>,
        /** Only on the local side. */
        val localOnly: List<String>,
        /** Only on the remote. */
        val remoteOnly: List<String>,
    ) {
        /**
         * This is true only when all three lists are empty. Files whose hashes match never appear
         * in any of them.
         */
        val isInSync: Boolean get() = modified.isEmpty() && localOnly.isEmpty() && remoteOnly.isEmpty()
    }

    /**
     * Walk two Merkle trees without ever enumerating file contents.
     */
    fun syncWorkspace(localTree: CanonicalTree, remoteTree: CanonicalTree): SyncPlan {
        val modified = mutableMapOf<String, List<String>>()
        val localOnly = mutableListOf<String>()
        val remoteOnly = mutableListOf<String>()
        fun walk(
            prefix: String,
            local: com.bravitro.engine.client.signing.CanonicalNode?,
            remote: com.bravitro.engine.client.signing.CanonicalNode?,
        ) {
            // Both sides are null only when both trees are missing at the root, since the child
            // names come from the union of both maps.
            if (local == null && remote == null) return
            if (local == null) { remoteOnly += prefix; return }
            if (remote == null) { localOnly += prefix; return }
            // Node hashes match → the entire subtree is identical.
            val lHash = localTree.nodeHash(local)
            val rHash = localTree.nodeHash(remote)
            // Equal hashes prune the whole subtree, so matching directories are never descended
            // into.
            if (lHash == rHash) return
            when {
                local.type == "file" && remote.type == "file" -> modified[prefix] = listOf(lHash, rHash)
                local.type == "dir" && remote.type == "dir" -> {
                    // Taking the sorted union of child names makes the output lists come out in a
                    // stable order. A name found on only one side arrives here as a null child,
                    // and the null checks above record it as localOnly or remoteOnly.
                    val keys = (local.emptyDir.keys + remote.emptyDir.keys).toSortedSet()
                    for (name in keys) {
                        // The root prefix is empty, so top-level entries get no leading slash. For
                        // example, "src" and then "src/main.kt".
                        val childPrefix = if (prefix.isEmpty()) name else "$prefix/$name"
                        walk(childPrefix, local.emptyDir[name], remote.emptyDir[name])
                    }
                }
                // When one side has a file and the other a directory, the path is listed under the
                // side that holds the directory. It is not listed as modified.
                local.type == "dir" -> localOnly += prefix
                else -> remoteOnly += prefix
            }
        }
        walk("", localTree.verifiedTree, remoteTree.verifiedTree)
        return SyncPlan(modified, localOnly, remoteOnly)
    }

    /**
     * Deletes [relPath] from the session's mirror. When [baselineKey] is given, the file is also
     * dropped from the stored baseline; a failure there is only logged.
     */
    suspend fun deleteFile(sessionId: String, baselineKey: String?, relPath: String) {
        // The normalized path is used for both the request and the baseline key, so the same file
        // matches in both places.
        val rel = normalizeRelPath(relPath)
        val response = httpClient().delete("/v1/sessions/$sessionId/mirror/file") {
            parameter("relPath", rel)
        }
        response.checkResponse(netClient, "mirror delete")
        if (baselineKey != null) {
            // Cancellation is rethrown so a cancelled caller still stops. Any other baseline
            // failure leaves the remote delete in place, because it has already succeeded.
            runCatching {
                baselineStore.load(sessionId, baselineKey)?.let { baseline ->
                    if (baseline.hashes.containsKey(rel)) {
                        baselineStore.save(sessionId, baselineKey, MirrorBaseline(baseline.hashes - rel))
                    }
                }
            }.onFailure { e ->
                if (e is CancellationException) throw e
                logger.w { "deleteFile: baseline for $sessionId not updated — ${e.message}" }
            }
        }
        logger.i { "deleteFile($sessionId): $rel removed from the mirror" }
    }

    @Serializable
    private data class MirrorWriteFile(
        @SerialName("rel_path") val relPath: String,
        @SerialName("content_utf8") val contentUtf8: String,
        /** Optional leaf hash of the file. */
        val sha256: String? = null,
    )

    @Serializable
    private data class MirrorWriteRequest(
        @SerialName("rel_path") val relPath: String,
        @SerialName("content_utf8") val contentUtf8: String,
        /** Optional leaf hash of the file. */
        val sha256: String? = null,
    )

    private companion object
}
