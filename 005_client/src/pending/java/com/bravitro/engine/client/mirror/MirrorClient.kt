package com.bravitro.engine.client.mirror

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.workspace.MirrorManifestEntry
import com.bravitro.engine.api.workspace.MirrorStatusResponse
import com.bravitro.engine.api.workspace.WorkspaceMode
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.storage.ProjectFolderBinding
import com.bravitro.engine.client.strings.StringResolver
import io.ktor.client.call.body
import io.ktor.client.request.get
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

/**
 * Client for the project mirror endpoints of a session.
 */
class MirrorClient(
    private val netClient: AccountStateStore,
    private val storage: ProjectFolderBinding,
    private val workspaceId: String,
    private val fileWalker: MirrorFileWalker = MirrorFileWalker(),
    private val workspaceApi: WorkspaceMode = WorkspaceMode.DEFAULT,
    private val messages: StringResolver,
) {
    /**
     * Records whether a mismatch came from the offset, the hash or both; both flags default to
     * false.
     */
    private class MismatchException(
        message: String,
        val offsetMismatch: Boolean = false,
        val hashMismatch: Boolean = false,
    ) : IllegalStateException(message)

    private class MirrorStateException(message: String) : IllegalStateException(message)

    private companion object {
        const val BATCH_SIZE = 16
        /**
         * 33554432 bytes is 32 MiB (32 × 1024 × 1024).
         */
        const val MAX_BYTES = 33554432L
        const val TIMEOUT_MS = 15000L
        const val DELAY_MS = 1000L
    }

    private val logger = Logger.withTag("MirrorClient")

    private val baselineStore = MirrorBaselineStore()

    private val mutex = Mutex()

    private fun httpClient() = netClient.httpClient

    /**
     * Hashing runs on Dispatchers.Default so large payloads do not block the calling dispatcher.
     */
    private suspend fun hashBytes(bytes: ByteArray): String = withContext(Dispatchers.Default) {
        sha256(bytes)
    }

    /**
     * Fetches the mirror status of the given session.
     */
    suspend fun getMirrorStatus(sessionId: String): MirrorStatusResponse {
        // The session id is placed in the path as given, with no encoding, so it must not contain
        // path separators or query characters.
        val response = httpClient().get("/v1/sessions/$sessionId/mirror/status")
        // checkResponse runs before body(), so a failed status is handled there, and the body is
        // decoded only for a response that passed.
        return response.checkResponse(netClient, "mirror status").body()
    }

    /**
     * Returns only the manifest of whatever buildManifest produces for the session; the rest of
     * that result is dropped here.
     */
    suspend fun getManifest(sessionId: String): List<MirrorManifestEntry> =
        buildManifest(sessionId).manifest

}
