package com.bravitro.engine.client.mirror

import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class MirrorClient(
    private val netClient: AccountStateStore,
    private val workspaceId: String,
    private val messages: StringResolver,
    private val baselineStore: MirrorBaselineStore,
) {
    private val syncMutex: Mutex = Mutex()

    private class MirrorMismatchException(
        message: String,
        val offsetMismatch: Boolean = false,
        val hashMismatch: Boolean = false,
    ) : IllegalStateException(message)

    private class MirrorStateException(
        message: String,
    ) : IllegalStateException(message)

    /**
     * Uploads one file under the sync lock after checking that it is in the manifest,
     * then records its hash in the mirror baseline.
     */
    suspend fun recordUpload(
        accountId: String,
        sessionId: String,
        rawPath: String,
    ) {
        // The lock serialises the whole load-modify-save of the baseline; two uploads running at
        // once could otherwise each save a map missing the other's hash.
        syncMutex.withLock {
            val ownerId = netClient.currentAccountId()
            // Permission is requested for the signed-in account, which may differ from the
            // accountId the file is stored under.
            netClient.authManager.requestPermission(accountId = ownerId)
            val path = normalizePath(rawPath)
            // The manifest is rebuilt on every call, so the check sees the session's current file
            // list rather than a cached one.
            val manifest = buildManifest(sessionId = sessionId).manifest
            if (manifest.none { it.path == path }) {
                throw IllegalArgumentException(
                    messages.resolve(UiText.MIRROR_FILE_NOT_UPLOADABLE, path),
                )
            }
            val sha256 = uploadFile(
                accountId = accountId,
                sessionId = sessionId,
                path = path,
                overwrite = true,
                owner = ownerId,
            )
            val baseline = baselineStore.loadBaseline(
                accountId = accountId,
                sessionId = sessionId,
            )
            baselineStore.saveBaseline(
                accountId = accountId,
                sessionId = sessionId,
                baseline = MirrorBaseline(hashes = baseline?.hashes.orEmpty() + (path to sha256)),
            )
        }
    }

    private companion object
}
