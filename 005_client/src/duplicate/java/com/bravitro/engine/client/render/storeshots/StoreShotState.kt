/*
 * Builds a fixed WorkflowController for store screenshots: while snapshotFlow is initialized,
 * buildSessionState replays every recorded event of every fixture run, in order, into one
 * SessionState, and stateTransform is applied to that result. The other flows are seeded straight
 * from constructor arguments. Every action method is a no-op except setEffortLevel, so after
 * construction only effortLevelFlow can change its value.
 */
package com.bravitro.engine.client.render.storeshots

import com.bravitro.engine.api.command.CommandDto
import com.bravitro.engine.api.command.CommandMapper
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workflow.WorkflowModifiers
import com.bravitro.engine.api.workspace.FileLimitBand
import com.bravitro.engine.api.workspace.WorkspaceConfigHolder
import com.bravitro.engine.client.screens.ChatMessage
import com.bravitro.engine.client.screens.LoadState
import com.bravitro.engine.client.screens.MediaFile
import com.bravitro.engine.client.screens.QuizOverlayState
import com.bravitro.engine.client.screens.SessionState
import com.bravitro.engine.client.screens.VisibleItemTracker
import com.bravitro.engine.client.screens.WorkflowController
import com.bravitro.engine.client.screens.canMerge
import com.bravitro.engine.client.screens.fromSessionEvent
import com.bravitro.engine.client.screens.merge
import com.bravitro.engine.client.screens.reduce
import com.bravitro.engine.client.screens.withMediaEntry
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.core.state.SessionStateHolder
import java.io.File
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.emptyFlow

/**
 * The controller a store screenshot renders against. Its [SessionState] is built once from a
 * [StoreFixture] by folding the fixture's recorded events through the shared reducers; every
 * action the screen can trigger is a no-op, apart from storing the effort level.
 */
internal class StoreShotState(
    fixture: StoreFixture,
    override val host: StringResolver,
    commands: List<CommandDto>,
    initialTitle: String,
    private val fileResolver: (String) -> File? = { null },
    /** The value [readyFlow] holds (null = not decided yet). */
    ready: Boolean? = null,
    /** The per-pipeline media files the screen renders, handed in whole by the shot. */
    pipelines: Map<String, MediaFile> = emptyMap(),
    /** The initial effort level. Null ⇒ unset. */
    effortLevel: EffortLevel? = null,
    /**
     * Applied to the built [SessionState] before the flow is seeded, for shots that need state
     * the [StoreFixture] has no fields for.
     */
    stateTransform: (SessionState) -> SessionState = { it },
) : WorkflowController {

    override val pipelines: Map<String, MediaFile> = pipelines
    // markReady does nothing, so this flow keeps the ready value given to the constructor,
    // including null.
    override val readyFlow: StateFlow<Boolean?> = MutableStateFlow(ready).asStateFlow()

    override val snapshotBuffer = VisibleItemTracker()

    // Always false, since no action here ever changes the state.
    override val isDirty: Boolean get() = false

    // host is a constructor property, so it is already set when buildSessionState reads it during
    // this initializer.
    override val snapshotFlow: StateFlow<SessionState> =
        MutableStateFlow(stateTransform(buildSessionState(fixture, commands))).asStateFlow()

    override val busyFlow: StateFlow<Boolean> = MutableStateFlow(false).asStateFlow()

    override val titleFlow: StateFlow<String> = MutableStateFlow(initialTitle).asStateFlow()

    // The only state that can change after construction; setEffortLevel writes it and
    // effortLevelFlow exposes it read-only.
    private val _effortLevel = MutableStateFlow(effortLevel)
    override val effortLevelFlow: StateFlow<EffortLevel?> = _effortLevel.asStateFlow()

    // A fixture with no composer draft shows an empty string rather than null.
    override val composerDraftFlow: StateFlow<String> =
        MutableStateFlow(fixture.composerDraft ?: "").asStateFlow()

    // Static shots never emit.
    override val events: Flow<Unit> = emptyFlow()

    override val fileLimits: FileLimitBand = WorkspaceConfigHolder.defaultFileLimits()

    // With the default resolver every path maps to null, so this returns null unless the shot
    // supplies a resolver that finds a file.
    override suspend fun resolveFilePath(path: String): String? = fileResolver(path)?.absolutePath

    override fun setEffortLevel(level: EffortLevel?) { _effortLevel.value = level }

    // These actions, and those below, are no-ops, so taps and submissions in a rendered shot never
    // alter the flows.
    override fun selectScreen(route: String) = Unit
    override fun selectRoute(route: String) = Unit
    override fun setErrorMessage(message: String, error: Throwable?, retry: (() -> Unit)?) = Unit
    override fun markReady() = Unit
    override fun setChatMessages(messages: List<ChatMessage>) = Unit
    override fun launchSession(block: suspend () -> Unit) = Unit
    override fun selectTab(key: String) = Unit
    override fun setBusy(busy: Boolean) = Unit
    override fun toggleTab(key: String) = Unit
    override fun finishRun() = Unit
    override fun recordMetadata(runId: String, metadata: Map<String, String>) = Unit
    override fun attachFile(path: String, request: String) = Unit
    override fun cancelRun() = Unit
    override fun stopAll() = Unit
    override fun submitCommand(
        command: String,
        text: String,
        modifiers: WorkflowModifiers?,
        silent: Boolean,
        immediate: Boolean,
        resume: Boolean,
    ) = Unit
    override fun setStatusText(value: String) = Unit
    override fun flush() = Unit
    override fun setModelName(name: String) = Unit

    // Always null, so any artifact the screen fetches shows as absent.
    override suspend fun fetchArtifact(id: String): String? = null

    override fun setVariable(name: String, value: String?) = Unit
    override fun refreshSession() = Unit
    override fun stopRecording() = Unit
    override fun dismissDialog() = Unit
    override fun closeDialog() = Unit
    override fun clearSession() = Unit
    override fun resetQuiz() = Unit

    private fun buildSessionState(
        fixture: StoreFixture,
        commands: List<CommandDto>,
    ): SessionState {
        // The replay starts from the fixture's session id, with the supplied commands as the phase
        // items.
        var state = SessionState(
            sessionId = fixture.sessionId,
            phaseItems = commands.toImmutableList(),
        )
        for (run in fixture.allRuns) {
            for (event in run.events) {
                // A workflow-phase start appends its command row before the event is reduced.
                if (isWorkflowPhaseStart(event) && canMerge(state)) {
                    // The command row is merged only when canMerge allows it; otherwise the event
                    // is reduced with no extra row.
                    state = merge(state, CommandMapper.toCommand(event))
                }
                // The flag is true only for a DONE event when the state is already failed or
                // declined, or the event's stopReason is "error"; a DONE event with stopReason
                // "end" on a healthy state passes false.
                var reduced = reduce(
                    state,
                    event,
                    event.type == SessionEventType.DONE &&
                        (state.isFailed || state.isDeclined || event.stopReason == "error"),
                    host,
                )
                val entry = fromSessionEvent(event)
                // Events that map to no media entry, or to one with a blank operationId, add
                // nothing to the media.
                if (entry != null && entry.operationId.isNotBlank()) {
                    reduced = withMediaEntry(reduced, entry, event.ts)
                }
                // Each event is appended to rawEvents after its reduction, so the list keeps the
                // recorded order across all runs.
                state = reduced.copy(rawEvents = (reduced.rawEvents + event).toImmutableList())
            }
            // A run that has artifacts replaces any earlier ones and clears artifactsError, so the
            // last run with artifacts decides what is shown.
            if (run.artifacts != null) {
                state = state.copy(artifactsError = null, artifacts = run.artifacts)
            }
        }
        // Precedence differs: a request text from replay beats the fixture's, while a fixture
        // title beats the replayed one.
        val requestText = state.requestText ?: fixture.requestText
        val title = fixture.title ?: state.title
        // A fixture quiz replaces any quiz the replay produced.
        val quiz = fixture.quiz?.let { QuizOverlayState(it.phaseId, it.questions, it.selections) }
            ?: state.quiz
        // Whatever the events left behind, the result is always marked ready, active and a replay.
        return state.copy(
            loadState = LoadState.READY,
            title = title,
            sessionActive = true,
            quiz = quiz,
            isReplay = true,
            requestText = requestText,
        )
    }

    // Only a phase change to the workflow phase label counts as a start; changes to other phases
    // never merge a command row.
    private fun isWorkflowPhaseStart(event: SessionEvent): Boolean =
        event.type == SessionEventType.WORKFLOW_PHASE_CHANGED &&
            event.workflowPhase == SessionStateHolder.RunStateLabels.workflowPhaseLabel()
}
