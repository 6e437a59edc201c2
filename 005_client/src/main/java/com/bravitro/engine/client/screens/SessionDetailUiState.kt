package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.command.CommandDto
import com.bravitro.engine.api.command.RedirectTarget
import com.bravitro.engine.api.error.FailureKind
import com.bravitro.engine.api.session.AnswerCheck
import com.bravitro.engine.api.session.SessionArtifactsResponse
import com.bravitro.engine.api.session.SessionTerminalClass
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.api.sse.WebSourcesProgress
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workflow.GoalProgress
import com.bravitro.engine.api.workflow.RunStage
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf

/** The chat session's state, as the files drawer names it. */
typealias SessionState = SessionDetailUiState

/**
 * Session detail UI state.
 */
@Immutable
data class SessionDetailUiState(
    val sessionId: String,
    val revealedMediaOperationId: String? = null,
    val stanceDeclined: Boolean = false,
    val firstWordWaitMs: Long? = null,
    val opening: LoadState = LoadState.LOADING,
    val openingOffline: Boolean = false,
    val reopening: Boolean = false,
    val projectName: String? = null,

    val title: String? = null,
    val routedCommand: String? = null,
    val sentCommand: String? = null,
    val autoChosenEffort: EffortLevel? = null,
    val manualRunEffort: ManualRunEffort? = null,
    val routedCommandLabel: String? = null,
    val routingReason: String? = null,
    val continuedFrom: String? = null,
    val earlierFiles: String? = null,
    val requestAttachments: List<String> = emptyList(),
    val currentPhase: String? = null,
    val phaseSeq: Int = 0,
    val streamingText: String = "",
    val streamingAnswer: String = "",
    val liveDocument: LiveDocument? = null,
    val webSources: WebSourcesProgress? = null,

    val messageHistory: ImmutableList<SessionMessage> = persistentListOf(),
    val completedRuns: ImmutableList<CompletedRun> = persistentListOf(),

    val isConnected: Boolean = false,
    val connectionError: SessionFailure? = null,
    val heldNotes: ImmutableList<String> = persistentListOf(),
    val quietSend: Boolean = false,
    val quiz: QuizOverlayState? = null,
    val answerQuestion: QuizOverlayState? = null,
    val answerAwaitsQuestion: Boolean = false,
    val progress: ProgressState? = null,

    val isComplete: Boolean = false,
    val isFailed: Boolean = false,
    val isDeclined: Boolean = false,
    val declineRedirect: RedirectTarget? = null,
    val redirectOffer: RedirectOffer? = null,
    val runNote: String? = null,
    val deliverableWarning: String? = null,
    val answerCheck: AnswerCheck? = null,
    /** A "check the rest" of [answerCheck] is running (check.continue). */
    val checkRestInFlight: Boolean = false,
    val finalResult: String? = null,
    val failureDetail: String? = null,
    val failureResumeAllowed: Boolean = true,
    val failureUserMessage: String? = null,
    val failureKind: FailureKind? = null,
    val stoppedPhase: String? = null,
    val stoppedMessage: String? = null,
    val runCut: String? = null,
    val goalProgress: GoalProgress? = null,
    val cutSources: WebSourcesProgress? = null,
    val evaluateScore: Double? = null,
    val evaluateVerdict: String? = null,
    val commands: ImmutableList<CommandDto> = persistentListOf(),
    val actionAccepted: Boolean? = null,
    val actionInFlight: String? = null,

    val isSeedingWorkspace: Boolean = false,
    val uploadProgress: String? = null,
    val lastSeed: LastSeedOutcome? = null,
    val attachedFiles: List<String> = emptyList(),

    val materialReads: MaterialReads = MaterialReads(),
    val followUps: FollowUpOffer? = null,

    val projectFiles: ProjectFileInventory? = null,
    val projectFilesLoading: Boolean = false,
    val downloadingPaths: Set<String> = emptySet(),

    val rawEvents: ImmutableList<SessionEvent> = persistentListOf(),
    val mediaJobKinds: Set<SessionEventType> = emptySet(),
    val mediaJobs: ImmutableList<MediaJobEntry> = persistentListOf(),
    val keepingResults: Boolean = false,
    val generatedFiles: ImmutableList<String> = persistentListOf(),
    val lastActivity: String? = null,
    val lastActivityIsBeat: Boolean = false,
    val pendingStartLine: String? = null,
    val isHeld: Boolean = false,
    val artifacts: SessionArtifactsResponse? = null,
    val linkIcons: Map<String, String> = emptyMap(),
    val pendingRequest: PendingRequest? = null,
    val runGeneration: Int = 0,
    val terminalPhase: String? = null,
    val sawImplement: Boolean = false,
    val readOnly: Boolean = false,
    val workspaceAvailable: Boolean = true,
    val canBuild: Boolean = true,
    val terminalClassification: SessionTerminalClass? = null,
    val isParkedForExecutor: Boolean = false,
    val executorRetryCountdownSeconds: Int = 0,
    val phaseEnteredAtMs: Map<String, Long> = emptyMap(),
    val replayDrained: Boolean = false,
    val replayingHistory: Boolean = false,
    val failureReplayed: Boolean = false,
    val artifactStorageStatus: ArtifactStorageStatus = ArtifactStorageStatus.Unknown,
    val savedArtifactFile: String? = null,
    val savedArtifactPath: String? = null,
    val syncNotice: String? = null,
    val liveFailedStatus: Boolean = false,
    val terminalCardDismissed: Boolean = false,
    val queuePosition: Int? = null,
    val queuedFollowUp: String? = null,
    val runProgress: Float? = null,
    val runEtaSeconds: Int? = null,
    val runStage: RunStage? = null,
    val runSteps: ImmutableList<String>? = null,
    val runStep: Int = 0,
    val healthVerdict: String? = null,
    val healthLastEventAgeMs: Long? = null,
    val clampRequestedTier: String? = null,
    val clampEffectiveTier: String? = null,
    val budgetWarning: String? = null,
    val requestText: String? = null,
    val statusHeadline: String? = null,
    val showFailureWall: Boolean = false,
    val isStopRequested: Boolean = false,
    val isCancelRequested: Boolean = false,
    val isRunBundleFrozen: Boolean = false,
    val isAwaitingResume: Boolean = false,
    val resumeAttempt: Int = 0,
    val queueNote: String? = null,

    val quizSummaries: ImmutableList<QuizAnswerSummary> = persistentListOf(),

    val submittingQuiz: QuizOverlayState? = null,

    /** Set when the chat's history should be read again (a lost answer's send was found to have run). */
    val needsRefresh: Boolean = false,
    /** True while a send's run view is being opened. */
    val isSending: Boolean = false,
    /** The turn the run view shows a send in; null for the run's own. */
    val turnIndex: Int? = null,
    // event routing (SessionEventRouter)
    /** The answer whose completion a waiting send holds; the run's live completion releases it. */
    val pendingCompletion: Int? = null,
    /** The questions carried over into the next run. */
    val carriedQuestions: ImmutableList<String> = persistentListOf(),
    /** The queued follow-up is sent once the finished run reaches the idle phase. */
    val followUpDispatchPending: Boolean = false,
    /** The session a run stopped by its time limit is continued in; blank: this one. */
    val resumeTarget: String? = null,
) {
    /**
     * The quiz overlay to show: the raw [quiz], hidden (null) while a submit of
     * an equal quiz ([submittingQuiz]) is in flight.
     */
    val pendingQuiz: QuizOverlayState?
        get() = when (val live = quiz) {
            // With no live quiz nothing is shown, whatever submittingQuiz holds. A leftover
            // submittingQuiz alone never brings an overlay back.
            null -> null
            else -> {
                // Read submittingQuiz into a local so the null check and both field comparisons
                // work on one value. Each call to this getter recomputes from the current quiz and
                // submittingQuiz, because nothing is cached.
                val submitting = submittingQuiz
                // Hide only when the in-flight submit matches the live quiz on both phaseId and
                // the question list. Other fields of QuizOverlayState are not compared, so a copy
                // that differs elsewhere still stays hidden. A new quiz with a different phase or
                // different questions shows at once, even while the earlier submit is still
                // pending. Questions are compared with equals, so two equal lists from different
                // events count as the same quiz.
                if (submitting != null &&
                    submitting.phaseId == live.phaseId &&
                    submitting.questions == live.questions) null else live
            }
        }

    /** True when connected and not read-only. */
    val isWritable: Boolean
        get() = isConnected && !readOnly

    /** Writable, without a terminal connection error and not in a terminal run state. */
    val isSendable: Boolean
        get() = isWritable && !connectionError.isTerminalState() && !isComplete && !isFailed && !isDeclined

    /** The chat's file list is being read ([projectFilesLoading]). */
    val isProjectFilesLoading: Boolean get() = projectFilesLoading

    fun isReadOnly(): Boolean = readOnly

    /** This chat's own documents: the listed files in its folder of either deliverables area. */
    fun sessionArtifacts(): List<String> {
        val sessionFolder = "/" + com.bravitro.engine.api.artifacts.DeliverableNames.folderName(sessionId) + "/"
        return projectFiles?.files.orEmpty().map { it.path }
            .filter { isSessionOutputPath(it) && ("/" + it.replace('\\', '/').trimStart('/')).contains(sessionFolder) }
    }

    // sharedCount lives on the companion, not on any one state, so it is not a constructor
    // property. It takes no part in equals, hashCode or copy, and a copied state does not carry
    // its own value. @JvmField makes it a plain static field for Java callers, with no getter or
    // setter around it. Every SessionDetailUiState in the process reads and writes this same
    // field.
    companion object {
        /** Process-wide mutable counter exposed as a static field. */
        @JvmField
        var sharedCount: Int = 0
    }
}
