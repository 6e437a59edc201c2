/*
 * Shows one artifact by combining a copy read through the optional local loader with a copy
 * fetched from the server over JSON-RPC, and lets the user switch between them, save the shown
 * text to the device, and refresh. Loading and saving run on the main-thread scope and are
 * serialized by one mutex, so a save waits for a running load and the reverse. Every visible
 * change goes through the single state flow, mostly via updateState, which picks the source
 * actually shown and derives the title, the displayed content and the differs flag. The server
 * path reads the session file first, then the session's artifact bodies, and checks the result
 * against a published SHA-256.
 */
package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.lifecycle.coroutines.coroutineScope
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.json.JsonCodec
import com.bravitro.engine.api.session.ArtifactFileReadResponse
import com.bravitro.engine.api.session.ArtifactVersionDto
import com.bravitro.engine.api.session.SessionArtifactsResponse
import com.bravitro.engine.client.notice2.ErrorMapper
import com.bravitro.engine.client.mirror.ByteTextEncoder
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.RpcCalls
import com.bravitro.engine.client.net.RpcException
import com.bravitro.engine.client.net.RpcException2
import com.bravitro.engine.client.net.SpeechTokenClient
import com.bravitro.engine.client.platform.PlatformDispatchers
import com.bravitro.engine.client.screens.state.UiState
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import io.ktor.client.call.body
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlin.random.Random

/**
 * Loads an artifact from the local store and from the server and drives the viewing and saving
 * controls.
 */
class ArtifactDetailComponent(
    componentContext: ComponentContext,
    private val artifactPath: String,
    private val sessionId: String?,
    private val rpcClient: SpeechTokenClient,
    private val loader: (suspend (String) -> LocalArtifact?)? = null,
    private val saver: (suspend (String, String) -> Unit)? = null,
    private val onBack: () -> Unit,
    private val onRetry: () -> Unit,
    private val messages: StringResolver,
) : ComponentContext by componentContext, ArtifactHost {

    /** Only available when the artifact belongs to a session. */
    override val localCopy: EventSink? = sessionId?.let { EventSink(rpcClient, it) }

    /**
     * The tag carries the artifact path so log lines from several open detail screens can be told
     * apart.
     */
    private val logger = Logger.withTag("ArtifactDetail[$artifactPath]")
    /**
     * SupervisorJob keeps a failed load or save from cancelling the other jobs in this scope.
     */
    private val scope = coroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Held for the whole of each load and save, so they never interleave their reads and writes of
     * mutableState.
     */
    private val ioMutex = Mutex()

    /**
     * Kept so a new load can cancel the previous one; saveJob is only checked for being active and
     * is never cancelled here.
     */
    private var loadJob: Job? = null
    private var saveJob: Job? = null

    private val mutableState: MutableStateFlow<UiState<ArtifactDetailUiState>> =
        MutableStateFlow(UiState.Empty)
    override val state: StateFlow<UiState<ArtifactDetailUiState>> = mutableState.asStateFlow()

    /**
     * Set by each load from the server response and read by updateState, so later saves and source
     * switches keep the last fetched icons.
     */
    private var linkIcons: Map<String, String> = emptyMap()

    /**
     * The first load prefers the local copy, while refresh passes false, so a refresh shows the
     * server copy whenever one is available.
     */
    init { load(preferLocal = true) }

    override fun onBackClicked() = onBack()
    override fun refresh() = load(preferLocal = false)

    override fun saveArtifact() {
        // A second tap while a save is still running is ignored rather than queued.
        if (saveJob?.isActive == true) return
        val currentSaver = saver
        if (currentSaver == null) {
            // Without a saver, only a loaded screen gets the unavailable notice; in the Empty or
            // Error state the call does nothing.
            val current = (mutableState.value as? UiState.Loaded)?.value ?: return
            updateState(
                current.localContent,
                current.serverContent,
                current.source,
                messages.resolve(UiString.ARTIFACT_SAVE_UNAVAILABLE),
            )
            return
        }
        saveJob = scope.launch {
            ioMutex.withLock {
                // The state is read again after the lock is taken, so a load that finished
                // meanwhile decides what gets saved.
                val current = (mutableState.value as? UiState.Loaded)?.value ?: return@withLock
                // syncing makes switchSource a no-op until updateState replaces this state.
                mutableState.value = UiState.Loaded(current.copy(syncing = true, notice = null))
                // Saves the content currently displayed, which may be the server copy.
                val outcome = runCatching { currentSaver(artifactPath, current.content) }
                if (outcome.isSuccess) {
                    // On success the saved text becomes the local copy and the view switches to
                    // LOCAL, so differs now compares it with the unchanged server copy.
                    updateState(
                        current.content,
                        current.serverContent,
                        ArtifactSource.LOCAL,
                        messages.resolve(UiString.ARTIFACT_SAVED_TO_DEVICE),
                    )
                } else {
                    // Cancellation is rethrown so runCatching does not turn a cancelled job into a
                    // save-failed notice.
                    if (outcome.exceptionOrNull() is CancellationException) throw outcome.exceptionOrNull()!!
                    logger.e(outcome.exceptionOrNull()) { "save-to-device failed for $artifactPath" }
                    // On failure the previous contents and source are restored with an error
                    // notice.
                    updateState(
                        current.localContent,
                        current.serverContent,
                        current.source,
                        messages.resolve(UiString.ARTIFACT_SAVE_FAILED),
                    )
                }
            }
        }
    }

    override fun switchSource(source: ArtifactSource) {
        val current = (mutableState.value as? UiState.Loaded)?.value ?: return
        // Ignored while a save is in progress, so the save result is not mixed with a user switch.
        if (current.syncing) return
        updateState(current.localContent, current.serverContent, source, notice = null)
    }

    override fun clearError() {
        val current = (mutableState.value as? UiState.Loaded)?.value ?: return
        mutableState.value = UiState.Loaded(current.copy(notice = null))
    }

    private fun load(preferLocal: Boolean) {
        // Cancelling the earlier load means a refresh tapped mid-load cannot publish stale results
        // after the new ones.
        loadJob?.cancel()
        loadJob = scope.launch {
            ioMutex.withLock {
                // Going back to Empty first lets the UI show loading while the mutex is held.
                mutableState.value = UiState.Empty
                try {
                    var localReadFailed = false
                    // With no loader, local is null and localReadFailed stays false, so the
                    // outcome depends on the server alone.
                    val local = loader?.let { load ->
                        try {
                            load(artifactPath)
                        } catch (error: Exception) {
                            if (error is CancellationException) throw error
                            localReadFailed = true
                            logger.w(error) { "local artifact read failed for $artifactPath" }
                            null
                        }
                    }
                    // Without a session there is no server copy to fall back on, so a missing
                    // local copy is final and retry is offered as false.
                    if (sessionId == null && local == null) {
                        mutableState.value = UiState.Error(
                            messages.resolve(UiString.ARTIFACT_MISSING_SESSION),
                            retryable = false,
                        )
                        return@withLock
                    }
                    val remote = fetchServerCopy()
                    linkIcons = remote.linkIcons
                    val localContent = local?.content
                    // Only a server copy whose checksum is known and differs counts as unverified.
                    val serverVerified = remote.content == null || remote.version == null ||
                        ByteTextEncoder.sha256Hex(remote.content.encodeToByteArray()) == remote.version.sha256
                    if (!serverVerified) {
                        logger.w { "server checksum mismatch for $artifactPath" }
                    }
                    // An unverified server copy is dropped entirely, never shown; a copy with no
                    // known checksum is kept.
                    val serverContent = remote.content.takeIf { serverVerified }
                    // With no content at all the cases are ranked: integrity failure first, then a
                    // failed local read, otherwise an empty loaded state that explains the
                    // absence.
                    if (localContent == null && serverContent == null) {
                        if (!serverVerified) {
                            mutableState.value = UiState.Error(
                                messages.resolve(UiString.ARTIFACT_SERVER_INTEGRITY_FAILED),
                                retryable = true,
                            )
                        } else if (localReadFailed) {
                            mutableState.value = UiState.Error(
                                messages.resolve(UiString.ARTIFACT_NO_READABLE_COPY),
                                retryable = true,
                            )
                        } else {
                            updateState(
                                localContent = null,
                                serverContent = null,
                                preferred = ArtifactSource.SERVER,
                                notice = null,
                                absence = remote.absence ?: StoredAnswerState.NeverStored,
                            )
                        }
                    } else {
                        // Example: preferLocal false with both copies picks SERVER; preferLocal
                        // true with only a server copy still picks SERVER, since updateState falls
                        // back anyway.
                        val source = if (preferLocal && localContent != null) ArtifactSource.LOCAL
                            else if (serverContent != null) ArtifactSource.SERVER
                            else ArtifactSource.LOCAL
                        val notice = when {
                            // In this branch a failed checksum implies a local copy exists, and a
                            // failed local read implies a server copy exists, so each notice
                            // matches what is shown.
                            !serverVerified -> messages.resolve(UiString.ARTIFACT_SERVER_INTEGRITY_SHOWING_LOCAL)
                            localReadFailed -> messages.resolve(UiString.ARTIFACT_LOCAL_READ_FAILED_SHOWING_SERVER)
                            else -> null
                        }
                        updateState(
                            localContent = localContent,
                            serverContent = serverContent,
                            preferred = source,
                            notice = notice,
                        )
                        // Only a server copy fills an empty device slot; a failed local read is
                        // not overwritten, and nothing is saved when a loader is absent.
                        if (
                            loader != null &&
                                !localReadFailed &&
                                localContent == null &&
                                serverContent != null
                        ) {
                            autoSaveToDevice(serverContent)
                        }
                    }
                } catch (error: RpcException2) {
                    // This failure is handed to the onRetry callback and the state is left as
                    // Empty.
                    onRetry()
                } catch (error: Exception) {
                    if (error is CancellationException) throw error
                    // Credential errors are passed on with cancellation set and leave the state
                    // Empty instead of showing an error.
                    if (error is RpcException && error.isCredentialError) {
                        RpcCalls.handleCredentialError(error, rpcClient, cancellation = true)
                    } else {
                        logger.e(error) { "Failed to load artifact $artifactPath" }
                        // Retry is offered only when a session exists, since without one a repeat
                        // can only reread the local copy.
                        mutableState.value = UiState.Error(
                            ErrorMapper.describe(error, UiString.ARTIFACT_LOAD_FAILED).resolve(messages),
                            sessionId != null,
                        )
                    }
                }
            }
        }
    }

    private fun updateState(
        localContent: String?,
        serverContent: String?,
        preferred: ArtifactSource,
        notice: String?,
        absence: StoredAnswerState? = null,
    ) {
        // The preferred source is honoured only if it has content. Example: preferred LOCAL, local
        // null, server "x" gives SERVER; both null keeps preferred with empty content.
        val source = when {
            preferred == ArtifactSource.LOCAL && localContent != null -> ArtifactSource.LOCAL
            serverContent != null -> ArtifactSource.SERVER
            localContent != null -> ArtifactSource.LOCAL
            else -> preferred
        }
        val content = (if (source == ArtifactSource.LOCAL) localContent else serverContent).orEmpty()
        mutableState.value = UiState.Loaded(
            ArtifactDetailUiState(
                artifactId = artifactPath,
                sessionId = sessionId,
                title = artifactPath.substringAfterLast('/').ifBlank { artifactPath },
                content = content,
                source = source,
                localContent = localContent,
                serverContent = serverContent,
                differs = localContent != null && serverContent != null && localContent != serverContent,
                notice = notice,
                absence = absence,
                linkIcons = linkIcons,
            )
        )
    }

    /**
     * Runs inside the load's lock, so a save tapped meanwhile waits until this finishes.
     */
    private suspend fun autoSaveToDevice(content: String) {
        val currentSaver = saver ?: return
        runCatching { currentSaver(artifactPath, content) }
            .onFailure { error ->
                if (error is CancellationException) throw error
                logger.w(error) { "auto-save to device failed for $artifactPath" }
                // A failed auto-save only logs; the displayed server copy stays as it is.
                return
            }
        val current = (mutableState.value as? UiState.Loaded)?.value ?: return
        // Only localContent changes, so the source stays SERVER and differs keeps its earlier
        // value until the next updateState.
        mutableState.value = UiState.Loaded(current.copy(localContent = content))
    }

    private suspend fun fetchServerCopy(): ServerCopy {
        // Without a session nothing is fetched, and the null content and version count as verified
        // in load.
        val id = sessionId ?: return ServerCopy(absence = StoredAnswerState.NeverStored)
        // The session file is read first, then the artifact bodies from session.artifacts.
        val fileContent = runCatching { readFileContent(id) }
            .onFailure { error ->
                if (error is CancellationException || error is RpcException2) throw error
            }
            .getOrNull()
            ?.takeIf { it.isNotBlank() }
        val artifacts = runCatching { callArtifacts(id) }.getOrElse { error ->
            if (error is CancellationException || error is RpcException2) throw error
            logger.w(error) { "session.artifacts failed for $artifactPath" }
            // When session.artifacts fails, whatever the file read returned is still used, with no
            // version, so no checksum is applied to it.
            return ServerCopy(
                content = fileContent,
                absence = StoredAnswerState.Unreachable,
            )
        }
        // Only these four file names have a body field in the response; any other name relies on
        // the file read alone.
        val bodyContent = when (artifactPath.substringAfterLast('/')) {
            "spec.xml" -> artifacts.specContent
            "synthesis.md" -> artifacts.synthesisContent
            "document.md" -> artifacts.documentContent
            "plan.xml" -> artifacts.planContent
            else -> null
        }?.takeIf { it.isNotBlank() }
        // The file read wins over the body from session.artifacts when both are present.
        val content = fileContent ?: bodyContent
        // Versions are keyed by file name only, so two paths with the same last segment share one
        // checksum.
        val version = artifacts.artifactVersions?.get(artifactPath.substringAfterLast('/'))
        // An expiry message matters only when no content was found; otherwise absence is
        // NeverStored, which load uses only when both copies are empty.
        val absence = artifacts.expiredMessage
            ?.takeIf { content == null }
            ?.let { StoredAnswerState.Expired(it) }
            ?: StoredAnswerState.NeverStored
        return ServerCopy(content = content, version = version, absence = absence, linkIcons = artifacts.linkIcons)
    }

    private suspend fun readFileContent(id: String): String? {
        return callRpc(
            method = "session.files.read",
            params = buildJsonObject { put("session_id", id); put("path", artifactPath) },
            serializer = ArtifactFileReadResponse.serializer(),
        ).content
    }

    private suspend fun callArtifacts(id: String): SessionArtifactsResponse {
        return callRpc(
            method = "session.artifacts",
            params = buildJsonObject { put("session_id", id) },
            serializer = SessionArtifactsResponse.serializer(),
        )
    }

    private suspend fun <T> callRpc(
        method: String,
        params: JsonObject,
        serializer: KSerializer<T>,
    ): T {
        // The id is a random non-negative long below Long.MAX_VALUE, prefixed with "rpc-".
        val request = ClientJsonRpcRequest(
            method = method,
            params = params,
            id = "rpc-${Random.nextLong(0, Long.MAX_VALUE)}",
        )
        val response = RpcCalls.send(rpcClient, method, request, allowRefresh = true)
        // The boot id is recorded before the status check.
        rpcClient.setBootId(response.headers["X-Sharpshooter-Boot"])
        RpcCalls.checkStatus(response, rpcClient, method)
        // The body is read and parsed on the platform IO context, off the main dispatcher this
        // scope uses.
        val element: JsonElement = withContext(PlatformDispatchers.ioContext()) {
            response.body()
        }
        val payload = JsonCodec.instance().decodeFromJsonElement(ClientJsonRpcResponse.serializer(), element)
        // An unauthorized error code also notifies the client of an auth state change before the
        // exception is built.
        payload.error?.let { err ->
            if (ErrorCode.from(err.errorCode, err.code) == ErrorCode.ERR_UNAUTHORIZED) rpcClient.handleAuthStateChange()
            val code = ErrorCode.from(err.errorCode, err.code)
            // The raw error data is taken from the undecoded element so it reaches RpcException
            // unchanged.
            val data = ((element as? JsonObject)?.get("error") as? JsonObject)?.get("data")
            val failure = RpcException(
                code,
                null,
                err.code,
                RpcCalls.describeError(code, err.message, null, method, data),
                serverMessage = err.message,
                data = data,
            )
            RpcCalls.handleCredentialError(failure, rpcClient)
            throw failure
        }
        return withContext(PlatformDispatchers.ioContext()) {
            // A response with neither error nor result fails checkNotNull with
            // IllegalStateException, which load reports as a generic load failure.
            JsonCodec.instance().decodeFromJsonElement(serializer, checkNotNull(payload.result))
        }
    }

    /**
     * Carries the server result into load; absence explains an empty copy, and linkIcons defaults
     * to empty when session.artifacts was not reached.
     */
    private data class ServerCopy(
        val content: String? = null,
        val version: ArtifactVersionDto? = null,
        val absence: StoredAnswerState? = null,
        val linkIcons: Map<String, String> = emptyMap(),
    )
}
