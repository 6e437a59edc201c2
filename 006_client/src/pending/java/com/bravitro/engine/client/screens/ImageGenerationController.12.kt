package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.bravitro.engine.api.image.ImageGenerationJob
import com.bravitro.engine.api.media.MediaArtifact
import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.client.core.notice.NoticeCenter
import com.bravitro.engine.client.notice2.NoticeLevel
import com.bravitro.engine.client.core.notice.text
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.localization.statusLabel
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.platform.FileExporter
import com.russhwolf.settings.Settings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

class ImageGenerationController(
    private val client: AccountStateStore,
    private val sessionId: String,
    private val tokenProvider: suspend () -> String,
    private val save: suspend () -> String,
    private val onClose: () -> Unit,
    private val localizer: StringResolver,
    private val settings: Settings,
    private val onError: (String) -> Unit,
    private val dataStore: NoticeCenter,
    private val errorTag: String,
    private val scope: CoroutineScope,
    private val accountId: String?,
) : InstanceKeeper.Instance {

    private val _state = MutableStateFlow(ImageGenerationUiState())
    val state: StateFlow<ImageGenerationUiState> = _state.asStateFlow()

    private var active = false

    private var artifacts: List<MediaArtifact> = emptyList()

    val imageCache = ImageCache()

    private companion object

    /** Re-runs the tracked job's download unless one is already in progress. */
    fun launchStatusCheck() {
        val job = state.value.job ?: return
        // The busy flag keeps a second download of the same job from starting while one is
        // running; status checks pass deliver = false.
        if (!state.value.isBusy) {
            scope.launch { handleJob(job, deliver = false) }
        }
    }

    /**
     * Downloads the artifacts of [job] and publishes them, while the state is marked busy.
     * [deliver] is passed on to the download.
     */
    private suspend fun handleJob(job: ImageGenerationJob, deliver: Boolean = true) {
        // Busy is set before the first suspension, so a status check launched meanwhile sees it
        // and does nothing.
        _state.update { it.copy(isBusy = true) }
        try {
            requireSignedIn()
            val result = downloadArtifacts(
                job.artifacts,
                tokenProvider,
                save,
                { name: String, paths: List<String> -> mirror.reportMismatch(sessionId, name, paths) },
                localizer.localize(UiString.IMAGE_DOWNLOAD_MISMATCH),
                { onDownloadMismatch() },
                deliver,
            )
            // getValue throws when a job path is missing from the resolved map; that failure goes
            // through the catch below like any other.
            val generatedArtifacts = job.artifacts.associate { it.path to result.resolved.getValue(it.path) }
            // Checked again because sign-in can change while the download is suspended.
            requireSignedIn()
            // Only apply a completed job that is still the one being tracked.
            if (state.value.job?.operationId != job.operationId) return
            _state.update {
                it.copy(
                    statusLabel = statusLabel(job, localizer),
                    resolvedArtifacts = generatedArtifacts,
                    previewImage = result.images.firstOrNull(),
                    previewSource = generatedArtifacts.values.firstOrNull(),
                )
            }
            // Only the first image of the first artifact is cached, keyed by operation id; nothing
            // is cached when either list is empty.
            job.artifacts.firstOrNull()?.let { artifact ->
                result.images.firstOrNull()?.let { bytes ->
                    imageCache.put(job.operationId, CachedImage(bytes, artifact.path, artifact.mimeType))
                }
            }
            artifacts = job.artifacts
            // Closing happens only after the new state and cache are in place.
            if (result.shouldClose) onClose()
        } catch (e: Exception) {
            // A stale artifact only evicts that operation's cached image and reports nothing,
            // whether or not the job is still tracked.
            if (isStaleArtifactError(e)) {
                imageCache.remove(job.operationId)
            } else if (state.value.job?.operationId == job.operationId) {
                // Only report a failure for the still-tracked job.
                reportError(e)
            } else if (e is CancellationException) {
                // A cancellation of a job that is no longer tracked is rethrown so the coroutine
                // stops; other failures of such a job are dropped.
                throw e
            }
        } finally {
            // Unlock only for the still-tracked job.
            _state.update { if (it.job?.operationId == job.operationId) it.copy(isBusy = false) else it }
        }
    }

    /**
     * Hands [path] on when it belongs to [operationId]: either the cached image of that
     * operation or an artifact of the tracked job with that operation id.
     */
    fun deliverIfChanged(operationId: String, path: String) {
        requireSignedIn()
        val cached = imageCache.images.value[operationId]
        val known = cached?.path == path ||
            state.value.job?.takeIf { it.operationId == operationId }?.artifacts?.any { it.path == path } == true
        if (known) {
            onError(path)
        }
    }

    /**
     * Whether an export must be skipped because the signed-in account is not this screen's
     * account; logs [reason] and, when no account is known, asks to sign in again.
     */
    private fun shouldSkipExport(reason: String): Boolean {
        // The export is skipped when no account is known or the client's account differs; only the
        // first case asks the user to sign in.
        if (accountId == null || client.currentAccountId() != accountId) {
            Logger.w("[IMAGE-EXPORT] $reason")
            if (accountId == null) {
                logEvent(NoticeLevel.Error, text(UiString.SIGN_IN_AGAIN_TO_CONTINUE))
            }
            return true
        }
        return false
    }

    /**
     * Saves ([saving]) or shares the completed frames of [series] through [exporter].
     * Nothing happens when the export is skipped or no frame is complete.
     */
    fun exportSeries(exporter: FileExporter, saving: Boolean, series: SeriesCardModel) {
        val operation = if (saving) "save" else "share"
        if (shouldSkipExport("series $operation skipped: the series is not the signed-in account's")) return
        // Frames keep the plan's scene order and scenes without a complete frame are dropped, so
        // scenes A, B, C with B pending give [A, C].
        val frames = series.plan.scenes
            .mapNotNull { scene -> series.frames[scene.id]?.takeIf { it.state == MediaGenerationState.COMPLETE } }
        if (frames.isEmpty()) return
        // Any earlier notice under this tag is cleared before the new export starts.
        dataStore.dismiss(errorTag)
        scope.launch { SeriesExport(frames, operation, this@ImageGenerationController, saving, exporter) }
    }
}
