package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.bravitro.engine.api.image.ImageGenerationRequest
import com.bravitro.engine.api.image.ImageRequestDescriber
import com.bravitro.engine.api.image.PictureReferenceRole
import com.bravitro.engine.api.image.PictureRole
import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.client.core.notice.MediaGenerationRecord
import com.bravitro.engine.client.core.notice.Messages
import com.bravitro.engine.client.notice2.NoticeLevel
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.platform.FileExporter
import com.bravitro.engine.client.strings.UiString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

class ImageGenerationController(
    private val sessionId: String,
    /** Supplies a fresh token. */
    private val tokenProvider: suspend () -> String,
    private val onClose: () -> Unit = {},
    /** Receives a request's text and references when it is handed back to the composer. */
    private val onPromptSubmitted: (text: String, references: List<String>) -> Unit,
    private val record: MediaGenerationRecord,
    private val recordKey: String,
) : InstanceKeeper.Instance {
    // With a SupervisorJob, one failed export or lookup does not cancel the other coroutines
    // launched here.
    private val scope = CoroutineScope(SupervisorJob())
    private val mutableState = MutableStateFlow(ImageGenerationState())

    val state: StateFlow<ImageGenerationState> = mutableState.asStateFlow()

    private val busy = MutableStateFlow(false)

    /** Cleared when a request is handed back to the composer. */
    private var currentPrompt: String? = null

    /** Passed again when the rejected job is submitted anew. */
    private var briefText: String? = null

    /** Passed again with [briefText] when the rejected job is submitted anew. */
    private var keepReferences = false

    /** Reference roles used for a request that carries none of its own. */
    private var pictureRoles: Map<String, PictureRole> = emptyMap()

    val pipeline: ImagePipeline = ImagePipeline()

    private val draftFields = mutableMapOf<String, String>()

    private companion object

    /**
     * Saves or shares a generated picture's preview through [exporter].
     */
    fun exportPicture(exporter: FileExporter, save: Boolean, pictureKey: String) {
        val action = if (save) "save" else "share"
        // Both save and share stop here for a job that is not the signed-in account's, and nothing
        // is logged to the user.
        if (skipForForeignJob("$action skipped: the picture's job is not the signed-in account's")) {
            return
        }
        val preview = pipeline.previews.value[pictureKey]
        // A missing preview is shown as the failure that matches the action: the exporter's save
        // message or the share message.
        if (preview == null) {
            Logger.w { "[IMAGE-EXPORT] $action skipped: no preview bytes for the picture" }
            logEvent(
                NoticeLevel.Error,
                Messages.alert(if (save) exporter.strings.saveFailed else UiString.IMAGE_SHARE_PREPARE_FAILED),
            )
            return
        }
        // The name is the last path segment, so "out/img/pic.png" gives "pic.png", and a path with
        // no '/' is used whole.
        val fileName = preview.path.substringAfterLast('/')
        record.clear(recordKey)
        scope.launch {
            exporter.export(preview, fileName, save)
        }
    }

    /**
     * Drops the current prompt and hands the request's text and references back to the composer.
     */
    private fun submitRequest(request: ImageGenerationRequest) {
        // The prompt and draft are cleared before the callback, so the composer receives the text
        // without a stale prompt lingering here.
        currentPrompt = null
        clearDraft()
        onPromptSubmitted(request.shownText, request.references)
    }

    /**
     * Tells whether [error] should end the job. Without [checkRetryable] every error does; otherwise
     * server-described errors and client errors other than timeouts and rate limits do.
     */
    private fun isPermanentFailure(error: Exception, checkRetryable: Boolean): Boolean {
        if (!checkRetryable) {
            return true
        }
        if (error !is ApiException) {
            return false
        }
        val status = error.effectiveCode
        if (error.serverError == null) {
            // Only 4xx codes end the job, except 408 and 429, which are worth retrying. A missing
            // status code also counts as retryable.
            return status != null && status in 400..499 && status != 408 && status != 429
        }
        // An error the server described ends the job whatever its status.
        return true
    }

    /**
     * Describes a request in text.
     */
    private fun describeRequest(request: ImageGenerationRequest): String =
        ImageRequestDescriber.describe(request)

    /**
     * Records a request the server did not admit as a job entry carrying [reason].
     */
    @OptIn(ExperimentalUuidApi::class)
    private fun applyRequestState(
        request: ImageGenerationRequest,
        reason: String,
        state: MediaGenerationState = MediaGenerationState.FAILED,
    ) {
        draftFields.clear()
        record.clear(recordKey)
        mutableState.update {
            // A request with a blank operation id gets a random "unsent-" id, so its entry stays
            // distinct. The prompt is kept only when it differs from the shown text.
            it.copy(
                rejectedJob = MediaJobEntry(
                    SessionEventType.IMAGE_GENERATION,
                    request.operationId.ifBlank { "unsent-" + Uuid.random() },
                    request.shownText,
                    state,
                    error = reason,
                    prompt = request.prompt.takeIf { prompt -> prompt != request.shownText },
                    references = request.references,
                    roles = request.roles.ifEmpty {
                        // Fallback roles are marked chosen, so [onJobUpdate] keeps them when it
                        // filters on chosen roles.
                        pictureRoles.map { (path, role) -> PictureReferenceRole(path, role, true) }
                    },
                ),
            )
        }
        Logger.withTag("ImageJob").w { "[IMAGE] session=$sessionId not admitted: $reason" }
    }

    /**
     * Acts on a job entry: an uncertain one is looked up on the server first; any other is
     * submitted again with its chosen reference roles.
     */
    fun onJobUpdate(job: MediaJobEntry) {
        val operationId = job.operationId
        // The uncertain id is kept only when the entry is the current request. A later "no job on
        // the server" result then reactivates it instead of resubmitting.
        val uncertainId = if (job.state == MediaGenerationState.UNCERTAIN &&
            operationId.isNotBlank() &&
            operationId == state.value.request.operationId
        ) {
            operationId
        } else {
            null
        }
        if (job.state != MediaGenerationState.UNCERTAIN) {
            // Only a retry of the rejected job reuses its brief and reference flag. Any other job
            // keeps its references.
            val sameJob = job.operationId == state.value.rejectedJob?.operationId
            submitGeneration(
                job.text,
                job.references,
                if (sameJob) briefText else null,
                if (sameJob) keepReferences else true,
                job.roles.filter { it.chosen }.associate { it.path to it.role },
            )
            return
        }
        scope.launch {
            // A null lookup result leaves the entry untouched.
            val status = waitForImage(job.operationId) ?: return@launch
            val current = status.job?.takeIf { it.request.operationId == job.operationId }
            // A job still active on the server needs no action.
            if (current?.active != true) {
                if (current != null && current.state == MediaGenerationState.UNCERTAIN) {
                    // The server still marks the job uncertain, so its request becomes current
                    // again.
                    mutableState.update { it.copy(request = current.request, rejectedJob = null) }
                    setActive()
                } else if (current == null && uncertainId != null) {
                    mutableState.update { it.copy(rejectedJob = null) }
                    setActive()
                } else {
                    submitGeneration(
                        job.text,
                        job.references,
                        roles = job.roles.filter { it.chosen }.associate { it.path to it.role },
                    )
                }
            }
        }
    }
}
