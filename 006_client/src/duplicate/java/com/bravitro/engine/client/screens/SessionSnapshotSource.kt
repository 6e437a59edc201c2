/*
 * Fetches a session's artifacts over JSON-RPC after a chat run, folds them into the screen state,
 * and saves documents to the bound folder or to app storage. startArtifactsSync launches
 * fetchArtifactsForRun once per run generation. That fetch decodes the reply, merges link icons
 * and sets the storage status, then calls reflowArtifacts and either deliverArtifacts or
 * keepEarlierRunDocument. Results for a run whose generation is no longer current are dropped,
 * through updateForRun or an explicit runGeneration check. ANSWER mode skips the document path and
 * only reads link icons through syncSessionArtifacts, once per generation.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.json.apiJson
import com.bravitro.engine.api.naming.DeliverableNames
import com.bravitro.engine.api.session.SessionArtifactsResponse
import com.bravitro.engine.client.mirror.MirrorPath
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.describeRpcError
import com.bravitro.engine.client.net.ensureRpcSuccess
import com.bravitro.engine.client.net.postRpc
import com.bravitro.engine.client.net.reportTo
import com.bravitro.engine.client.platform.fileDispatcher
import com.bravitro.engine.client.platform.networkDispatcher
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.sync.deliverableFiles
import com.bravitro.engine.client.sync.syncToBoundFolder
import com.bravitro.engine.client.sync.writeDeliverable
import com.bravitro.engine.client.ui.notice.UserNotice
import io.ktor.client.call.body
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlin.coroutines.cancellation.CancellationException
import kotlin.random.Random
import kotlin.time.Duration.Companion.milliseconds

/**
 * Reflows the bound folder's files back after a run and records the
 * outcome in the state. A failure is logged, recorded and shown.
 */
suspend fun ChatSessionComponent.reflowArtifacts() {
    // storedDraft acts as the bound folder id here, as in deliverArtifacts. With none there is
    // nothing to reflow, and the state is left untouched.
    val finalId = storedDraft ?: return
    try {
        val synced = mirror.reflow(sessionName, finalId)
        // A null or zero count leaves fileSyncMessage as it was. For example, 3 files synced back
        // yields the plural FILES_SYNCED_BACK_COUNT text for 3.
        if (synced != null && synced > 0) {
            mutableState.update {
                it.copy(
                    fileSyncMessage = logSink.plural(
                        UiString.FILES_SYNCED_BACK_COUNT,
                        synced,
                    ),
                )
            }
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so a cancelled scope stops rather than being recorded and shown
        // as a sync failure.
        throw e
    } catch (e: Exception) {
        logger.e(e) { "artifact reflow did not finish for $finalId" }
        // An exception without a message falls back to the FILE_SYNC_RESULTS_ON_SERVER text as the
        // cause.
        val cause = e.message ?: logSink.text(UiString.FILE_SYNC_RESULTS_ON_SERVER)
        val message = logSink.format(UiString.FILE_SYNC_FAILED, cause)
        // Persisted, not just shown.
        mutableState.update {
            it.copy(fileSyncMessage = message)
        }
        showError(UserNotice.SyncOutcome(message))
    }
}

/**
 * Applies [transform] only while [generation] is still the current run;
 * a result for an earlier run is dropped.
 */
fun ChatSessionComponent.updateForRun(generation: GenerationGate, transform: (SessionDetailUiState) -> SessionDetailUiState) {
    // The generation check and the transform run inside one update, so a run that changes in
    // between cannot receive this result. update may rerun the lambda on contention, so transform
    // should be free of side effects.
    mutableState.update { current ->
        if (current.runGeneration == generation.id) transform(current) else current
    }
}

/**
 * Start — or reuse — the artifacts sync for the current run. A job that is
 * still active and serves the current generation is returned instead of
 * starting another one.
 */
fun ChatSessionComponent.startArtifactsSync(): Deferred<Boolean> {
    // The generation is read once; the new gate keeps that id even if the state moves on while the
    // fetch runs.
    val generation = mutableState.value.runGeneration
    // A job is reused only while it is active and its gate matches. For example, a second call
    // during generation 4's fetch returns the same Deferred, while a finished job or one for
    // generation 3 causes a new launch.
    syncJob
        ?.takeIf { it.isActive && syncJobGate?.id == generation }
        ?.let { return it }
    val gate = GenerationGate(generation)
    // The gate is stored before launching, so a call arriving during the fetch finds it in the
    // reuse check above.
    syncJobGate = gate
    return scope.async {
        try {
            fetchArtifactsForRun(gate)
        } finally {
            // Completing in finally releases anyone waiting on the gate, even when the fetch
            // throws or is cancelled.
            gate.completion.complete(Unit)
        }
    }.also { syncJob = it }
}

/** Adds the server's link icons to the state, leaving it untouched when nothing changes. */
fun ChatSessionComponent.mergeLinkIcons(icons: Map<String, String>) {
    // An empty map returns before touching the state flow.
    if (icons.isEmpty()) return
    mutableState.update { current ->
        if (icons.all { (path, kind) -> current.linkIcons[path] == kind }) {
            current
        } else {
            current.copy(linkIcons = current.linkIcons + icons)
        }
    }
}

/**
 * Reads `session.artifacts` for the link icons of an answer run and, while
 * [runGeneration] is still current, keeps the earlier run's document on this
 * device. Non-fatal: a failed read only logs a warning.
 */
suspend fun ChatSessionComponent.syncSessionArtifacts(runGeneration: GenerationGate) {
    // Request, error handling and decoding share one try. Any failure logs and returns before
    // icons are merged or a document is kept.
    val artifacts = try {
        val method = "session.artifacts"
        val params: JsonObject = buildJsonObject { put("session_id", sessionName) }
        val request = ClientJsonRpcRequest(
            method = method,
            params = params,
            id = "rpc-${Random.nextLong(0L, Long.MAX_VALUE)}",
        )
        val response = postRpc(client, method, request, skipFeatureGate = true)
        // The boot header is recorded before the success check, so failing responses still report
        // it.
        client.noteServerBoot(response.headers["X-Sharpshooter-Boot"])
        // This covers failures at the transport level; JSON-RPC errors carried in the body are
        // handled just below.
        response.ensureRpcSuccess(client, method)
        val element = withContext(networkDispatcher()) { response.body<JsonElement>() }
        val rpc = apiJson().decodeFromJsonElement(ClientJsonRpcResponse.serializer(), element)
        val error = rpc.error
        if (error != null) {
            // An unauthorized error first notifies the client, then is raised like any other
            // error.
            if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                client.onUnauthorized()
            }
            val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
            // The error data is read from the raw JSON element and passed unchanged into the
            // exception.
            val data = ((element as? JsonObject)?.get("error") as? JsonObject)?.get("data")
            val failure = ApiException(
                code,
                null,
                error.code,
                describeRpcError(code, error.message, null, method, data),
                serverMessage = error.message,
                data = data,
            )
            failure.reportTo(client)
            // The thrown exception is caught below and only logged as a warning.
            throw failure
        }
        withContext(networkDispatcher()) {
            // A missing result is decoded from JsonNull; if the serializer rejects that, it counts
            // as a failed read.
            apiJson().decodeFromJsonElement(SessionArtifactsResponse.serializer(), rpc.result ?: JsonNull)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        logger.w(e) { "answer site icons not read; its links keep the neutral glyph" }
        return
    }
    // Icons are merged whatever the current generation; only keeping the document is gated on the
    // run.
    mergeLinkIcons(artifacts.linkIcons)
    logger.i { "answer site icons read: ${artifacts.linkIcons.size} (run ${runGeneration.id})" }
    if (mutableState.value.runGeneration == runGeneration.id) {
        // Resetting iconsFetchedForRun lets the next fetch for this same run call
        // syncSessionArtifacts again.
        if (!keepEarlierRunDocument(artifacts)) {
            iconsFetchedForRun = null
        }
    }
}

/**
 * Path of a saved file, named for the log. A failing lookup degrades to
 * `null`, never failing the save it is describing.
 */
suspend fun ChatSessionComponent.resolveSavedPath(name: String): String? = try {
    // The display path is looked up on the file dispatcher.
    withContext(fileDispatcher()) { storage.displayPath(name) }
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    logger.w(e) { "could not name the saved location for session $sessionName" }
    null
}

/**
 * Save a session's artifacts, then report the outcome through [onUpdate].
 *
 * With a bound folder the artifacts are synced there first; a successful sync
 * reports SyncedToProject. Otherwise the deliverables are written to app
 * storage and reported as SavedToProject, or LocalSaveFailed when a write
 * fails.
 */
suspend fun ChatSessionComponent.deliverArtifacts(
    response: SessionArtifactsResponse,
    asExcel: Boolean = false,
    onUpdate: ((SessionDetailUiState) -> SessionDetailUiState) -> Unit,
) {
    // With no bound folder no sync is tried and syncResult stays null, which selects the
    // writeDeliverable path below.
    val syncResult = storedDraft?.let { folder ->
        syncToBoundFolder(folder, sessionTitle ?: sessionName, sessionName, response, syncPolicy, asExcel)
    }
    if (syncResult != null && syncResult.succeeded) {
        val folder = syncResult.folder
        val savedLocation = if (folder != null) resolveSavedPath(folder) else null
        val documentPath = folder
            ?.takeIf { response.documentContent != null }
            ?.let { MirrorPath().resolve(it, "document.md") }
        onUpdate { withSyncedToProject(documentPath, savedLocation, it) }
        return
    }
    // A failed sync (non-null, not succeeded) falls through to app storage.
    if (syncResult != null) {
        logger.w {
            "auto-sync to bound folder failed for session $sessionName (${syncResult.reason}) " +
                "— falling back to app storage"
        }
    }
    // For asExcel after a refused sync, nothing is written and onUpdate is never called. The
    // status stays unchanged, so keepEarlierRunDocument reports false.
    if (syncResult != null && asExcel) {
        logger.w {
            "gap-fill skipped for session ${sessionName.take(8)}: the bound folder refused the write"
        }
        return
    }
    val files = deliverableFiles(response)
    // With no deliverables there is no write and no onUpdate call.
    if (files.isEmpty()) return
    val root = storageRoot
    val slug = DeliverableNames.folderFor(sessionName)
    try {
        for ((name, content) in files) {
            val relative = "deliverables/$slug/$name"
            val write: suspend (String) -> Unit = { text ->
                storage.write(root, relative, text, syncResult != null)
            }
            // After a failed sync, content is written as is. Without a bound folder,
            // writeDeliverable decides using syncPolicy, the existing stored content and asExcel.
            if (syncResult != null) {
                write(content)
            } else {
                writeDeliverable(
                    name,
                    content,
                    syncPolicy,
                    { storage.read(root, relative)?.content },
                    write,
                    asExcel,
                )
            }
        }
        // A path counts as absolute when it starts with "/" or has ':' as its second character, as
        // in "C:\data". A relative root such as "data/x" gives no document path, so the previous
        // one is kept.
        val rootPath = storage.rootPath(root, syncResult != null)
        // Only an absolute location (POSIX or drive letter) yields a document path.
        val documentPath = response.documentContent
            ?.takeIf { rootPath.startsWith("/") || rootPath.getOrNull(1) == ':' }
            ?.let { MirrorPath().resolve(rootPath, "deliverables/$slug/document.md") }
        val savedLocation = resolveSavedPath(rootPath)
        // onUpdate runs once, after every file is written. A failure on any file goes to the
        // catch, which reports LocalSaveFailed even if earlier files were written.
        onUpdate { withSavedPath(documentPath, savedLocation, it) }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        logger.w(e) { "PlatformStorage fallback write failed for session $sessionName" }
        onUpdate { withLocalSaveFailed(it) }
    }
}

/**
 * Keeps the earlier run's document on this device: the server's bytes when
 * they match the chat record, the chat record otherwise. Returns whether the
 * document ended up synced or saved to the project; `true` when there is
 * nothing to keep.
 */
suspend fun ChatSessionComponent.keepEarlierRunDocument(
    artifacts: SessionArtifactsResponse,
): Boolean {
    // Expired artifacts or a storage failure count as nothing to keep and return true, so
    // syncSessionArtifacts does not reset its icon marker.
    if (artifacts.type == "expired" ||
        isStorageFailure(mutableState.value)
    ) {
        return true
    }
    // The newest completed run with extractable text is the fallback; with none, there is nothing
    // to keep.
    val fallback = mutableState.value.completedRuns
        .asReversed()
        .firstNotNullOfOrNull { extractRunText(it) }
        ?: return true
    val source = artifacts.documentContent
        ?.takeIf { it.trim() == fallback.trim() }
    logger.i {
        "keeping the earlier run's document on this device: session " +
            "${sessionName.take(8)}, source=${if (source != null) "server" else "chat record, only where no copy is"}"
    }
    var captured: ArtifactStorageStatus? = null
    // The second argument (asExcel) is true exactly when the chat record is used instead of the
    // server bytes.
    deliverArtifacts(
        SessionArtifactsResponse(type = "document", documentContent = source ?: fallback),
        source == null,
    ) { transform -> captured = transform(mutableState.value).artifactStorageStatus }
    if (captured == ArtifactStorageStatus.LocalSaveFailed) {
        logger.w {
            "the earlier run's document was not saved on this device for " +
                "session ${sessionName.take(8)} (server bytes: ${source != null})"
        }
        // The isLoading guard makes the STORAGE_LOCAL_SAVE_FAILED command fire only once.
        if (!isLoading) {
            isLoading = true
            setCommand(
                UiString.STORAGE_LOCAL_SAVE_FAILED,
            )
        }
    }
    // If no update was captured (skipped write or no deliverables), captured is null and the
    // result is false.
    return captured == ArtifactStorageStatus.SyncedToProject ||
        captured == ArtifactStorageStatus.SavedToProject
}

/**
 * Reads `session.artifacts` for [runGeneration] and applies the result.
 * Throttled reads and reads asked before the run finished are retried up to
 * three attempts. Non-fatal: failures log a warning and return `false`.
 */
suspend fun ChatSessionComponent.fetchArtifactsForRun(runGeneration: GenerationGate): Boolean {
    // ANSWER mode clears the document fields, completes the gate at once, and reads only link
    // icons.
    if (mutableState.value.mode == "ANSWER") {
        mutableState.update {
            it.copy(
                artifacts = null,
                artifactStorageStatus = ArtifactStorageStatus.Unknown,
                documentPath = null,
                savedLocation = null,
            )
        }
        runGeneration.completion.complete(Unit)
        // iconsFetchedForRun makes the icon read happen once per generation.
        if (iconsFetchedForRun != runGeneration.id) {
            iconsFetchedForRun = runGeneration.id
            syncSessionArtifacts(runGeneration)
        }
        return true
    }
    // One counter covers both retry reasons. For example, one re-read for a stale answer plus one
    // throttle retry use up attempts 2 and 3.
    val maxAttempts = 3
    var attempt = 1
    while (true) {
        try {
            val params: JsonObject = buildJsonObject { put("session_id", sessionName) }
            // runFinished is captured before the request so the stale-answer check below can tell
            // whether the run finished while it was in flight.
            val askedAfterFinish = mutableState.value.runFinished
            val method = "session.artifacts"
            val request = ClientJsonRpcRequest(
                method = method,
                params = params,
                id = "rpc-${Random.nextLong(0L, Long.MAX_VALUE)}",
            )
            val response = postRpc(client, method, request, skipFeatureGate = true)
            client.noteServerBoot(response.headers["X-Sharpshooter-Boot"])
            response.ensureRpcSuccess(client, method)
            val element = withContext(networkDispatcher()) { response.body<JsonElement>() }
            val rpc = apiJson().decodeFromJsonElement(ClientJsonRpcResponse.serializer(), element)
            val error = rpc.error
            if (error != null) {
                if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                    client.onUnauthorized()
                }
                val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                val data = ((element as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                val failure = ApiException(
                    code,
                    null,
                    error.code,
                    describeRpcError(code, error.message, null, method, data),
                    serverMessage = error.message,
                    data = data,
                )
                failure.reportTo(client)
                throw failure
            }
            val artifacts = withContext(networkDispatcher()) {
                apiJson().decodeFromJsonElement(SessionArtifactsResponse.serializer(), rpc.result ?: JsonNull)
            }
            mergeLinkIcons(artifacts.linkIcons)
            // The generation check comes after merging icons, so icons from a superseded run are
            // still kept.
            if (mutableState.value.runGeneration != runGeneration.id) {
                logger.i { "session.artifacts answered for an earlier run; dropped" }
                return false
            }
            // On the third attempt a possibly stale answer is accepted rather than read again.
            if (!askedAfterFinish && mutableState.value.runFinished && attempt < maxAttempts) {
                // The run finished while the request was in flight, so the answer may be stale.
                logger.i { "session.artifacts was asked before the run finished; read again" }
                attempt++
                continue
            }
            val expired = artifacts.type == "expired"
            // Type "none" skips status and state changes and goes straight to
            // keepEarlierRunDocument.
            if (artifacts.type != "none") {
                // ServerExpired beats everything; a finished run gets RemoteNotSynced, which
                // triggers deliverArtifacts below; otherwise Unknown.
                val status = when {
                    expired -> ArtifactStorageStatus.ServerExpired
                    mutableState.value.runFinished -> ArtifactStorageStatus.RemoteNotSynced
                    else -> ArtifactStorageStatus.Unknown
                }
                val lateAfterReady = runGeneration.afterReady &&
                    mutableState.value.phase == RunPhase.READY &&
                    mutableState.value.runFinished
                // The previous document comes from earlier artifacts, or else from the streamed
                // document; it is used only for the warning below.
                val previousDocument = mutableState.value.artifacts?.let { documentText(it) }
                    ?: mutableState.value.streamedDocument?.text
                if (lateAfterReady) {
                    // This only logs; the state is still replaced below unless the artifacts are
                    // identical.
                    if (!documentText(artifacts).isNullOrBlank() && documentText(artifacts) != previousDocument) {
                        logger.w { "late session.artifacts changed the finished document after READY" }
                    }
                }
                mutableState.update { current ->
                    val replacesStream = current.runFinished && !documentText(artifacts).isNullOrBlank()
                    // A late answer equal to the stored artifacts returns the same state object,
                    // avoiding a redundant emission.
                    if (lateAfterReady && current.artifacts == artifacts) {
                        current
                    } else {
                        current.copy(
                            streamedDocument = if (replacesStream) null else current.streamedDocument,
                            artifacts = artifacts,
                            artifactStorageStatus = status,
                        )
                    }
                }
                // The gate completes only after the artifacts are in the state.
                runGeneration.completion.complete(Unit)
                // The first changed file becomes the document path only when there is no inline
                // document and a bound folder exists.
                val changedPath = artifacts.changedFiles
                    ?.firstOrNull()
                    ?.takeIf { artifacts.documentContent == null }
                val boundFolder = storedDraft
                if (changedPath != null && boundFolder != null) {
                    val paths = MirrorPath()
                    mutableState.update { it.copy(documentPath = paths.resolve(boundFolder, changedPath)) }
                }
                // Files are reflowed from the bound folder only once the run has finished.
                if (mutableState.value.runFinished) {
                    reflowArtifacts()
                }
                if (status == ArtifactStorageStatus.RemoteNotSynced) {
                    // Delivery goes through updateForRun, so a save that completes after a newer
                    // run started is dropped.
                    deliverArtifacts(artifacts) { transform -> updateForRun(runGeneration, transform) }
                } else {
                    keepEarlierRunDocument(artifacts)
                }
                return true
            }
            keepEarlierRunDocument(artifacts)
            return true
        } catch (e: CancellationException) {
            throw e
        } catch (e: ApiException) {
            if (e.errorCode == ErrorCode.ERR_QUOTA_EXHAUSTED && attempt < maxAttempts) {
                // Without a server hint, the backoff grows with the attempt number: 5s after
                // attempt 1 and 10s after attempt 2. Attempt 3 is not retried.
                val backoffSeconds = e.retryAfterSeconds ?: (5L * attempt)
                logger.w {
                    "session.artifacts throttled (429) — retrying in ${backoffSeconds}s (attempt $attempt/$maxAttempts)"
                }
                delay((backoffSeconds * 1_000).milliseconds)
                attempt++
                continue
            }
            logger.w(e) { "session.artifacts failed (non-fatal)" }
            return false
        } catch (e: Exception) {
            logger.w(e) { "session.artifacts failed (non-fatal)" }
            return false
        }
    }
}

/**
 * Marks the artifacts as synced to the project, keeping the previous document path when the new
 * one is null.
 */
private fun withSyncedToProject(
    documentPath: String?,
    savedLocation: String?,
    state: SessionDetailUiState,
): SessionDetailUiState = state.copy(
    artifactStorageStatus = ArtifactStorageStatus.SyncedToProject,
    documentPath = documentPath ?: state.documentPath,
    savedLocation = savedLocation,
)

/**
 * Marks the artifacts as saved to app storage, with the same fallback for the document path.
 */
private fun withSavedPath(
    documentPath: String?,
    savedLocation: String?,
    state: SessionDetailUiState,
): SessionDetailUiState = state.copy(
    artifactStorageStatus = ArtifactStorageStatus.SavedToProject,
    documentPath = documentPath ?: state.documentPath,
    savedLocation = savedLocation,
)

/**
 * Only the status changes; the document path and saved location stay as they were.
 */
private fun withLocalSaveFailed(state: SessionDetailUiState): SessionDetailUiState =
    state.copy(artifactStorageStatus = ArtifactStorageStatus.LocalSaveFailed)
