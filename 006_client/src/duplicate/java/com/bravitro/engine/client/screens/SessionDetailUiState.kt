package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.workflow.RunStage
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf

/**
 * UI state for a session detail screen.
 */
@Immutable
data class SessionDetailUiState(
    val sessionId: String,
    val revealedMediaOperationId: String? = null,
    val stanceDeclined: Boolean = false,
    val firstWordWaitMs: Long? = null,
    /** The submitted goal. */
    val opening: GoalSpec = GoalSpec.LOADING,
    val openingOffline: Boolean = false,
    val projectName: String? = null,
    val title: String? = null,
    val routedCommand: String? = null,
    val sentCommand: String? = null,
    val autoChosenEffort: com.bravitro.engine.api.workflow.EffortLevel? = null,
    val manualRunEffort: ManualRunEffort? = null,
    val routedCommandLabel: String? = null,
    val routingReason: String? = null,
    val continuedFrom: String? = null,
    val earlierFiles: String? = null,
    val requestAttachments: List<String> = emptyList(),
    val currentPhase: String? = null,
    val phaseSeq: Int = 0,
    val streamingText: String = "",
    /** The answer streamed so far. */
    val streamingAnswer: String = "",
    val liveDocument: LiveDocument? = null,
    val webSources: com.bravitro.engine.api.sse.WebSourcesProgress? = null,
    val messageHistory: ImmutableList<SessionMessage> =
        persistentListOf(),
    val completedRuns: ImmutableList<CompletedRun> = persistentListOf(),
    val isConnected: Boolean = false,
    val connectionError: ErrorState? = null,
    val heldNotes: ImmutableList<String> = persistentListOf(),
    val quietSend: Boolean = false,
    /** A pending quiz shown inline. */
    val quiz: QuizOverlayState? = null,
    /** A model-posed review question. */
    val answerQuestion: QuizOverlayState? = null,
    val answerAwaitsQuestion: Boolean = false,
    val progress: ActionSpec? = null,
    val isComplete: Boolean = false,
    val isFailed: Boolean = false,
    val isDeclined: Boolean = false,
    val declineRedirect: com.bravitro.engine.api.command.RedirectTarget? = null,
    val redirectOffer: RedirectOffer? = null,
    val runNote: String? = null,
    val deliverableWarning: String? = null,
    val answerCheck: com.bravitro.engine.api.session.AnswerCheck? = null,
    val finalResult: String? = null,
    val failureDetail: String? = null,
    val failureResumeAllowed: Boolean = true,
    val failureUserMessage: String? = null,
    val failureKind: com.bravitro.engine.api.error.FailureKind? = null,
    val stoppedPhase: String? = null,
    val stoppedMessage: String? = null,
    val runCut: String? = null,
    val goalProgress: com.bravitro.engine.api.workflow.GoalProgress? = null,
    val cutSources: com.bravitro.engine.api.sse.WebSourcesProgress? = null,
    val evaluateScore: Double? = null,
    val evaluateVerdict: String? = null,
    val commands: ImmutableList<com.bravitro.engine.api.command.CommandDto> = persistentListOf(),
    val actionAccepted: Boolean? = null,
    val admittedRunAtMs: Long? = null,
    /** Which flow is live. */
    val actionInFlight: String? = null,
    val isSeedingWorkspace: Boolean = false,
    /** The upload bar's label while files are in flight; null when no upload is running. */
    val uploadProgress: String? = null,
    val lastSeed: LastSeedOutcome? = null,
    /** The attach chips' filenames. */
    val attachedFiles: List<String> = emptyList(),
    /** Filename to chosen role for picture chips. */
    val attachedRoles: Map<String, com.bravitro.engine.api.image.PictureRole> = emptyMap(),
    val materialReads: FileListStyle = FileListStyle(),
    val followUps: FollowUpOffer? = null,
    val checkRestInFlight: Boolean = false,
    val projectFiles: FileListing? = null,
    val projectFilesLoading: Boolean = false,
    val downloadingPaths: Set<String> = emptySet(),
    val rawEvents: ImmutableList<com.bravitro.engine.api.sse.SessionEvent> = persistentListOf(),
    val mediaJobKinds: Set<com.bravitro.engine.api.sse.SessionEventType> = emptySet(),
    val mediaJobs: ImmutableList<MediaJobEntry> = persistentListOf(),
    val keepingResults: Boolean = false,
    val generatedFiles: ImmutableList<String> = persistentListOf(),
    val lastActivity: String? = null,
    val lastActivityIsBeat: Boolean = false,
    val pendingStartLine: String? = null,
    val isHeld: Boolean = false,
    val artifacts: com.bravitro.engine.api.session.SessionArtifactsResponse? = null,
    val linkIcons: Map<String, String> = emptyMap(),
    val pendingRequest: StatusInfo? = null,
    val runGeneration: Int = 0,
    val terminalPhase: String? = null,
    val sawImplement: Boolean = false,
    val readOnly: Boolean = false,
    val workspaceAvailable: Boolean = true,
    val canBuild: Boolean = true,
    val terminalClassification: com.bravitro.engine.api.session.SessionTerminalClass? = null,
    val isParkedForExecutor: Boolean = false,
    val executorRetryCountdownSeconds: Int = 0,
    /** Sub-phase name mapped to the elapsed ms at which it started. */
    val phaseEnteredAtMs: Map<String, Long> = emptyMap(),
    val replayDrained: Boolean = false,
    val replayingHistory: Boolean = false,
    val failureReplayed: Boolean = false,
    val artifactStorageStatus: ArtifactStorageStatus = ArtifactStorageStatus.Unknown,
    val savedArtifactFile: String? = null,
    val savedArtifactPath: String? = null,
    val liveFailedStatus: Boolean = false,
    val terminalCardDismissed: Boolean = false,
    /** Admission position while the submitted run waits in the queue. */
    val queuePosition: Int? = null,
    val queuedBehind: com.bravitro.engine.api.workflow.QueuedBehindDto? = null,
    val queuedFollowUp: String? = null,
    val runProgress: Float? = null,
    /** Seconds left, or null. */
    val runEtaSeconds: Int? = null,
    val runStage: RunStage? = null,
    val runSteps: kotlinx.collections.immutable.ImmutableList<String>? = null,
    val runStep: Int = 0,
    val runStepLines: kotlinx.collections.immutable.ImmutableMap<String, String> = kotlinx.collections.immutable.persistentMapOf(),
    val healthVerdict: String? = null,
    val healthLastEventAgeMs: Long? = null,
    val clampRequestedTier: String? = null,
    val clampEffectiveTier: String? = null,
    val budgetWarning: String? = null,
    val requestText: String? = null,
    /** Quiz answer cards awaiting submission. */
    val quizSummaries: ImmutableList<QuizAnswerSummary> = persistentListOf(),
    /** The copy of [quiz] whose submission is in flight. */
    val submittingQuiz: QuizOverlayState? = null,
) {
    /** The pending quiz, or null when it matches the one being submitted. */
    val changedQuiz: QuizOverlayState?
        get() {
            // With no pending quiz there is nothing to show, so the result is null whether or not
            // a submission is in flight.
            val current = quiz ?: return null
            // The submission copy is read once into a local, so the null check and the field
            // comparisons below all use the same value.
            val sent = submittingQuiz
            // Only phaseId and questions are compared, so other differences between the two
            // QuizOverlayState copies do not count as a change. For example, if the quiz being
            // submitted and the pending one share phaseId "p1" and equal questions, the result is
            // null. If a quiz later arrives with phaseId "p2", it is returned even while the "p1"
            // submission is still in flight.
            val same = sent != null &&
                sent.phaseId == current.phaseId && sent.questions == current.questions
            // When the quizzes differ, the pending quiz is returned, not the submitted copy. This
            // means the caller always gets the newer state.
            return if (same) null else current
        }

    /** Connected to a live stream and not opened read-only. */
    val isInteractive: Boolean get() = isConnected && !readOnly

    /** A run completed, or the session finished without failing or being declined. */
    val hasOutput: Boolean get() =
        completedRuns.isNotEmpty() || (isComplete && !isFailed && !isDeclined)

    /** Whether input may be offered: interactive, not blocked by an error, and not finished. */
    val canAcceptInput: Boolean get() =
        isInteractive && !isBlocked(connectionError) &&
            !isComplete && !isFailed && !isDeclined

    // This counter lives in the companion, not in the constructor, so it is shared by every
    // instance. It is left out of equals, hashCode and copy, so two states that differ only in
    // this count still compare equal.
    companion object {
        @JvmField
        var instanceCount: Int = 0
    }
}
