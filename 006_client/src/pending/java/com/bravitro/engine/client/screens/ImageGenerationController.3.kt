package com.bravitro.engine.client.screens

import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.bravitro.engine.api.image.ImageBrief
import com.bravitro.engine.api.image.ImageGenerationRequest
import com.bravitro.engine.api.image.PictureRole
import com.bravitro.engine.api.image.ReferenceFiles
import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.screens.state.ProtectedPromptDraftStore
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.ui.notices.MediaGenerationRecord
import com.bravitro.engine.client.ui.notices.Messages
import com.bravitro.engine.client.ui.notices.Notice
import com.bravitro.engine.client.notice2.NoticeLevel
import com.bravitro.engine.client.ui.notices.NoticeMessage
import com.russhwolf.settings.Settings
import kotlin.coroutines.cancellation.CancellationException
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/** Holds the image generation state of a screen and sends its prompts. */
class ImageGenerationController(
    private val json: Json,
    private val errorTag: String,
    private val accountId: String?,
    private val draftStore: ProtectedPromptDraftStore?,
    private val dataStore: MediaGenerationRecord,
    private val messages: StringResolver,
    private val settings: Settings,
    private val timeoutMillis: Long,
    private val tokenProvider: suspend () -> String,
    private val client: AccountStateStore,
    private val onClose: () -> Unit,
    private val operationId: String,
    private val scope: CoroutineScope,
    val flowController: ImageFlowController,
    initialState: ImageGenerationState,
) : InstanceKeeper.Instance {
    private val mutableState = MutableStateFlow(initialState)
    val state: StateFlow<ImageGenerationState> = mutableState.asStateFlow()

    private var currentPrompt: String? = null
    private var briefText: String? = null
    private var pictureRoles: Map<String, PictureRole> = emptyMap()
    private var keepReferences = true
    private var warnings: List<UiString> = emptyList()

    private var job: Job? = null
    private var submittedPrompt: String? = null
    private var closed = false

    /** Records [request] as a pending send unless another send or entry is already shown. */
    @OptIn(ExperimentalUuidApi::class)
    private fun recordPendingSend(request: ImageGenerationRequest, mediaState: MediaGenerationState) {
        // Only one pending entry is shown at a time, and none while busy or blocked, so a later
        // send never replaces an entry already on screen.
        if (state.value.pendingEntry != null || state.value.busy || state.value.blocked) return
        mutableState.update {
            // A request without an operation id gets a local one.
            val entryId = request.operationId.ifBlank { "unsent-${Uuid.random()}" }
            it.copy(
                pendingEntry = MediaJobEntry(
                    SessionEventType.IMAGE_GENERATION,
                    entryId,
                    request.shownText,
                    mediaState,
                    errorText = messages.text(UiString.COMMAND_DID_NOT_GO_THROUGH),
                    prompt = request.prompt.takeIf { prompt -> prompt != request.shownText },
                    references = request.references,
                )
            )
        }
    }

    /** Clears the saved draft after checking the session. */
    private fun clearDraft() {
        val onFailure: (Exception) -> Unit = { e -> logSaveFailure(e) }
        try {
            requireSignedIn()
            draftStore?.save("", onFailure)
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine still stops; any other failure, including
            // a session mismatch, is only logged.
            if (e is CancellationException) throw e
            onFailure(e)
        }
    }

    /** Sends [prompt] unless the controller is closed or a send is still running. */
    fun submit(prompt: String? = null) {
        if (closed) return
        // A second submit while a send is running is dropped, not queued.
        if (job?.isActive == true) return
        launchSubmit(prompt)
    }

    private fun launchSubmit(prompt: String?) {
        // The prompt is kept so awaitPendingJob can resend it after the running job ends.
        submittedPrompt = prompt
        job = scope.launch { sendPrompt(prompt) }
    }

    private suspend fun awaitPendingJob() {
        job?.let { active -> if (active.isActive) active.join() }
        // A close during the wait stops the resend.
        if (closed) return
        sendPrompt(submittedPrompt)
    }

    private fun requireSignedIn() {
        // A null accountId always fails this check, so a signed-out controller can never save
        // drafts.
        check(client.currentAccountId() == accountId && accountId != null) {
            messages.text(UiString.SIGN_IN_AGAIN_TO_CONTINUE)
        }
    }

    private fun persistDraft() {
        requireSignedIn()
        // The draft is the current state's request, so this must run after the state update that
        // stores the new request.
        draftStore?.save(json.encodeToString(ImageGenerationRequest.serializer(), state.value.request)) { e ->
            logSaveFailure(e)
        }
    }

    /** Shows a notice with the given level. */
    private fun logEvent(level: NoticeLevel, message: NoticeMessage?) {
        dataStore.show(Notice(key = errorTag, level = level, message = message), timeoutMillis)
    }

    /** Shows a silent info notice. */
    private fun showInfo(message: NoticeMessage?) {
        dataStore.show(
            Notice(
                key = errorTag,
                level = NoticeLevel.Info,
                message = message,
                onDismiss = null,
                silent = true,
            ),
            timeoutMillis,
        )
    }

    /**
     * The order here is the order in which warnings appear in the combined text.
     */
    private fun briefWarnings(brief: ImageBrief): List<UiString> = listOfNotNull(
        UiString.IMAGE_BRIEF_UNREFINED.takeIf { brief.note != null },
        UiString.IMAGE_ATTACHED_NOT_CHANGED.takeIf { brief.attachedLeftOut > 0 },
        UiString.IMAGE_ATTACHED_UNREAD.takeIf { brief.attachedUnread > 0 },
        UiString.IMAGE_SUBJECT_NOT_LOOKED_UP.takeIf { brief.subjectNotLookedUp },
        UiString.IMAGE_EARLIER_PICTURE_UNAVAILABLE.takeIf { brief.earlierPictureUnavailable },
        UiString.IMAGE_NAMES_LEFT_OUT.takeIf { brief.namesLeftOut },
        UiString.IMAGE_BRIEF_CONDENSED.takeIf { brief.condensed },
        UiString.IMAGE_TONED_DOWN.takeIf { brief.toned },
        UiString.IMAGE_ROLES_NOT_FOLLOWED.takeIf { brief.rolesNotFollowed },
    )

    private fun combineWarnings(found: List<UiString>): NoticeMessage? {
        // Duplicates are removed first. No warnings gives no message, one gives its own message,
        // and several are joined with spaces.
        val distinct = found.distinct()
        return when (distinct.size) {
            0 -> null
            1 -> Messages.of(distinct.single())
            // Several warnings are joined into one text notice.
            else -> NoticeMessage.Text(distinct.joinToString(" ") { warning -> messages.text(warning) })
        }
    }

    /**
     * Checks and stores a new request, then sends it. Returns false when it was
     * refused or its draft could not be saved.
     */
    fun startGeneration(
        prompt: String,
        references: List<String>,
        briefText: String?,
        keepReferences: Boolean,
        pictureRoles: Map<String, PictureRole>,
    ): Boolean {
        // submit runs before the checks below, so it can start a send with no prompt whenever the
        // controller is open and idle.
        submit()
        val current = state.value
        if (prompt.isNotBlank() && !current.busy && !current.blocked &&
            current.job?.active != true && !flowController.state.value.generating
        ) {
            this.briefText = briefText?.takeIf { it.isNotBlank() }
            this.keepReferences = keepReferences
            // Unsupported files and duplicates are dropped and at most four are kept. With six
            // distinct files, five supported, four are accepted and leftOut is 2.
            val accepted = references.filter { ReferenceFiles.isSupported(it) }.distinct().take(4)
            val leftOut = references.distinct().size - accepted.size
            // Roles are kept only for accepted references.
            this.pictureRoles = pictureRoles.filterKeys { it in accepted }
            warnings = emptyList()
            mutableState.update {
                it.copy(
                    request = buildRequest().copy(prompt = prompt, references = accepted),
                    dialog = null,
                    lastResult = null,
                )
            }
            if (leftOut > 0) {
                logEvent(NoticeLevel.Info, Messages.format(UiString.IMAGE_REFERENCES_LEFT_OUT, leftOut))
            } else {
                // With nothing left out, any earlier notice under this tag is cleared.
                dataStore.clear(errorTag)
            }
            currentPrompt = prompt
            try {
                // A save or sign-in failure returns false before sending, though the new request
                // is already in the state.
                persistDraft()
            } catch (e: Exception) {
                reportFailure(e)
                return false
            }
            dispatchRequest()
            return true
        }
        logEvent(
            NoticeLevel.Warning,
            Messages.of(if (prompt.isBlank()) UiString.IMAGE_PROMPT_LABEL else UiString.IMAGE_PROGRESS_HINT),
        )
        return false
    }

    private companion object
}
