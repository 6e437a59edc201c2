/*
 * Keeps a chat session's run artifacts in step between the server, the screen state and storage on
 * this device. launchArtifactSync starts a pollArtifacts coroutine tied to a GenerationToken, or
 * reuses one for the same run. pollArtifacts reads session.artifacts, writes the answer into
 * sessionState, and then saves document files through saveDocumentFiles or keeps an earlier run's
 * document through keepEarlierDocument. In the ANSWER terminal phase it hands off to
 * fetchArtifacts instead. The runGeneration in sessionState is the shared guard: answers and
 * storage updates for a token whose generation is no longer current are dropped. Failures are
 * logged and turned into status or notices; only cancellation propagates.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.session.SessionArtifactsResponse
import com.bravitro.engine.client.artifacts.collectArtifactFiles
import com.bravitro.engine.client.artifacts.syncSessionArtifacts
import com.bravitro.engine.client.artifacts.writeArtifactFile
import com.bravitro.engine.client.mirror.MirrorClient2
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.BodyJsonReader
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.platform.defaultDispatcher
import com.bravitro.engine.client.storage.ProjectFolderBinding
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.notice.BannerText
import kotlin.coroutines.cancellation.CancellationException
import kotlin.random.Random
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.put

/** Reflows server-side changed files into the local mirror folder.  Non-fatal. */
internal suspend fun ChatViewModel.reflowArtifacts() {
    // With no bound deliverables folder there is nothing to reflow, so state is left untouched.
    val folder = deliverablesFolder ?: return
    try {
        val count = mirrorClient.reflowArtifacts(sessionId(), folder)
        // A null or zero count sets no notice, so any earlier syncNotice stays in place.
        if (count != null && count > 0) {
            sessionState.update {
                it.copy(
                    syncNotice = strings().plural(UiText.FILES_SYNCED_BACK_COUNT, count),
                )
            }
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the caller's coroutine still stops; only other failures
        // become a notice.
        throw e
    } catch (e: Exception) {
        logger().e(e) { "artifact reflow did not finish for $folder" }
        // The exception message is preferred as the detail, with the fallback string used only
        // when it has none; the same text goes to syncNotice and to a banner.
        val detail = e.message ?: strings().get(UiText.FILE_SYNC_RESULTS_ON_SERVER)
        val userMsg = strings().format(UiText.FILE_SYNC_FAILED, detail)
        sessionState.update { it.copy(syncNotice = userMsg) }
        showBanner(BannerText.Plain(userMsg))
    }
}

/**
 * Runs a synchronous state transform only while [token] is still the live run.
 */
internal inline fun ChatViewModel.updateRunState(
    token: GenerationToken,
    transform: (SessionDetailUiState) -> SessionDetailUiState,
) {
    // The generation check and the transform run inside one update, so an older token's change
    // never overwrites state that a newer run has taken over.
    sessionState.update { state ->
        if (state.runGeneration == token.generation) transform(state) else state
    }
}

/**
 * Starts polling the current run's artifacts, reusing a poll that is still
 * active for the same run generation.
 */
internal fun ChatViewModel.launchArtifactSync(): Deferred<Boolean> {
    val generation = sessionState.value.runGeneration
    // A poll is reused only while its job is active and the stored handle has the current
    // generation; a finished job or an older handle leads to a new token and a new poll.
    syncJob?.takeIf { it.isActive && runHandle?.generation == generation }?.let { return it }
    // runHandle is replaced before the coroutine starts, so a second call for the same generation
    // returns this syncJob instead of starting another poll.
    val token = GenerationToken(generation).also { runHandle = it }
    // The Deferred carries pollArtifacts' result: true when an answer was applied, false on
    // failure or a stale answer.
    return scope().async {
        try {
            pollArtifacts(token)
        } finally {
            // The token's completion is signalled on every exit, including failures.
            token.completion.complete(Unit)
        }
    }.also { syncJob = it }
}

/**
 * Merges host-to-favicon entries in place, doing nothing when none is new.
 */
internal fun ChatViewModel.mergeLinkIcons(additions: Map<String, String>) {
    // An empty map returns before sessionState is touched.
    if (additions.isEmpty()) return
    sessionState.update { state ->
        val unchanged = additions.all { (host, url) -> state.linkIcons[host] == url }
        // Map addition lets additions win: linkIcons {a=x} plus {a=y, b=z} gives {a=y, b=z}.
        if (unchanged) state else state.copy(linkIcons = state.linkIcons + additions)
    }
}

/**
 * Returns a displayable location for the given storage path, or null when it
 * cannot be named.
 */
internal suspend fun ChatViewModel.resolveSavedLocation(fileName: String): String? {
    // Any non-cancellation failure from normalizePath is logged and becomes null, so callers store
    // a null savedArtifactPath instead of failing.
    return try {
        withContext(Dispatchers.IO) {
            storage.normalizePath(fileName)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        logger().w(e) { "could not name the saved location for session ${sessionId()}" }
        null
    }
}

/**
 * Reads the session's artifacts to pick up link icons and, while [token] is
 * still the live run, keeps an earlier run's document on this device.
 */
internal suspend fun ChatViewModel.fetchArtifacts(token: GenerationToken) {
    // Sends the same session.artifacts request as pollArtifacts but with no retry loop; any
    // non-cancellation failure is logged and the function returns with state unchanged.
    val response = try {
        val client = netClient
        val method = "session.artifacts"
        val params = buildJsonObject {
            put("session_id", sessionId())
        }
        val request = ClientJsonRpcRequest(
            method = method,
            params = params,
            id = "rpc-${Random.nextLong(0, Long.MAX_VALUE)}",
        )
        val raw = dispatchWithRetry(client, method, request, true)
        // The header value is passed to setBootId before checkResponse runs, so it is recorded
        // even when the status check throws.
        client.setBootId(raw.headers["X-Sharpshooter-Boot"])
        checkResponse(raw, client, method)
        val body = withContext(defaultDispatcher, BodyJsonReader(raw))
        val rpcResponse = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), body)
        // A JSON-RPC error becomes an ApiException; an unauthorized code first triggers
        // onSessionChanged, and reportRefusal receives the exception before it is thrown.
        rpcResponse.error?.let { error ->
            if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                client.onSessionChanged()
            }
            val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
            // The error's data element is read from the raw body and given to both describeError
            // and the exception.
            val data = ((body as? JsonObject)?.get("error") as? JsonObject)?.get("data")
            throw ApiException(
                code,
                null,
                error.code,
                describeError(code, error.message, null, method, data),
                serverMessage = error.message,
                data = data,
            ).also { reportRefusal(it, client) }
        }
        withContext(defaultDispatcher) {
            // A missing result is decoded from JsonNull.
            EngineJson.json.decodeFromJsonElement<SessionArtifactsResponse>(rpcResponse.result ?: JsonNull)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        logger().w(e) { "answer site icons not read; its links keep the neutral glyph" }
        return
    }
    // Icons are merged before the generation check, so they are kept even when the answer belongs
    // to an earlier run.
    mergeLinkIcons(response.linkIcons)
    logger().i { "answer site icons read: ${response.linkIcons.size} (run ${token.generation})" }
    // The earlier-document save runs only while the token is still the live run.
    if (sessionState.value.runGeneration == token.generation) {
        if (!keepEarlierDocument(response)) {
            // Clearing pendingGeneration after a failed keep lets pollArtifacts' ANSWER branch
            // call fetchArtifacts again for this same generation.
            pendingGeneration = null
        }
    }
}

/**
 * Saves the response's document files, first into the bound folder and, when
 * that is missing or fails, into app storage.  The resulting storage status is
 * reported through [update].
 */
internal suspend fun ChatViewModel.saveDocumentFiles(
    response: SessionArtifactsResponse,
    guardStatus: Boolean = false,
    update: ((SessionDetailUiState) -> SessionDetailUiState) -> Unit,
) {
    val folder = deliverablesFolder
    val result = folder?.let {
        syncSessionArtifacts(it, sessionLabel ?: sessionId(), sessionId(), response, baselineStore, guardStatus)
    }
    // Falls back to app storage when no folder is bound (result is null) or when the bound-folder
    // sync reports failure.
    if (result == null || !result.success) {
        if (result != null) {
            logger().w {
                "auto-sync to bound folder failed for session ${sessionId()} (${result.errorMessage}) \u2014 falling back to app storage"
            }
        }
        // With guardStatus set, a bound-folder failure ends here without calling update, so a
        // caller that captures the status through update receives none.
        if (result != null && guardStatus) {
            logger().w { "gap-fill skipped for session ${sessionId().take(8)}: the bound folder refused the write" }
            return
        }
        val files = collectArtifactFiles(response)
        // With no files collected, the function returns without calling update and the storage
        // status is left as it was.
        if (files.isNotEmpty()) {
            val scopeRoot = storageScope
            val folderName = ProjectFolderBinding.childFolderName(sessionId())
            try {
                for ((name, content) in files) {
                    // For a file named notes.md this is deliverables/<session's child
                    // folder>/notes.md under storageScope.
                    val path = "deliverables/$folderName/$name"
                    val writeFile: suspend (String) -> Unit = { text ->
                        storage.saveFile(scopeRoot, path, text, result != null)
                    }
                    // After a failed bound-folder sync each file is written outright; with no
                    // folder bound, writeArtifactFile gets the baseline store, a reader of the
                    // current stored entry and guardStatus to handle the write.
                    if (result != null) {
                        writeFile(content)
                    } else {
                        writeArtifactFile(
                            name,
                            content,
                            baselineStore,
                            { storage.readEntry(scopeRoot, path)?.content },
                            writeFile,
                            guardStatus,
                        )
                    }
                }
                val basePath = storage.resolveAbsolutePath(scopeRoot, result != null)
                // Only an absolute base (Unix root or drive letter) yields an openable document path.
                val documentPath = response.documentContent?.let { doc ->
                    doc.takeIf { basePath.startsWith("/") || basePath.getOrNull(1) == ':' }
                        ?.let { MirrorClient2().joinPaths(basePath, "deliverables/$folderName/document.md") }
                }
                val location = resolveSavedLocation(basePath)
                update { state ->
                    state.copy(
                        artifactStorageStatus = ArtifactStorageStatus.SavedToProject,
                        savedArtifactFile = documentPath ?: state.savedArtifactFile,
                        savedArtifactPath = location,
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Any write failure becomes LocalSaveFailed through update and is not rethrown.
                logger().w(e) { "PlatformStorage fallback write failed for session ${sessionId()}" }
                update { state ->
                    state.copy(artifactStorageStatus = ArtifactStorageStatus.LocalSaveFailed)
                }
            }
        }
        return
    }
    // A null targetPath leaves both the location and the document path null while the status still
    // becomes SyncedToProject.
    val location = result.targetPath?.let { resolveSavedLocation(it) }
    // document.md is joined onto the target only when the response carries documentContent.
    val documentPath = result.targetPath?.let { path ->
        path.takeIf { response.documentContent != null }?.let { MirrorClient2().joinPaths(it, "document.md") }
    }
    update { state ->
        state.copy(
            artifactStorageStatus = ArtifactStorageStatus.SyncedToProject,
            savedArtifactFile = documentPath ?: state.savedArtifactFile,
            savedArtifactPath = location,
        )
    }
}

/**
 * Keeps the newest earlier run's document on this device when the screen has
 * no document of its own, preferring the server's copy when it matches.
 * Returns whether a save to the project succeeded; true when nothing was to keep.
 */
internal suspend fun ChatViewModel.keepEarlierDocument(response: SessionArtifactsResponse): Boolean {
    // Acts only when the answer is not expired and the screen has no current document; otherwise
    // it returns true.
    if (response.type != "expired" && !sessionState.value.hasCurrentDocument()) {
        // asReversed scans completedRuns from last to first, so the newest run with a document
        // wins; with none, it returns true.
        val earlier = sessionState.value.completedRuns.asReversed().firstNotNullOfOrNull { it.runDocument() }
            ?: return true
        // The server's text is used only when it equals the run's document after trimming; for
        // example "# T\n" and "# T" match, and the server text is saved.
        val serverCopy = response.documentContent?.takeIf { it.trim() == earlier.trim() }
        logger().i {
            "keeping the earlier run's document on this device: session ${sessionId().take(8)}, source=" +
                (if (serverCopy != null) "server" else "chat record, only where no copy is")
        }
        var capturedStatus: ArtifactStorageStatus? = null
        // guardStatus is true only when the text comes from the chat record, so then a
        // bound-folder failure skips the app-storage fallback.
        saveDocumentFiles(
            SessionArtifactsResponse(type = "document", documentContent = serverCopy ?: earlier),
            serverCopy == null,
        ) { transform ->
            capturedStatus = transform(sessionState.value).artifactStorageStatus
        }
        if (capturedStatus == ArtifactStorageStatus.LocalSaveFailed) {
            logger().w {
                "the earlier run's document was not saved on this device for session ${sessionId().take(8)} " +
                    "(server bytes: ${serverCopy != null})"
            }
            // localSaveFailureShown makes the notice appear once while the flag stays set, though
            // the warning is logged each time.
            if (!localSaveFailureShown) {
                localSaveFailureShown = true
                showNotice(UiText.STORAGE_LOCAL_SAVE_FAILED)
            }
        }
        // A null status, from a guarded skip or an empty file set, returns false, as does
        // LocalSaveFailed.
        return capturedStatus == ArtifactStorageStatus.SyncedToProject ||
            capturedStatus == ArtifactStorageStatus.SavedToProject
    }
    return true
}

/**
 * Polls session.artifacts for [token]'s run with up to 3 attempts.  A quota
 * throttle waits for the server's retry-after (5 s per attempt otherwise), and a
 * request sent before the run finished is read again.  Non-fatal: returns false
 * when the read failed or answered for an earlier run.
 */
internal suspend fun ChatViewModel.pollArtifacts(token: GenerationToken): Boolean {
    // In the ANSWER phase the artifact fields are cleared and no poll is made; fetchArtifacts runs
    // at most once per generation, keyed by pendingGeneration.
    if (sessionState.value.terminalPhase == "ANSWER") {
        sessionState.update {
            it.copy(
                artifacts = null,
                artifactStorageStatus = ArtifactStorageStatus.Unknown,
                savedArtifactFile = null,
                savedArtifactPath = null,
            )
        }
        // The token is completed before fetchArtifacts, so anything awaiting completion is not
        // held by the fetch.
        token.completion.complete(Unit)
        if (pendingGeneration != token.generation) {
            pendingGeneration = token.generation
            fetchArtifacts(token)
        }
        return true
    }
    val maxAttempts = 3
    var attempt = 1
    while (true) {
        try {
            val params = buildJsonObject {
                put("session_id", sessionId())
            }
            // The completion flag is read before the request goes out so an answer that may
            // predate the run's completion can be detected below.
            val wasComplete = sessionState.value.isComplete
            val client = netClient
            val method = "session.artifacts"
            val request = ClientJsonRpcRequest(
                method = method,
                params = params,
                id = "rpc-${Random.nextLong(0, Long.MAX_VALUE)}",
            )
            val raw = dispatchWithRetry(client, method, request, true)
            client.setBootId(raw.headers["X-Sharpshooter-Boot"])
            checkResponse(raw, client, method)
            val body = withContext(defaultDispatcher, BodyJsonReader(raw))
            val rpcResponse = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), body)
            rpcResponse.error?.let { error ->
                if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                    client.onSessionChanged()
                }
                val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                val data = ((body as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                throw ApiException(
                    code,
                    null,
                    error.code,
                    describeError(code, error.message, null, method, data),
                    serverMessage = error.message,
                    data = data,
                ).also { reportRefusal(it, client) }
            }
            val response = withContext(defaultDispatcher) {
                EngineJson.json.decodeFromJsonElement<SessionArtifactsResponse>(rpcResponse.result ?: JsonNull)
            }
            mergeLinkIcons(response.linkIcons)
            // An answer for a replaced generation is dropped after the icon merge and before any
            // run state changes.
            if (sessionState.value.runGeneration != token.generation) {
                logger().i { "session.artifacts answered for an earlier run; dropped" }
                return false
            }
            // The re-read has no delay; on the third attempt the answer is accepted even if the
            // run finished meanwhile.
            if (!wasComplete && sessionState.value.isComplete && attempt < maxAttempts) {
                // The run completed while the request was in flight; the answer may predate it.
                logger().i { "session.artifacts was asked before the run finished; read again" }
            } else {
                val isExpired = response.type == "expired"
                // A "none" answer leaves the artifact state unchanged and goes straight to
                // keepEarlierDocument.
                if (response.type != "none") {
                    // Expired wins over completion; an incomplete run gets Unknown, and only
                    // RemoteNotSynced leads to saving files below.
                    val status = when {
                        isExpired -> ArtifactStorageStatus.ServerExpired
                        sessionState.value.isComplete -> ArtifactStorageStatus.RemoteNotSynced
                        else -> ArtifactStorageStatus.Unknown
                    }
                    // A late fetch is one arriving after the token is ready, the screen opened to
                    // READY and the run completed.
                    val lateFetch = token.ready &&
                        sessionState.value.opening == LoadState.READY &&
                        sessionState.value.isComplete
                    val shownDocument = sessionState.value.artifacts?.documentText()
                        ?: sessionState.value.liveDocument?.markdown
                    if (lateFetch) {
                        // The mismatch is only logged; the update below still applies the new
                        // answer.
                        if (!response.documentText().isNullOrBlank() && response.documentText() != shownDocument) {
                            logger().w { "late session.artifacts changed the finished document after READY" }
                        }
                    }
                    sessionState.update { state ->
                        val replacesStreamed = state.isComplete && !response.documentText().isNullOrBlank()
                        // During a late fetch an answer equal to the stored artifacts keeps the
                        // state as it is.
                        if (lateFetch && state.artifacts == response) {
                            state
                        } else {
                            state.copy(
                                liveDocument = if (replacesStreamed) null else state.liveDocument,
                                artifacts = response,
                                artifactStorageStatus = status,
                            )
                        }
                    }
                    // Completion is signalled after the answer is written into sessionState.
                    token.completion.complete(Unit)
                    // Only the first changed file is used, and only when the answer has no
                    // documentContent of its own.
                    val changedFile = response.changedFiles?.firstOrNull()?.let { file ->
                        file.takeIf { response.documentContent == null }
                    }
                    val folder = deliverablesFolder
                    if (changedFile != null && folder != null) {
                        val paths = MirrorClient2()
                        sessionState.update { it.copy(savedArtifactFile = paths.joinPaths(folder, changedFile)) }
                    }
                    // Reflow to the mirror folder runs only for a completed run.
                    if (sessionState.value.isComplete) {
                        reflowArtifacts()
                    }
                    if (status == ArtifactStorageStatus.RemoteNotSynced) {
                        // Routing the update through updateRunState drops storage results once the
                        // run generation has moved on.
                        saveDocumentFiles(response) { transform -> updateRunState(token, transform) }
                    } else {
                        keepEarlierDocument(response)
                    }
                } else {
                    keepEarlierDocument(response)
                }
                return true
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: ApiException) {
            // Throttle backoff without retry-after: attempt 1 waits 5 s, attempt 2 waits 10 s; a
            // third throttle returns false.
            if (e.errorCode == ErrorCode.ERR_QUOTA_EXHAUSTED && attempt < maxAttempts) {
                val waitSeconds = e.retryAfterSeconds ?: (5L * attempt)
                logger().w {
                    "session.artifacts throttled (429) \u2014 retrying in ${waitSeconds}s " +
                        "(attempt $attempt/$maxAttempts)"
                }
                delay((waitSeconds * 1000).milliseconds)
            } else {
                // Other API errors, or a throttle on the last attempt, end the poll with false.
                logger().w(e) { "session.artifacts failed (non-fatal)" }
                return false
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            logger().w(e) { "session.artifacts failed (non-fatal)" }
            return false
        }
        if (attempt == maxAttempts) return false
        // Reached after a re-read or a throttle wait, moving on to the next attempt.
        attempt++
    }
}
