/*
 * Loads one artifact's text from an optional on-device copy and from the server, chooses which
 * copy to show, and publishes the result as a LoadState flow for the screen. refresh runs under a
 * mutex in a lifecycle-bound main-thread scope. It reads the local copy, then fetchArtifact makes
 * two RPCs, then the server text is checked against its recorded SHA-256. Both copies then go to
 * applyContent, which builds the UI state. User actions such as switching source, saving to the
 * device or clearing a notice rebuild that state from the current Content. Saving takes the same
 * mutex, so it never interleaves with a load.
 */
package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.lifecycle.coroutines.coroutineScope
import com.bravitro.engine.api.session.ArtifactFileReadResponse
import com.bravitro.engine.api.session.ArtifactVersionDto
import com.bravitro.engine.api.session.SessionArtifactsResponse
import com.bravitro.engine.client.notice.NoticeFactory
import com.bravitro.engine.client.mirror.sha256Hex
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.SessionExpiredException
import com.bravitro.engine.client.net.callRpc
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.screens.state.LoadState
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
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
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class ArtifactDetailComponent(
    componentContext: ComponentContext,
    private val artifactPath: String,
    private val sessionId: String?,
    private val rpcClient: AccountStateStore,
    private val readLocalFile: (suspend (String) -> LocalArtifactCopy?)? = null,
    private val saveToDeviceAction: (suspend (relativePath: String, content: String) -> Unit)? = null,
    private val onBackAction: () -> Unit,
    private val onRetryAction: () -> Unit,
    private val strings: StringResolver,
) : ComponentContext by componentContext, ArtifactDetailHost {
    /**
     * Exists only when a session id is present, since it is built from that id.
     */
    override val localStore: ContentReporter? = sessionId?.let { ContentReporter(rpcClient, it) }

    private val logger = Logger.withTag("ArtifactDetail[$artifactPath]")
    /**
     * SupervisorJob keeps a failed load from cancelling a running save, and the reverse.
     */
    private val scope = coroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Serialises refresh, auto-save and manual save, so their reads and writes of mutableState
     * never interleave.
     */
    private val mutex = Mutex()
    private var loadJob: Job? = null
    private var saveJob: Job? = null

    private val mutableState = MutableStateFlow<LoadState<ArtifactDetailUiState>>(LoadState.Loading)
    override val state: StateFlow<LoadState<ArtifactDetailUiState>> = mutableState.asStateFlow()

    init {
        // The first load prefers the local copy, while onRetry passes false so the server copy
        // wins when both exist.
        refresh(true)
    }

    // Link icons from the last session.artifacts response, applied to each rendered state.
    private var linkIcons: Map<String, String> = emptyMap()

    override fun onBack() {
        onBackAction()
    }

    override fun onRetry() {
        refresh(false)
    }

    private fun refresh(preferLocal: Boolean) {
        // A newer refresh replaces an older one; withLock releases the mutex when the cancelled
        // job unwinds, so the new job can take it.
        loadJob?.cancel()
        loadJob = scope.launch {
            mutex.withLock {
                mutableState.value = LoadState.Loading
                try {
                    var localReadFailed = false
                    // A failing local read becomes null with localReadFailed set, which steers
                    // both the notice and the error branch below. Cancellation is rethrown so it
                    // still stops the load.
                    val local = readLocalFile?.let { read ->
                        try {
                            read(artifactPath)
                        } catch (e: Exception) {
                            if (e is CancellationException) throw e
                            localReadFailed = true
                            logger.w(e) { "local artifact read failed for $artifactPath" }
                            null
                        }
                    }
                    // With neither a session nor a local copy there is nothing to fetch, so this
                    // error passes false where the later errors pass true.
                    if (sessionId == null && local == null) {
                        mutableState.value = LoadState.Error(strings.resolve(UiText.ARTIFACT_MISSING_SESSION), false)
                        return@launch
                    }
                    val server = fetchArtifact()
                    // Stored before any branch so that every applyContent call below, including
                    // later user actions, renders these icons.
                    linkIcons = server.linkIcons
                    val serverContent = server.content
                    val localContent = local?.content
                    val version = server.version
                    // A server copy whose hash differs from its recorded version is not shown.
                    val checksumOk =
                        serverContent == null || version == null ||
                            sha256Hex(serverContent.encodeToByteArray()) == version.sha256
                    if (!checksumOk) {
                        logger.w { "server checksum mismatch for $artifactPath" }
                    }
                    val trustedServer = serverContent.takeIf { checksumOk }
                    when {
                        localContent != null || trustedServer != null -> {
                            // Example: first load with both copies picks LOCAL, and a retry with
                            // both picks SERVER. With only a local copy, LOCAL is picked either
                            // way.
                            val showLocal = preferLocal && localContent != null
                            val source =
                                if (showLocal) {
                                    ArtifactSource.LOCAL
                                } else if (trustedServer != null) {
                                    ArtifactSource.SERVER
                                } else {
                                    ArtifactSource.LOCAL
                                }
                            applyContent(
                                local = localContent,
                                server = trustedServer,
                                requested = source,
                                notice =
                                    when {
                                        // Reaching this branch with a failed checksum means a
                                        // local copy exists, so the integrity notice outranks the
                                        // read-failure notice.
                                        !checksumOk -> strings.resolve(UiText.ARTIFACT_SERVER_INTEGRITY_SHOWING_LOCAL)
                                        localReadFailed -> strings.resolve(UiText.ARTIFACT_LOCAL_READ_FAILED_SHOWING_SERVER)
                                        else -> null
                                    },
                            )
                            // Auto-save runs only when a reader exists, reported no copy without
                            // failing, and the server copy is trusted. A failed local read
                            // therefore never leads to writing over the file.
                            if (readLocalFile != null && !localReadFailed && localContent == null && trustedServer != null) {
                                autoSaveToDevice(trustedServer)
                            }
                        }
                        // No local copy and only an untrusted server copy.
                        !checksumOk ->
                            mutableState.value =
                                LoadState.Error(strings.resolve(UiText.ARTIFACT_SERVER_INTEGRITY_FAILED), true)
                        // Nothing exists anywhere and nothing failed, so content is shown empty
                        // with the absence reason, defaulting to NeverStored.
                        !localReadFailed ->
                            applyContent(
                                local = null,
                                server = null,
                                requested = ArtifactSource.SERVER,
                                absence = server.absence ?: ArtifactAvailability.NeverStored,
                            )
                        else ->
                            mutableState.value =
                                LoadState.Error(strings.resolve(UiText.ARTIFACT_NO_READABLE_COPY), true)
                    }
                } catch (e: SessionExpiredException) {
                    // The state is left as Loading and control passes to the retry callback.
                    onRetryAction()
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    if (e is ApiException && e.isAuthFailure) {
                        // Auth failures are handed to reportRefusal and no Error state is set
                        // here.
                        reportRefusal(e, rpcClient, true)
                    } else {
                        logger.e(e) { "Failed to load artifact $artifactPath" }
                        // The error is retryable only when a session exists to fetch from.
                        mutableState.value =
                            LoadState.Error(
                                NoticeFactory.messageFor(e, UiText.ARTIFACT_LOAD_FAILED).resolve(strings),
                                sessionId != null,
                            )
                    }
                }
            }
        }
    }

    /**
     * content is the effective server text, version is its recorded hash entry, and absence says
     * why there is no text.
     */
    private data class ServerCopy(
        val content: String? = null,
        val version: ArtifactVersionDto? = null,
        val absence: ArtifactAvailability? = null,
        val linkIcons: Map<String, String> = emptyMap(),
    )

    private suspend fun fetchArtifact(): ServerCopy {
        val sid = sessionId
        if (sid == null) {
            // Without a session no RPC is made.
            return ServerCopy(content = null, version = null, absence = ArtifactAvailability.NeverStored)
        }
        val fileContent =
            runCatching {
                callRpc<ArtifactFileReadResponse>(
                    rpcClient,
                    method = "session.files.read",
                    params =
                        buildJsonObject {
                            put("session_id", sid)
                            put("path", artifactPath)
                        },
                    allowRetry = true,
                ).content
            }.onFailure { e ->
                if (e is CancellationException || e is SessionExpiredException) throw e
            }.getOrNull()?.takeIf { it.isNotBlank() }
        val response =
            try {
                callRpc<SessionArtifactsResponse>(
                    rpcClient,
                    method = "session.artifacts",
                    params =
                        buildJsonObject {
                            put("session_id", sid)
                        },
                    allowRetry = true,
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: SessionExpiredException) {
                throw e
            } catch (e: Throwable) {
                logger.w(e) { "session.artifacts failed for $artifactPath" }
                // The file text is still returned, but with no version, so the checksum check
                // passes it, and linkIcons comes back empty.
                return ServerCopy(content = fileContent, absence = ArtifactAvailability.Unreachable)
            }
        /**
         * Only these four basenames map to a response field, e.g. "docs/plan.xml" takes
         * planContent; any other name yields null.
         */
        val basename = artifactPath.substringAfterLast('/')
        val content =
            when (basename) {
                "document.md" -> response.documentContent
                "synthesis.md" -> response.synthesisContent
                "spec.xml" -> response.specContent
                "plan.xml" -> response.planContent
                else -> null
            }?.takeIf { it.isNotBlank() }
        val serverStored = content
        /**
         * Text from session.files.read takes precedence over the field from session.artifacts.
         */
        val effective = fileContent ?: serverStored
        /**
         * Versions are keyed by basename, so the same name in different folders shares one entry.
         */
        val version = response.artifactVersions?.get(basename)
        /**
         * Expired is chosen only when there is no text and the server sent an expiry message;
         * otherwise the result is NeverStored.
         */
        val absence =
            response.expiredMessage
                ?.takeIf { effective == null }
                ?.let { ArtifactAvailability.Expired(it) }
                ?: ArtifactAvailability.NeverStored
        return ServerCopy(content = effective, version = version, absence = absence, linkIcons = response.linkIcons)
    }

    private fun applyContent(
        local: String?,
        server: String?,
        requested: ArtifactSource,
        notice: String? = null,
        absence: ArtifactAvailability? = null,
    ) {
        // LOCAL is honoured only if a local copy exists; otherwise the server copy wins, then the
        // local one. requested is kept only when both are null.
        val resolved =
            when {
                requested == ArtifactSource.LOCAL && local != null -> ArtifactSource.LOCAL
                server != null -> ArtifactSource.SERVER
                local != null -> ArtifactSource.LOCAL
                else -> requested
            }
        val display =
            (if (resolved == ArtifactSource.LOCAL) local else server).orEmpty()
        val title =
            artifactPath.substringAfterLast('/').takeIf { it.isNotBlank() } ?: artifactPath
        mutableState.value =
            LoadState.Content(
                ArtifactDetailUiState(
                    artifactId = artifactPath,
                    sessionId = sessionId,
                    title = title,
                    content = display,
                    source = resolved,
                    localContent = local,
                    serverContent = server,
                    differs = local != null && server != null && local != server,
                    notice = notice,
                    absence = absence,
                    linkIcons = linkIcons,
                ),
            )
    }

    override fun onSourceChange(source: ArtifactSource) {
        // Ignored unless content is showing, and while a save is running. The rebuilt state drops
        // any notice and absence.
        val data = (mutableState.value as? LoadState.Content)?.data ?: return
        if (data.syncing) return
        applyContent(
            local = data.localContent,
            server = data.serverContent,
            requested = source,
            notice = null,
            absence = null,
        )
    }

    /**
     * Runs inside refresh's lock. On success it records the saved text as the local copy in the
     * current state, leaving the other fields as they were.
     */
    private suspend fun autoSaveToDevice(content: String) {
        val save = saveToDeviceAction ?: return
        val result = runCatching { save(artifactPath, content) }
        result.exceptionOrNull()?.let { if (it is CancellationException) throw it }
        if (result.isFailure) {
            logger.w(result.exceptionOrNull()) { "auto-save to device failed for $artifactPath" }
            return
        }
        // If the state is no longer Content, the successful save is not reflected.
        val cur = (mutableState.value as? LoadState.Content)?.data ?: return
        mutableState.value = LoadState.Content(cur.copy(localContent = content))
    }

    override fun onSaveToDevice() {
        val active = saveJob
        // A tap while a save is still running is dropped.
        if (active != null && active.isActive) return
        val action = saveToDeviceAction
        if (action == null) {
            val data0 = (mutableState.value as? LoadState.Content)?.data ?: return
            // With no save action, the same content is re-rendered with an explanatory notice.
            applyContent(
                local = data0.localContent,
                server = data0.serverContent,
                requested = data0.source,
                notice = strings.resolve(UiText.ARTIFACT_SAVE_UNAVAILABLE),
                absence = null,
            )
            return
        }
        saveJob =
            scope.launch {
                mutex.withLock {
                    val data = (mutableState.value as? LoadState.Content)?.data ?: return@launch
                    // syncing blocks onSourceChange until applyContent below replaces this state.
                    mutableState.value = LoadState.Content(data.copy(syncing = true, notice = null))
                    // Saves whichever copy is currently displayed, not necessarily the server
                    // copy.
                    val result = runCatching { action(artifactPath, data.content) }
                    result.exceptionOrNull()?.let { if (it is CancellationException) throw it }
                    val saved = result.isSuccess
                    result.onFailure { error ->
                        logger.e(error) { "save-to-device failed for $artifactPath" }
                    }
                    // After a successful save the written text becomes the local copy and is shown
                    // as LOCAL. After a failure the previous copies and source are kept.
                    applyContent(
                        local = if (saved) data.content else data.localContent,
                        server = data.serverContent,
                        requested = if (saved) ArtifactSource.LOCAL else data.source,
                        notice =
                            if (saved) {
                                strings.resolve(UiText.ARTIFACT_SAVED_TO_DEVICE)
                            } else {
                                strings.resolve(UiText.ARTIFACT_SAVE_FAILED)
                            },
                    )
                }
            }
    }

    override fun onClearError() {
        // Only the notice is cleared; the content and source stay the same.
        val data = (mutableState.value as? LoadState.Content)?.data ?: return
        mutableState.value = LoadState.Content(data.copy(notice = null))
    }
}
