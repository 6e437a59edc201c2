package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.image.ImageGenerationJob
import com.bravitro.engine.api.image.ImageGenerationRequest
import com.bravitro.engine.api.image.ImageGenerationStatus
import com.bravitro.engine.api.image.ImageQuality
import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.api.serialization.apiJson
import com.bravitro.engine.client.privacy.AiPermissionDeclinedException
import com.bravitro.engine.client.ai.AiPreferences
import com.bravitro.engine.client.core.ui.ErrorDescriptions
import com.bravitro.engine.client.core.ui.MediaGenerationRecord
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.describeRpcError
import com.bravitro.engine.client.net.ensureRpcSuccess
import com.bravitro.engine.client.net.reportTo
import com.bravitro.engine.client.net.sendRpc
import com.bravitro.engine.client.platform.io
import com.russhwolf.settings.Settings
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlin.coroutines.cancellation.CancellationException
import kotlin.random.Random
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

public class ImageGenerationController(
    private val client: AccountStateStore,
    private val sessionId: String,
    private val tokenProvider: suspend () -> String,
    private val tokenProvider2: suspend () -> String,
    private val onError: (String) -> Unit,
    private val onClose: () -> Unit,
    private val localizer: StringResolver,
    private val settings: Settings,
    private val onDraftReady: (String) -> Unit,
    private val dataStore: MediaGenerationRecord,
    private val errorTag: String,
    private val onJobUpdate: (ImageGenerationJob) -> Unit,
    private val timeoutMillis: Long,
    private val accountId: String?,
) : InstanceKeeper.Instance {

    private val scope: CoroutineScope = MainScope()
    private val mutableState = MutableStateFlow(ImageGenerationState())
    public val state: StateFlow<ImageGenerationState> = mutableState
    private var active = false

    /**
     * Starts a submission. With [reverting] set, the request of the current job
     * is saved again instead of generating a new picture.
     */
    @OptIn(ExperimentalUuidApi::class)
    private fun submit(reverting: Boolean) {
        val account = accountId
        // Consent is checked only for new generations with a known account. Reverting saves an
        // existing job and never asks.
        if (!reverting && account != null && !client.aiConsent.isGranted(account)) {
            // Asks for AI consent first and starts over once it is given.
            scope.launch {
                try {
                    client.aiConsent.requestConsent(account)
                } catch (declined: AiPermissionDeclinedException) {
                    // A decline republishes the draft unchanged and starts no job.
                    publishRequest(state.value.request)
                    return@launch
                }
                // This runs only when requestConsent returned without a decline. The whole submit
                // starts over, so every check runs again.
                submit(false)
            }
            return
        }
        if (!reverting && !state.value.availableQualities.contains(state.value.request.quality)) {
            applyRequestState(state.value.request, localizer.resolve(UiString.IMAGE_UNAVAILABLE))
            return
        }
        val enhancedEnabled = AiPreferences.isEnhancedEnabled(settings, accountId, client.accountFlags)
        val request: ImageGenerationRequest =
            if (reverting) {
                state.value.job?.request ?: return
            } else {
                val draft = state.value.request
                // A draft keeps its operation id only while it is not blank and no job for it
                // exists or that job is uncertain. Otherwise a new id is drawn, quality is set to
                // EXTREME and enhanced follows the current preference, so a finished job is never
                // resent under its old id.
                val sameJob = state.value.job?.takeIf { it.request.operationId == draft.operationId }
                // A draft keeps its operation unless a job for it already ran to a
                // known state, so a retry after an uncertain outcome is not billed twice.
                if (
                    draft.operationId.isNotBlank() &&
                        (sameJob == null || sameJob.state == MediaGenerationState.UNCERTAIN)
                ) {
                    draft
                } else {
                    draft.copy(
                        operationId = Uuid.random().toString(),
                        quality = ImageQuality.EXTREME,
                        enhanced = enhancedEnabled && state.value.enhancedOffered,
                    )
                }
            }
        // A kept draft can still carry enhanced = true from an earlier attempt. That is rejected
        // once the preference is off or no longer offered.
        if (!reverting && request.enhanced && (!enhancedEnabled || !state.value.enhancedOffered)) {
            applyRequestState(request, localizer.resolve(UiString.IMAGE_UNAVAILABLE))
            return
        }
        validate(request)?.let { message ->
            applyRequestState(request, message)
            return
        }
        // The user wants enhanced pictures but this request is not enhanced. Its operation id is
        // added to references when the state is updated below.
        val standardModel = !reverting && enhancedEnabled && !request.enhanced
        if (standardModel) {
            Logger.withTag("ImageJob").w {
                "[IMAGE] session=$sessionId operation=${request.operationId}" +
                    " Enhanced pictures on, none offered: drawn with the standard model"
            }
        }
        // busy and pending are set before the coroutine starts, so the state is busy from the
        // moment submit returns. The finally block always clears both, also on an early return or
        // cancellation.
        mutableState.update {
            it.copy(
                request = request,
                pending = request,
                references = if (standardModel) it.references + request.operationId else it.references,
                busy = true,
                error = null,
            )
        }
        scope.launch {
            // Set once the request is about to reach the server.
            var submitted = false
            try {
                clearPending()
                stopPolling()
                if (!reverting) {
                    client.capabilities.refresh()
                    clearPending()
                    syncReferenceValues(request.references)
                }
                // Everything before this line runs on the client only. shouldRetry sees false when
                // the failure came from the capability refresh or the reference sync, since the
                // request never left the client.
                submitted = true
                val status: ImageGenerationStatus =
                    if (reverting) {
                        val method = "image.save"
                        val params: JsonElement = saveParams(request.operationId)
                        val rpcRequest =
                            ClientJsonRpcRequest(
                                method = method,
                                params = params,
                                id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
                            )
                        val httpResponse = dispatchWithRetry(client, method, rpcRequest, true)
                        // The boot id is recorded before the status check, so it is kept even when
                        // the HTTP call failed.
                        client.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
                        httpResponse.ensureRpcSuccess(client, method)
                        val element =
                            withContext(io) {
                                apiJson.parseToJsonElement(httpResponse.bodyAsText())
                            }
                        val response =
                            apiJson.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), element)
                        val error = response.error
                        if (error != null) {
                            // An unauthorized error clears the session before the exception is
                            // reported and thrown.
                            if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                                client.onSessionChanged()
                            }
                            val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                            // data is read from the raw JSON element rather than from the decoded
                            // error.
                            val data = ((element as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                            val failure =
                                ApiException(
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
                        withContext(io) {
                            apiJson.decodeFromJsonElement(
                                ImageGenerationStatus.serializer(),
                                requireNotNull(response.result),
                            )
                        }
                    } else {
                        runImageJob(request)
                    }
                applyStatus(status)
                if (!reverting) {
                    // Fallback notices appear only for new generations. They cover a brief that
                    // was condensed or toned down.
                    val finished = status.job?.request
                    val fallbacks =
                        listOfNotNull(
                            if (finished?.condensed == true) UiString.IMAGE_BRIEF_CONDENSED else null,
                            if (finished?.toned == true) UiString.IMAGE_TONED_DOWN else null,
                        )
                    if (fallbacks.isNotEmpty()) {
                        summarizeNotices(warnings + fallbacks)?.let { emitEvent(it) }
                    }
                }
                // Listeners and the state refresh run only when the server returned a job.
                if (status.job != null) {
                    pendingDraft?.let { draftListener(it) }
                    pendingDraft = null
                    if (!reverting) {
                        referencesListener(request.references)
                    }
                    refreshState()
                }
                reloadDrafts()
            } catch (error: Exception) {
                if (error is AiPermissionDeclinedException) {
                    publishRequest(request)
                    return@launch
                }
                // CancellationException is itself an Exception, so it is rethrown here before it
                // can become a user-facing error message.
                if (error is CancellationException) {
                    throw error
                }
                val message = ErrorDescriptions.describe(error).resolve(localizer)
                if (reverting) {
                    reportFailure(error)
                } else if (shouldRetry(error, submitted)) {
                    // The request is kept as a fresh draft without its operation.
                    val kept = request.copy(operationId = "")
                    mutableState.update { it.copy(request = kept) }
                    refreshState()
                    applyRequestState(kept, message)
                    return@launch
                } else {
                    // The outcome is unknown, so the job is shown as uncertain and
                    // waited for rather than sent again.
                    applyRequestState(request, message, MediaGenerationState.UNCERTAIN)
                }
                waitForImage(request.operationId)
            } finally {
                mutableState.update { it.copy(pending = null, busy = false) }
            }
        }
    }

    private companion object {
        const val FEATURE_KEY = "image-interpret"
        const val REQUEST_TIMEOUT_MILLIS = 15000L
    }
}
