package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.bravitro.engine.api.common.ApiContract
import com.bravitro.engine.api.image.ImageBrief
import com.bravitro.engine.api.image.ImageGenerationRequest
import com.bravitro.engine.api.image.PictureRole
import com.bravitro.engine.client.notice2.Alert
import com.bravitro.engine.client.notice2.NoticeLevel
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.mirror.MirrorPaths
import com.bravitro.engine.client.mirror.MirrorSync
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.platform.io
import com.russhwolf.settings.Settings
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

// Runs image generation: holds the state, applies briefs, plans series and keeps
// the mirrored references in sync.
class ImageGenerationController(
    private val client: AccountStateStore,
    private val sessionId: String,
    private val mirror: MirrorSync,
    private val mirrorToken: suspend () -> String,
    private val speechToken: suspend () -> String,
    private val onClose: () -> Unit,
    private val settings: Settings,
    private val tempDir: String,
) : InstanceKeeper.Instance {

    private val _state = MutableStateFlow(ImageGenerationState())
    val state: StateFlow<ImageGenerationState> = _state.asStateFlow()

    /**
     * Copied into each applied request and passed to the series planner.
     */
    private var enforceRoles = false
    private var referenceRoles: Map<String, PictureRole> = emptyMap()

    // Request and brief of the series that is being planned.
    private var pendingSeries: Pair<ImageGenerationRequest, ImageBrief>? = null

    val seriesPlanner = SeriesPlanner()

    private var briefNotices: List<UiString> = emptyList()
    private var job: Job? = null

    // Last known stamp per mirrored reference.
    private val mirroredStamps: MutableMap<String, String> = mutableMapOf()

    private companion object

    private suspend fun applyBrief(request: ImageGenerationRequest, brief: ImageBrief) {
        // References and size the brief leaves null keep their current values; requestedText falls
        // back to the request's prompt.
        _state.update { current ->
            current.copy(
                request = current.request.copy(
                    id = "",
                    prompt = brief.prompt,
                    references = brief.references ?: current.request.references,
                    size = brief.size ?: current.request.size,
                    requestedText = request.requestedText ?: request.prompt,
                    approval = brief.approval,
                    enforceRoles = enforceRoles,
                    roles = brief.roles,
                    rolesNotFollowed = brief.rolesNotFollowed,
                ),
                isGenerating = false,
            )
        }
        briefNotices = collectBriefNotices(brief)
        summarizeNotices(briefNotices)?.let { logInfo(it) }
        // Waits for the pending job only while no image exists yet, before the result is marked
        // not ready.
        if (state.value.images.isEmpty()) {
            awaitPendingJob()
        }
        setResultReady(false)
    }

    private fun planSeries(request: ImageGenerationRequest, brief: ImageBrief) {
        _state.update { it.copy(isGenerating = false, error = null) }
        clearDraft()
        pendingSeries = request to brief
        // A series uses at most three references; tell the user how many were left out.
        val leftOut = request.references.size - 3
        // With five references leftOut is 2; with three or fewer it is zero or negative and
        // nothing is logged.
        if (leftOut > 0) {
            logEvent(NoticeLevel.Info, Alert.CountNotice(UiString.SERIES_REFERENCES_LEFT_OUT, leftOut))
        }
        Logger.withTag("ImageJob").i {
            "[IMAGE] session=$sessionId brief asks for ${brief.pictures} pictures: planned as a series"
        }
        // A blank or missing requestedText falls back to the prompt.
        seriesPlanner.plan(
            request.requestedText?.takeIf { it.isNotBlank() } ?: request.prompt,
            request.references,
            enforceRoles,
            referenceRoles,
        )
    }

    // Cancels the running job and submits the current request again.
    fun restartGeneration() {
        // Only a running generation is restarted; otherwise the call does nothing.
        if (!state.value.isGenerating) {
            return
        }
        // The old job is cancelled and dropped before resubmitting, so job tracks only the new
        // submission.
        job?.cancel()
        job = null
        _state.update { it.copy(isGenerating = false) }
        submitRequest(state.value.request)
    }

    // Mirrors every non-inline reference whose stamp changed; returns how many were mirrored.
    private suspend fun mirrorReferences(references: List<String>): Int {
        val token = mirrorToken()
        var synced = 0
        for (reference in references) {
            if (ApiContract.isInlineData(reference)) {
                continue
            }
            val path = MirrorPaths().localPath(token, reference)
            val stamp = withContext(io) {
                File(path).takeIf { it.isFile }?.lastModified()?.toString()
            } ?: continue
            // A reference never mirrored has no stamp here, so its first visit always syncs.
            if (mirroredStamps[reference] != stamp) {
                mirror.sync(sessionId, token, reference)
                // The stamp is stored only after sync returns, so if sync throws, the reference is
                // tried again on the next call.
                mirroredStamps[reference] = stamp
                synced++
            }
        }
        return synced
    }
}
