package com.bravitro.engine.client.mirror

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.workspace.MirrorDiffRequest
import com.bravitro.engine.api.workspace.MirrorDiffResponse
import com.bravitro.engine.api.workspace.MirrorManifestEntry
import com.bravitro.engine.client.net.RemoteClient
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.storage.RemoteStorage
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Stateless apart from its collaborators; every call goes to the network.
 */
internal class MirrorClient(
    private val netClient: RemoteClient,
    private val storage: RemoteStorage,
    private val messages: StringResolver,
    private val logger: Logger,
) {

    private companion object {
        private const val MIRROR_STATE_READY = "READY"
    }

    // Mismatch failure, flagged by kind: offset mismatch and/or content-hash mismatch.
    private class MirrorMismatchException(
        message: String,
        val offsetMismatch: Boolean = false,
        val hashMismatch: Boolean = false,
    ) : IllegalStateException(message)

    private class MirrorStateException(message: String) : IllegalStateException(message)

    // ── diff with the mirror ────────────────────────────────────────────────────────────

    // Diffs the local manifest against the mirror and pulls the changed files. Returns null
    // (after logging a skip) when the mirror is not READY and not required.
    suspend fun reflowArtifacts(
        sessionId: String, projectRoot: String,
    ): Int? {
        val manifest = getManifest(projectRoot)
        val diff = requestMirrorDiff(sessionId, manifest)
        /**
         * Any state other than exactly "READY" counts as not ready, including an unknown or empty
         * state.
         */
        if (diff.mirrorState != MIRROR_STATE_READY) {
            // Only throw when the mirror is required; otherwise log a skip.
            val status = getMirrorStatus(sessionId)
            if (status.mirrorRequired) {
                throw IllegalStateException(messages.format(UiText.MIRROR_REMOTE_UNAVAILABLE, diff.mirrorState))
            }
            logger.i { "reflowArtifacts($sessionId): mirror ${diff.mirrorState} — skipped" }
            return null
        }
        /**
         * Files that differ and files present only on the mirror are both pulled; files present
         * only locally are not part of the fetch list.
         */
        val changed = diff.changed + diff.onlyOnMirror
        return fetchFiles(sessionId, projectRoot, changed)
    }

    // POST /v1/sessions/{id}/mirror/diff
    suspend fun requestMirrorDiff(
        sessionId: String,
        manifest: List<MirrorManifestEntry>,
    ): MirrorDiffResponse {
        // Owner credentials are read again inside the block as well, so a retried request can
        // carry the current bearer token.
        val resp = netClient.runAuthorized(storage.requireOwner()) {
            httpClient().post("/v1/sessions/$sessionId/mirror/diff") {
                netClient.applyBearerAuth(this, storage.requireOwner())
                contentType(ContentType.Application.Json)
                setBody(MirrorDiffRequest(manifest))
            }
        }
        // The status is checked before the body is decoded, so an error response is not parsed as
        // a diff.
        resp.checkResponse(netClient, "mirror diff")
        return resp.body<MirrorDiffResponse>()
    }

}
