package com.bravitro.engine.client.screens

import androidx.compose.ui.unit.IntSize
import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.image.ImageGenerationJob
import com.bravitro.engine.api.image.ImageGenerationStatus
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.media.MediaArtifact
import com.bravitro.engine.client.net.ApiGuardException
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.ResultDecoder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import com.bravitro.engine.client.net.RpcErrorDetail
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.ServerStatusContext
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.describeRpcError
import com.bravitro.engine.client.net.ensureRpcSuccess
import com.bravitro.engine.client.net.handleRpcDetail
import com.bravitro.engine.client.net.isCancellation
import com.bravitro.engine.client.net.postRpc
import com.bravitro.engine.client.net.reportRpcError
import com.bravitro.engine.client.platform.PlatformTransport
import com.bravitro.engine.client.strings.ImageGenerationStringKey
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.resolver
import com.russhwolf.settings.Settings
import io.ktor.client.statement.bodyAsText
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Drives image generation UI state and server operations.
 */
public class ImageGenerationController(
    private val client: AccountStateStore,
    private val sessionId: String,
    @param:Suppress("UNUSED") private val tokenProvider: suspend () -> String,
    private val onDraftRestored: (String) -> Unit = {},
    private val onClose: () -> Unit = {},
    private val textResolver: StringResolver,
    private val settings: Settings,
    private val onJobUpdate: (ImageGenerationJob) -> Unit = {},
    private val timeoutMillis: Long = PlatformDispatchers.defaultTimeoutMillis,
    private val parentJob: Job? = null,
) : InstanceKeeper.Instance {

    // appJob is a child of instanceJob, so cancelling instanceJob in onDestroy stops both scopes.
    // Supervisor jobs keep one failed child from cancelling its siblings.
    private val instanceJob = SupervisorJob(parentJob)
    private val appJob = SupervisorJob(instanceJob)
    private val scope = CoroutineScope(instanceJob + io)
    private val appScope = CoroutineScope(appJob + io)
    private val _state = MutableStateFlow(ImageGenerationState())
    public val state: StateFlow<ImageGenerationState> = _state

    private var pending: Job? = null
    private var polling: Job? = null
    private var artifacts: List<MediaArtifact> = emptyList()
    private var topSize: IntSize = IntSize(0, 0)
    private var activeOverlay: Boolean = false
    private var closed: Boolean = false
    private var requestSynced: Boolean = false

    // The closed flag is set first. pending and polling are cancelled before the parent job
    // cancels everything left in both scopes.
    override fun onDestroy() {
        closed = true
        pending?.cancel()
        polling?.cancel()
        instanceJob.cancel()
    }

    private fun reportFailure(error: Exception) {
        // Guard errors are handled before the cancellation check. The guard's own message and
        // dialog flag replace any error, and an open dialog keeps acceptsChanges true.
        if (error is ApiGuardException) {
            _state.update {
                it.copy(
                    warningMessage = error.detail.userMessage,
                    errorMessage = null,
                    canOpenImages = it.lastJob != null,
                    canManageCredits = error.detail.showDialog,
                    showManageCredits = error.detail.showDialog,
                    acceptsChanges = it.acceptsChanges || error.detail.showDialog,
                    isInterpreting = false,
                )
            }
            return
        }
        // A cancelled call leaves the state unchanged, so stopping polling shows no error.
        if (error.isCancellation()) {
            return
        }
        val detail = if (error is ApiException) {
            error.detail
        } else if (settings.useMock) {
            null
        } else {
            PlatformTransport.logRpcFailure(
                ErrorCode.ERR_RPC_FAILED,
                "connection.state",
                client.connectionFlow.value.name,
            )
            handleRpcDetail(
                detail = RpcErrorDetail(
                    errorCode = ErrorCode.ERR_RPC_FAILED.code,
                    featureKey = "settings",
                    message = error.message,
                    hint = "Open Settings or check your connection, then try again.",
                    isNetworkIssue = true,
                ),
                context = ServerStatusContext(
                    client = client,
                    snapshot = client.buildServerStatusSnapshot().copy(lastError = error.message.orEmpty().take(240)),
                    showDialog = false,
                    reportRpcTransport = false,
                    busyMessage = "",
                    blockedMessage = "Update blocked.",
                    sessionExpiredMessage = "Session expired. Please sign in again.",
                    genericMessage = "Something went wrong.",
                ),
            ).detail
        }

        // Password and unauthorized errors mark the request as synced. A later status then never
        // replaces the user's draft with the server's request.
        if (detail?.errorCode == ErrorCode.ERR_PERSOUPASSWORD.code ||
            detail?.errorCode == ErrorCode.ERR_UNAUTHORIZED.code
        ) {
            requestSynced = true
        }

        val showCredits = detail?.showDialog == true
        // The private-artifact warning needs the credits dialog flag as well as the matching code.
        val showPrivateWarning = showCredits && detail?.errorCode == ErrorCode.ERR_PRIVATE_ARTIFACTS_REQUIRE_PASSWORD.code
        val message = detail?.userMessage
            ?: if (error.message.isNullOrBlank()) textResolver.text(ImageGenerationStringKey.UPDATE_FAILED) else error.message.orEmpty()

        _state.update {
            it.copy(
                warningMessage = if (showCredits) message else null,
                errorMessage = if (showCredits) null else message,
                canOpenImages = it.lastJob?.let { job -> job.acceptsChanges } ?: it.canOpenImages,
                canManageCredits = showCredits || showPrivateWarning,
                showManageCredits = showCredits,
                showPrivatePasswordWarning = showPrivateWarning,
                acceptsChanges = it.acceptsChanges || showCredits,
                isInterpreting = false,
            )
        }

        if (
            detail?.errorCode == ErrorCode.ERR_PERSOUPASSWORD.code ||
            detail?.errorCode == ErrorCode.ERR_UNAUTHORIZED.code
        ) {
            // The error is appended on a new line after the job's status detail, or after the
            // title text when that detail is blank. With no job, nothing changes.
            _state.update { current ->
                val currentDetail = current.job?.statusDetail
                val base = if (!currentDetail.isNullOrBlank()) {
                    currentDetail
                } else {
                    textResolver.text(ImageGenerationStringKey.DIALOG_ENHANCED_SERVER_REQUIRED_TITLE)
                }
                current.copy(
                    job = current.job?.copy(statusDetail = "$base\n$message"),
                )
            }
        }
    }

    private fun applyOptimisticJob(response: ImageGenerationJob) {
        // Does nothing unless a request is pending. The server job is shown with that request,
        // stamped with the current epoch milliseconds and forced active.
        val optimistic = _state.value.pendingRequest ?: return
        applyJobUpdate(
            response.copy(
                request = optimistic,
                updatedAt = kotlin.time.Clock.System.now().toEpochMilliseconds(),
                active = true,
            ),
            isOptimistic = true,
        )
    }

    private fun startPolling() {
        // Only one polling loop runs at a time, and it starts only while the current job is
        // active.
        if (polling?.isActive == true) return
        if (_state.value.job?.active != true) return

        polling = appScope.launch {
            // The loop ends once a status marks the tracked job inactive.
            while (state.value.job?.active == true) {
                delay(2500L)
                // Waits 2500 ms, then suspends until no interpretation is in progress.
                _state.first { !it.isInterpreting }
                try {
                    client.clearThrottle()
                    val operationId = state.value.job?.operationId
                    val method = "image.wait"
                    val params = buildJsonObject { put("operation_id", operationId) }
                    val request = ClientJsonRpcRequest(
                        method = method,
                        params = params,
                        id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
                    )
                    val httpResponse = postRpc(client, method, request, true)
                    // The boot id is recorded before the success check, so a failed HTTP response
                    // still updates it.
                    client.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
                    httpResponse.ensureRpcSuccess(client, method)
                    val element = withContext(io) {
                        EngineJson.json.parseToJsonElement(httpResponse.bodyAsText())
                    }
                    val response = EngineJson.json.decodeFromJsonElement(
                        ClientJsonRpcResponse.serializer(),
                        element,
                    )
                    val error = response.error
                    if (error != null) {
                        // The client is told about unauthorized before the exception is thrown.
                        if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                            client.onSessionChanged()
                        }
                        val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                        // Error data is read from the raw JSON under error.data.
                        val data = ((element as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                        val exception = ApiException(
                            code,
                            null,
                            error.code,
                            describeRpcError(code, error.message, null, method, data),
                            serverMessage = error.message,
                            data = data,
                        )
                        exception.reportRpcError(client)
                        throw exception
                    }
                    val status = withContext(io) {
                        ResultDecoder<ImageGenerationStatus>(response)(this)
                    }
                    client.clearThrottle()

                    // Only a status for the last requested operation updates the draft and results
                    val isSameOperation = state.value.lastJob?.operationId == operationId
                    applyStatus(status = status, isSameOperation = isSameOperation)
                } catch (error: Exception) {
                    reportFailure(error)
                    delay(5000L)
                }
            }
        }
    }

    private suspend fun applyStatus(status: ImageGenerationStatus, isSameOperation: Boolean) {
        // Qualities and enhanced availability update on every status, even one without a job.
        _state.update {
            it.copy(
                supportedQualities = status.supportedQualities,
                enhancedAvailable = status.enhancedAvailable,
            )
        }
        activeOverlay = true
        val job = status.job ?: return
        // Jobs belonging to a series are ignored here.
        if (job.request.series != null) return

        // An inactive job still replaces the shown job when it is the same operation. Its final
        // state is recorded, which stops polling.
        val isActive = job.active || _state.value.job?.operationId == job.operationId
        if (isActive) {
            _state.update {
                it.copy(
                    job = job,
                )
            }
        }
        // For other operations, only finished jobs are passed to onJobUpdate.
        if (!isSameOperation) {
            if (!job.active) {
                onJobUpdate(job)
            }
            return
        }

        // Read before requestSynced is set. The draft is restored once, and only while the current
        // request still equals a freshly built default.
        val shouldRestoreDraft = !requestSynced && _state.value.request == buildRequest()
        // Compared with the previous lastJob, before it is replaced below.
        val isNewOperation = _state.value.lastJob?.request?.operationId != job.request.operationId
        if (isNewOperation) {
            artifacts = emptyList()
        }
        requestSynced = true

        _state.update { current ->
            val completed = resolver(job, textResolver)
            // A target pointing at this job's operation is cleared.
            val restoredTarget = current.target?.takeIf { it.operationId != job.request.operationId }
            current.copy(
                request = if (shouldRestoreDraft) job.request else current.request,
                lastJob = job,
                bundle = completed,
                target = restoredTarget,
                previewArtifacts = if (isNewOperation) emptyMap() else current.previewArtifacts,
                previewBytes = if (isNewOperation) null else current.previewBytes,
                previewMime = if (isNewOperation) null else current.previewMime,
                showControls = if (isNewOperation) false else current.showControls,
            )
        }

        // The artifacts cache is emptied for a new operation, so its first non-empty artifacts
        // always reach handleJob.
        if (job.artifacts.isNotEmpty() && artifacts != job.artifacts) {
            handleJob(job = job)
        }
    }

    private companion object {
        internal const val featureKey: String = "image-interpret"
    }
}
