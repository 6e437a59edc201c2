package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.bravitro.engine.api.image.ImageBrief
import com.bravitro.engine.api.image.ImageGenerationJob
import com.bravitro.engine.api.image.ImageGenerationRequest
import com.bravitro.engine.api.image.ImageSizes
import com.bravitro.engine.api.image.PictureRole
import com.bravitro.engine.api.workflow.WorkflowModifiers
import com.bravitro.engine.client.CountryCodes
import com.bravitro.engine.client.CountryResolver
import com.bravitro.engine.client.notice2.Alert
import com.bravitro.engine.client.common.notices.ErrorMapper
import com.bravitro.engine.client.common.notices.MediaGenerationRecord
import com.bravitro.engine.client.notice2.NoticeLevel
import com.bravitro.engine.client.common.notices.alertOf
import com.bravitro.engine.client.mirror.MirrorSync
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.privacy.ImageEnhancementSettings
import com.bravitro.engine.client.screens.requests.ImageRequestFactory
import com.bravitro.engine.client.screens.state.ProtectedPromptDraftStore
import com.bravitro.engine.client.screens.state.StoreNotOpenException
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.russhwolf.settings.Settings
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * Holds the image generation state for one session. As an InstanceKeeper instance it lives until
 * onDestroy, which cancels every coroutine started in scope.
 */
internal class ImageGenerationController(
    private val client: AccountStateStore,
    private val sessionId: String,
    private val json: Json = Json { ignoreUnknownKeys = true; encodeDefaults = true },
    private val scope: CoroutineScope,
    private val messages: StringResolver,
    private val settings: Settings,
    private val mirror: MirrorSync,
    private val draftStore: ProtectedPromptDraftStore? = null,
    private val accountId: String? = null,
    private val onDraftRestored: (String) -> Unit,
    private val onClose: () -> Unit,
    private val onJobUpdate: (ImageGenerationJob) -> Unit = {},
    private val onReferencesUpdated: (List<String>) -> Unit = {},
    private val onPromptSubmitted: (String, List<String>) -> Unit,
    private val onError: (String) -> Unit,
    private val statusHost: MediaGenerationRecord,
    private val statusTag: String,
    private val tokenProvider: suspend () -> String,
    private val secondaryTokenProvider: suspend () -> String,
    private val resumeStatusPollMillis: Long,
) : InstanceKeeper.Instance {

    private val _state = MutableStateFlow(ImageGenerationState())
    val state: StateFlow<ImageGenerationState> = _state.asStateFlow()
    private val isGenerating = MutableStateFlow(false)
    // Draft text handed back through onDraftRestored when a series finishes without being
    // submitted.
    private var pendingDraft: String? = null
    private var lastPrompt: String? = null
    private var seriesRequested: Boolean = false
    private var pictureRoles: Map<String, PictureRole> = emptyMap()
    // The request and brief kept for the single-picture fallback; null when no fallback is
    // pending.
    private var lastSource: Pair<ImageGenerationRequest, ImageBrief>? = null

    private var activeJob: Job? = null
    private var currentOperationId: String? = null
    private var warnings: List<UiString> = emptyList()
    private val referenceUrls: MutableMap<String, String> = mutableMapOf()

    fun resubmit(entry: MediaJobEntry) {
        requireSignedIn()
        val current = state.value.activeEntry
        // Resubmitting the entry that is shown right now also drops its draft.
        if (current?.operationId == entry.operationId) {
            clearDraft()
        }
        onPromptSubmitted(entry.text, entry.references)
    }

    private fun reportError(error: Exception) {
        // Cancellation is rethrown so the coroutine actually stops instead of showing up as a
        // failed job in the status entry.
        if (error is CancellationException) throw error
        statusHost.fail(ErrorMapper.map(error, statusTag), resumeStatusPollMillis)
    }

    private fun buildRequest(): ImageGenerationRequest =
        ImageRequestFactory.create(
            sessionId,
            settings,
            ImageEnhancementSettings.isEnabled(settings, accountId, client.capabilities()),
        )

    override fun onDestroy() {
        // Cancels all work started by this controller before its status entry is removed.
        scope.cancel()
        statusHost.clear(statusTag)
    }

    private fun workflowModifiers(): WorkflowModifiers = WorkflowModifiers(
        country = CountryResolver.resolve(settings),
        cameraAngleCulture = CountryCodes.fromCode(settings.getStringOrNull("settings_country")),
    )

    private fun imageOptions(): ImageOptions {
        val size = state.value.request.size
        // Sizes the API does not offer fall back to the default size.
        val supportedSize = size.takeIf { ImageSizes.supported().contains(it) } ?: "1.5K"
        // Enhancement needs both the account-level setting and the per-screen toggle; either one
        // being off turns it off.
        val enhanced = ImageEnhancementSettings.isEnabled(settings, accountId, client.capabilities()) &&
            state.value.enhanceEnabled
        return ImageOptions(supportedSize, enhanced)
    }

    private fun finishSeries(prompt: String, references: List<String>) {
        lastSource = null
        // The pending draft is handed back at most once, because it is set to null right after.
        val draft = pendingDraft
        if (draft != null) {
            onDraftRestored(draft)
        }
        pendingDraft = null
        onReferencesUpdated(references)
    }

    private fun submitSeriesPrompt(prompt: String, references: List<String>) {
        // The pending draft is dropped and the saved draft cleared before submitting, so a later
        // finishSeries has no old text to restore.
        lastSource = null
        pendingDraft = null
        clearDraft()
        onPromptSubmitted(prompt, references)
    }

    // Falls back to drawing a single picture when series planning found no series.
    private fun drawSinglePicture(notice: String?) {
        // Without a saved source there is nothing to draw, and the call does nothing.
        val source = lastSource ?: return
        val (request, brief) = source
        // Cleared before the launch, so a second fallback call returns early and cannot start
        // another generation from the same source.
        lastSource = null
        Logger.withTag("ImageJob").w {
            "[IMAGE] session=$sessionId series planning found no series: one picture is drawn"
        }
        if (notice != null) {
            logEvent(NoticeLevel.Info, Alert.Text(notice))
        }
        // The shown request is replaced with the one being drawn before generation starts.
        _state.update { it.copy(request = request) }
        scope.launch { generate(request, brief) }
    }

    private fun logDraftNotCleared(error: Exception) {
        Logger.withTag("ImageJob").w {
            "[IMAGE] session=$sessionId saved draft not cleared: " + error::class.simpleName
        }
    }

    private fun logRequestNotSaved(error: Exception) {
        Logger.withTag("ImageJob").w {
            "[IMAGE] session=$sessionId request not saved on this device: " + error::class.simpleName
        }
        // A store that is not open is only logged; any other save failure also shows a
        // draft-not-saved alert.
        if (error !is StoreNotOpenException) {
            logEvent(NoticeLevel.Error, alertOf(UiString.DRAFT_NOT_SAVED))
        }
    }

    private fun describe(notice: UiString): CharSequence = messages.resolve(notice)

    private fun reportSavedToAppStorage() {
        logEvent(NoticeLevel.Info, alertOf(UiString.IMAGE_SAVED_TO_APP_STORAGE))
    }

    private companion object
}
