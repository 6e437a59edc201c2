package com.bravitro.engine.client.render.storeshots

import com.bravitro.engine.api.command.CommandDto
import com.bravitro.engine.api.command.CommandParser
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workflow.WorkflowModifiers
import com.bravitro.engine.api.workspace.FileLimitBand
import com.bravitro.engine.api.workspace.PlanLimits
import com.bravitro.engine.client.screens.ComponentScope
import com.bravitro.engine.client.screens.LoadState
import com.bravitro.engine.client.screens.ImageDeliverable
import com.bravitro.engine.client.screens.PickedFile
import com.bravitro.engine.client.screens.QuizOverlayState
import com.bravitro.engine.client.screens.fromSessionEvent
import com.bravitro.engine.client.screens.reduce
import com.bravitro.engine.client.screens.withMediaEntry
import com.bravitro.engine.client.screens.SessionDetailUiState
import com.bravitro.engine.client.screens.assistWithInferredPhase
import com.bravitro.engine.client.screens.isAssist
import com.bravitro.engine.client.screens.state.SessionStatusState
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.core.state.phases.WorkflowPhases
import java.io.File
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.emptyFlow

/**
 * Build a screen-input state object for one store-shot fixture step by
 * replaying the bundled session events through
 * [reduce].
 *
 * The captured [SessionEvent] stream of every fixture run is folded into a
 * fixed [SessionDetailUiState] that the layouts render.
 *
 * The session screen gets the replayed state through [session]; the actions here are no-ops.
 */
internal class FixtureStepState(
    fixture: StoreFixture,
    val stringResolver: StringResolver,
    commands: List<CommandDto>,
    initialPrompt: String,
    private val fileResolver: (String) -> File? = { null },
    /** Initial value of [generatingImage]. */
    generatingImageFlag: Boolean? = null,
    /** [ImageDeliverable] map returned as [images]. */
    val images: Map<String, ImageDeliverable> = emptyMap(),
    effort: EffortLevel? = null,
    stateTransform: (SessionDetailUiState) -> SessionDetailUiState = { it },
    statusState: SessionStatusState = SessionStatusState(),
    visible: Boolean = true,
    /** The account's away mode the shot shows: [shortcutsEnabled]. */
    awayMode: Boolean = false,
) {
    // These flows are read-only views, so their values stay at the constructor arguments.
    private val chatListExpandedFlow = MutableStateFlow(visible).asStateFlow()
    private val statusStateFlow = MutableStateFlow(statusState).asStateFlow()
    private val generatingImageFlow =
        MutableStateFlow<Boolean?>(generatingImageFlag).asStateFlow()

    val chatListExpanded: StateFlow<Boolean> = chatListExpandedFlow
    val statusState: StateFlow<SessionStatusState> = statusStateFlow
    val generatingImage: StateFlow<Boolean?> = generatingImageFlow

    // This returns the resolved file's path, not its contents. With the default resolver it is
    // always null.
    suspend fun fetchBytes(operationId: String): String? {
        val resolved = fileResolver(operationId)
        return resolved?.absolutePath
    }

    private val scopeInternal = ComponentScope()

    val scope: ComponentScope = scopeInternal

    val isResuming: Boolean = false

    private val initialSession: SessionDetailUiState = run {
        // Build up the UiState step-by-step from the fixture's runs.
        var state = SessionDetailUiState(
            sessionId = fixture.sessionId,
            commands = commands.toImmutableList(),
        )
        for (run in fixture.allRuns) {
            for (event in run.events) {
                state = applyEvent(state, event)
            }
            // Applied after all of this run's events, so the artifacts override whatever answer
            // those events streamed.
            if (run.artifacts != null) {
                // Show the run's artifacts instead of the streamed answer.
                state = state.copy(
                    streamingAnswer = "",
                    artifacts = run.artifacts,
                )
            }
        }
        // Here the event-derived value wins, and the fixture's request text is only a fallback.
        // The title below works the other way round.
        val resolvedRequest = state.requestText ?: fixture.requestText
        // The fixture's own title wins over the one from the replayed events.
        val resolvedTitle = fixture.title ?: state.title
        // Seed the quiz phase state from the fixture when it has one.
        val seededQuiz = fixture.quiz?.let { q ->
            QuizOverlayState(
                phaseId = q.phaseId,
                questions = q.questions,
                selections = q.selections,
            )
        } ?: state.quiz
        // These fields are set after the replay, so they override anything the events set.
        // stateTransform runs after this and can still override them.
        val renderedDetail = state.copy(
                // Mark the fixture as a ready, connected session.
                opening = LoadState.READY,
                requestText = resolvedRequest,
                title = resolvedTitle,
                isConnected = true,
                quiz = seededQuiz,
                replayDrained = true,
            )
        // Per-fixture adjustment of the rendered state.
        stateTransform(renderedDetail)
    }

    // applyEvents folds onto this state, which already includes the stateTransform output.
    private val sessionDetailState = MutableStateFlow(initialSession)
    val sessionDetail: StateFlow<SessionDetailUiState> =
        sessionDetailState.asStateFlow()

    private val sendStateFlow = MutableStateFlow(false).asStateFlow()
    val isSending: StateFlow<Boolean> = sendStateFlow

    // Fixed for the life of this object, because setChatDraft is a no-op.
    val chatDraft: StateFlow<String> = MutableStateFlow(initialPrompt).asStateFlow()

    private val selectedEffortState: MutableStateFlow<EffortLevel?> = MutableStateFlow(effort)
    val selectedEffort: StateFlow<EffortLevel?> = selectedEffortState.asStateFlow()

    // A fixture with no composer draft shows an empty composer.
    private val composerDraft = MutableStateFlow(fixture.composerDraft ?: "").asStateFlow()
    val composerState: StateFlow<String> = composerDraft

    // This flow never emits, so consumers waiting on live session events get nothing.
    val sessionEvents: Flow<Unit> = emptyFlow()

    val fileLimitBand: FileLimitBand =
        PlanLimits.freeBand

    // This is the only action that changes state. All the other actions leave the flows untouched.
    fun selectEffort(level: EffortLevel?) {
        selectedEffortState.value = level
    }

    fun submit(text: String) { /* no-op */ }

    fun setChatDraft(draft: String) { /* no-op */ }

    fun reportError(message: String, error: Throwable?, onRetry: (() -> Unit)?) { /* no-op */ }

    fun cancel() { /* no-op */ }

    fun addFiles(files: List<PickedFile>) { /* no-op fixture */ }

    fun launchAction(block: suspend () -> Unit) { /* no-op */ }

    fun removeFile(path: String) { /* no-op fixture */ }

    fun setCompactLazyEnabled(enabled: Boolean) { /* no-op */ }

    fun openSessionFile(path: String) { /* no-op */ }

    fun closeRequireEditor() { /* no-op */ }

    fun submitForm(formId: String, fields: Map<String, String>) { /* no-op */ }

    fun queryRequireSymbols(path: String, query: String) { /* no-op */ }

    fun dismissPhaseRequireSummarizing() { /* no-op */ }

    fun dismissPhaseFlagsFailed() { /* no-op */ }

    fun startWorkflow(
        workflowId: String,
        text: String,
        modifiers: WorkflowModifiers?,
        autoStart: Boolean,
        skipQuiz: Boolean,
        replace: Boolean,
    ) { /* no-op */ }

    fun forkPreviewAtBullet(bulletText: String) { /* no-op */ }

    fun clearExplainedEdgeHint() { /* no-op */ }

    fun copyPictureToClipboard(operationId: String) { /* no-op on static fixture */ }

    // This always returns null, so no picture is ever saved from a fixture.
    suspend fun savePictureBytes(operationId: String): String? = null

    fun resumeFollowingEvents(sessionId: String, maxTs: String?) { /* no-op */ }

    fun dismissResumeDialog() { /* no-op */ }

    fun forkFromRequest() { /* no-op */ }

    fun dismissMobilePreviewBanner() { /* no-op */ }

    fun resumeStreamingKeepHere() { /* no-op */ }

    fun resumeStreamingRefetch() { /* no-op */ }

    fun closeSession(): Unit = Unit

    /**
     * Fold [events] into the current [sessionDetail] state and publish the result.
     */
    fun applyEvents(events: List<SessionEvent>) {
        // The whole batch is folded locally and published once, so collectors see a single update
        // per call rather than one per event.
        var current = sessionDetailState.value
        for (event in events) {
            current = applyEvent(current, event)
        }
        sessionDetailState.value = current
    }

    // A workflow phase change into the quiz phase.
    private val SessionEvent.isWorkflowPhaseEvent: Boolean
        get() = type == SessionEventType.WORKFLOW_PHASE_CHANGED &&
            workflowPhase == WorkflowPhases.quizPhase()

    private fun applyEvent(state: SessionDetailUiState, event: SessionEvent): SessionDetailUiState {
        var next = state
        // Flip the assist state onto the inferred phase before the reducer
        // folds the phase-change event.
        if (event.isWorkflowPhaseEvent && next.isAssist) {
            // Only a quiz-phase change seen while in assist mode triggers this. The assist state
            // is moved onto the inferred phase first, so the reducer folds the phase-change event
            // against that phase rather than the old one.
            next = next.assistWithInferredPhase(CommandParser.inferPhase(event))
        }
        // freshBackend is judged on the state before this event is reduced. A DONE event counts
        // as failed if the session was already failed or declined, or if its stop reason is
        // "error".
        next = reduce(
            next,
            event,
            freshBackend = event.type == SessionEventType.DONE &&
                (next.isFailed || next.isDeclined || event.stopReason == "error"),
            strings = stringResolver,
        )
        // Media job entries with an operation id update the media state.
        val mediaEntry = fromSessionEvent(event)
            ?.takeIf { it.operationId.isNotBlank() }
        if (mediaEntry != null) {
            next = next.withMediaEntry(mediaEntry, event.ts)
        }
        // Keep every replayed event in [rawEvents].
        next = next.copy(
            rawEvents = (next.rawEvents + event).toImmutableList(),
        )
        return next
    }

    /** The replayed state as the session screen takes it (written in on [FixtureSession.flush]). */
    val session: FixtureSession = FixtureSession(fixture.sessionId, sessionDetail, stringResolver, initialPrompt)

    /** The away toggle the shortcuts pane shows: the fixture's away mode (off unless a shot sets it). */
    val shortcutsEnabled: StateFlow<Boolean> = MutableStateFlow(awayMode).asStateFlow()
}
