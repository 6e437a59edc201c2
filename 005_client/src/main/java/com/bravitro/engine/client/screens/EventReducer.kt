/*
 * Folds streamed session events into the session screen's UI state and builds the activity feed's
 * per-phase rows from the raw events. `reduce` runs each event through a fixed chain. First a
 * new-run tick moves a finished run into the completed runs. Then come the per-type reduction, the
 * queue and run-stage fields, the web-sources card and the pending-question flag, and finally the
 * check against saved runs on terminal events. The last two stages are given the phase from before
 * the event, because the per-type stage has already overwritten `currentPhase`. The material-read
 * helpers update `materialReads` on their own, outside that chain.
 */
package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.command.ChatCommand
import com.bravitro.engine.api.command.CommandParser
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.session.AnswerCheck
import com.bravitro.engine.api.sse.AssistantMessageKind
import com.bravitro.engine.api.sse.ProgressMessage
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.api.sse.StopReasons
import com.bravitro.engine.api.sse.WorkingStatusParser
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workflow.GoalState
import com.bravitro.engine.api.workspace.MaterialReadNotice
import com.bravitro.engine.client.screens.state.isFailedPhase
import com.bravitro.engine.client.screens.state.phaseLabel
import com.bravitro.engine.client.screens.state.statusLabel
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.core.state.RunStateLabel
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import java.util.Locale

/**
 * Reduces [SessionEvent]s into [SessionDetailUiState]. All functions are pure: they take the
 * current UI state (plus inputs that cannot be derived from [SessionEvent] alone) and return a new
 * [SessionDetailUiState].
 */

private val logger = Logger.withTag("SessionDetailReducer")

/** Upper bound on the assistant messages kept in the message history. */
const val MAX_MESSAGE_HISTORY = 50

/**
 * Events that end a run. They decide when `reduce` checks the saved runs, when the web-sources
 * card closes, and which timestamp becomes a run's `endedAtMs`.
 */
private val terminalEventTypes =
    setOf(
        SessionEventType.WORKFLOW_COMPLETE,
        SessionEventType.DONE,
        SessionEventType.WORKFLOW_FAILED,
        SessionEventType.WORKFLOW_DECLINED,
    )

/**
 * Used only by `isCommandFailureNotice`; `WORKFLOW_FAILED` is in both this set and the terminal
 * set.
 */
private val failureEventTypes =
    setOf(
        SessionEventType.GUARD_VIOLATION,
        SessionEventType.WORKFLOW_FAILED,
        SessionEventType.ERROR,
        SessionEventType.TASK_FAILED,
        SessionEventType.IMPLEMENTATION_ERROR,
    )

/**
 * `reduceEvent` has no branch for these events, so they leave the state unchanged there; they
 * still count as command notices in the feed.
 */
private val budgetEventTypes =
    setOf(
        SessionEventType.BUDGET_WARNING,
        SessionEventType.BUDGET_EXHAUSTED,
    )

/**
 * `PLAN_PROGRESS` reasons that count as command notices in the feed; the same two reasons also set
 * `routedCommand` and `autoChosenEffort` in `reduceEvent`.
 */
private val commandNoticeReasons = setOf("routed", "speed_chosen")

/** Trailing elapsed-time suffix of an activity line, e.g. " — 12s". */
private val elapsedSuffix = Regex(" — \\d+s$")

/** Bare "<STEP> starting" / "<STEP> done" lines, which never become activity entries. */
private val routinePhaseLine = Regex("^[A-Z][A-Z0-9_]* (starting|done)$")

/**
 * Reduce a single SSE [event] into a new [SessionDetailUiState]. [freshBackend] makes a
 * `WORKFLOW_COMPLETE`/`DONE` only clear the live accumulators instead of recording the outcome.
 */
fun reduce(
    s: SessionDetailUiState,
    event: SessionEvent,
    freshBackend: Boolean,
    strings: StringResolver,
): SessionDetailUiState = s.withRunCompletedAt(event).reduceEvent(event, freshBackend, strings)
    .reduceQueueAndRunStage(event)
    .reduceWebSourcesAndPhase(event, s.currentPhase)
    .resetForPhase(event, s.currentPhase)
    .let { if (event.type in terminalEventTypes) it.withSavedRunShownOnce(event.ts) else it }

/**
 * A new run's tick first moves the finished run the state shows into its completed runs ([withRunCompleted]); a goal's
 * next part (its goal continuing) goes on in the same run.
 */
private fun SessionDetailUiState.withRunCompletedAt(event: SessionEvent): SessionDetailUiState =
    if (event.type == SessionEventType.WORKFLOW_PHASE_CHANGED && event.workflowPhase == RunStateLabel.NewRun.wire &&
        goalProgress?.state != GoalState.CONTINUING
    ) withRunCompleted() else this

/**
 * The finished run the state shows (complete, failed or declined) as a [CompletedRun] after the earlier ones:
 * its request, answers and events leave the state, which waits for the next run. A run not finished stays.
 */
fun SessionDetailUiState.withRunCompleted(): SessionDetailUiState {
    // A run that is still going is never archived, so a new-run tick during an unfinished run
    // leaves the state as it is.
    if (!isComplete && !isFailed && !isDeclined) return this
    // `endedAtMs` is the timestamp of the last terminal event in `rawEvents`; `withRun` and
    // `withSavedRunShownOnce` use it as the identity key. The effort is computed now, before the
    // fields it reads are reset.
    val run = CompletedRun(
        requestText = requestText, activityEvents = rawEvents, messages = messageHistory, finalResult = finalResult,
        terminalPhase = terminalPhase, evaluateScore = evaluateScore, evaluateVerdict = evaluateVerdict,
        deliverableWarning = deliverableWarning, answerCheck = answerCheck, routedCommandLabel = routedCommandLabel,
        workflow = sentCommand, autoChosenEffort = autoChosenEffort, effort = effectiveEffort(), firstWordWaitMs = firstWordWaitMs,
        continuedFrom = continuedFrom, earlierFiles = earlierFiles, requestAttachments = requestAttachments,
        artifacts = artifacts, sawImplement = sawImplement, savedArtifactPath = savedArtifactPath,
        artifactStorageStatus = artifactStorageStatus, generatedFiles = generatedFiles, isFailed = isFailed,
        endedEarly = runCut == StopReasons.USER_STOP, failureDetail = failureDetail, failureUserMessage = failureUserMessage,
        quizSummaries = quizSummaries, endedAtMs = rawEvents.lastOrNull { it.type in terminalEventTypes }?.ts,
    )
    // Only the request, transcript and context fields are cleared here. `isComplete`, `isFailed`,
    // `isDeclined`, `finalResult` and `terminalPhase` stay until `reduceEvent` handles the same
    // new-run tick, which clears them as a placeholder or fresh-run phase.
    return copy(
        completedRuns = completedRuns.withRun(run), requestText = null, messageHistory = persistentListOf(),
        rawEvents = persistentListOf(), requestAttachments = emptyList(), routedCommandLabel = null,
        continuedFrom = null, earlierFiles = null, firstWordWaitMs = null,
    )
}

/**
 * The run the state shows, once the saved runs hold it (it ended at the same moment, [end]: the daemon replays a chat's last
 * run, which is saved as finished when a later send started no run), shows once, as the saved run.
 */
fun SessionDetailUiState.withSavedRunShownOnce(end: Long? = rawEvents.lastOrNull { it.type in terminalEventTypes }?.ts): SessionDetailUiState =
    if (end != null && completedRuns.any { it.endedAtMs == end }) withRunCompleted().copy(completedRuns = completedRuns) else this

/** These runs and then [run], unless one of them ended at the same moment: the same run, kept from the saved history. */
fun List<CompletedRun>.withRun(run: CompletedRun): ImmutableList<CompletedRun> =
    (if (run.endedAtMs != null && any { it.endedAtMs == run.endedAtMs }) this else this + run).toImmutableList()

/** Settles the pending-question flag at the boundaries the event names. */
private fun SessionDetailUiState.resetForPhase(
    event: SessionEvent,
    prevPhase: String?,
): SessionDetailUiState = when (event.type) {
    // A non-activity reply in the ANSWER phase sets the flag from `questionPending`; a null value
    // counts as false.
    SessionEventType.IMPLEMENTER_ASSISTANT_MESSAGE ->
        if (event.workflowPhase == "ANSWER" && event.messageKind != AssistantMessageKind.ACTIVITY) {
            copy(answerAwaitsQuestion = event.questionPending == true)
        } else {
            this
        }
    // The flag is cleared only when the phase really changes or no earlier phase is known. For
    // example, with the flag set in ANSWER, an ANSWER tick keeps it and a switch to any other
    // phase clears it.
    SessionEventType.WORKFLOW_PHASE_CHANGED ->
        if (answerAwaitsQuestion && (prevPhase == null || prevPhase != event.workflowPhase)) {
            copy(answerAwaitsQuestion = false)
        } else {
            this
        }
    // Terminal events and a quiz question always settle the pending question.
    SessionEventType.WORKFLOW_COMPLETE, SessionEventType.DONE,
    SessionEventType.WORKFLOW_FAILED, SessionEventType.WORKFLOW_DECLINED,
    SessionEventType.QUIZ_QUESTION,
    -> if (answerAwaitsQuestion) copy(answerAwaitsQuestion = false) else this
    else -> this
}

/**
 * `prevPhase` is the phase from before this event. Comparing against it tells a real phase switch
 * apart from a repeated tick of the same phase.
 */
private fun SessionDetailUiState.reduceWebSourcesAndPhase(
    event: SessionEvent,
    prevPhase: String?,
): SessionDetailUiState {
    // A `WEB_SOURCES` event without a snapshot changes nothing.
    if (event.type == SessionEventType.WEB_SOURCES) {
        val incomingSnapshot = event.webSources ?: return this
        // Monotonic per run: a tick that counts fewer searched or read sources is dropped.
        val current = webSources
        // Both counts must hold or grow. For example, with 5 searched and 3 read stored, an
        // incoming 6 searched and 2 read is dropped because `read` went down.
        return if (current != null &&
            (incomingSnapshot.searched < current.searched || incomingSnapshot.read < current.read)
        ) {
            this
        } else {
            copy(webSources = incomingSnapshot)
        }
    }
    // The sources card ends at phase boundaries and terminal events; a user stop keeps
    // the last snapshot as the cut's sources.
    if (webSources == null) return this
    // A same-phase tick is not a boundary, so the card stays open through repeated ticks of one
    // phase.
    val phaseBoundary =
        event.type == SessionEventType.WORKFLOW_PHASE_CHANGED &&
            event.workflowPhase != prevPhase
    // On a stop, the snapshot moves into `cutSources` rather than being discarded.
    if (phaseBoundary && event.runCut == "user_stop") {
        return copy(webSources = null, cutSources = webSources)
    }
    // Ordinary events leave an open card as it is; only boundaries and terminal events close it.
    if (!phaseBoundary && event.type !in terminalEventTypes) return this
    return copy(webSources = null)
}

/**
 * Each branch builds the next state with `copy`; event types without a branch fall through to
 * `else` and return the state unchanged.
 */
@Suppress("CyclomaticComplexMethod")
private fun SessionDetailUiState.reduceEvent(
    event: SessionEvent,
    freshBackend: Boolean,
    strings: StringResolver,
): SessionDetailUiState = when (event.type) {
    SessionEventType.IMPLEMENTER_ASSISTANT_MESSAGE -> {
        // An event without text falls back to the text accumulated from `TEXT_DELTA` events, so a
        // streamed reply still lands in the history.
        val content = (event.text ?: streamingText).trim()
        // Duplicates are detected only against the last entry, and only when that entry is an
        // assistant text.
        val lastText = (messageHistory.lastOrNull() as? SessionMessage.AssistantText)?.text
        val repeatsLast = lastText == content
        val isNotActivity = event.messageKind != AssistantMessageKind.ACTIVITY
        // There are three outcomes. New non-empty text is appended and the history is cut to the
        // last 50 entries. A repeat that now carries an answer check replaces the last bubble; for
        // example, history ending in "Hi" plus an event "Hi" with a check gives the same text with
        // that check. Anything else, including activity narration, keeps the history.
        val nextHistory =
            if (content.isNotEmpty() &&
                !repeatsLast &&
                isNotActivity
            ) {
                (messageHistory + SessionMessage.AssistantText(content, event.answerCheck))
                    .takeLast(MAX_MESSAGE_HISTORY)
                    .toImmutableList()
                // Upgrade the last bubble's answer check when the same text arrives again with one.
            } else if (repeatsLast &&
                isNotActivity &&
                event.answerCheck != null
            ) {
                (messageHistory.dropLast(1) +
                    SessionMessage.AssistantText(content, event.answerCheck))
                    .toImmutableList()
            } else {
                // Activity messages, empty text and repeats without a check end up here.
                messageHistory
            }
        // A message without an answer check keeps the one already recorded.
        val nextAnswerCheck = event.answerCheck ?: answerCheck
        // Both streaming buffers are cleared even when the message was not added to the history.
        copy(
            streamingText = "",
            streamingAnswer = "",
            messageHistory = nextHistory,
            answerCheck = nextAnswerCheck,
        )
    }
    SessionEventType.WORKFLOW_PHASE_CHANGED -> {
        // "Unknown" only feeds the classification below; `currentPhase` is set from the raw
        // `workflowPhase`, which may be null.
        val phase = event.workflowPhase ?: "Unknown"
        val parsedPhase =
            phase.uppercase(Locale.ROOT)
        // A quiz survives only when its `phaseId` exactly equals the new phase, case included.
        val quizSurvives = quiz?.let { it.phaseId == event.workflowPhase } == true
        if (quiz != null) {
            logger.d {
                "phase_changed→${event.workflowPhase}: quiz(phase=${quiz?.phaseId}) " +
                    (if (quizSurvives) "SURVIVES" else "CLEARED")
            }
        }
        // The tick's phase is checked against `terminalPhase` with `isFailedPhase`; together with
        // a failed or declined state, this makes the tick count as a fresh run.
        val isCurrentTerminal = isFailedPhase(phase, terminalPhase)
        // The new-run marker starts the next run; the stopped marker below is matched without
        // regard to case.
        val isPlaceholder = phase == RunStateLabel.NewRun.wire
        val isIntakePlaceholder = phase.equals(RunStateLabel.Stopped.wire, ignoreCase = true)
        // A new run, a stop, or a move away from the failed/declined phase clears terminal state.
        val isFreshRun =
            isPlaceholder || isIntakePlaceholder ||
                ((isFailed || isDeclined) && isCurrentTerminal)
        if (isFailed) {
            logger.d {
                "phase_changed→$phase: " + (if (isFreshRun) "clearing" else "KEEPING") +
                    " terminal state (failed at $terminalPhase)"
            }
        }
        // Many fields below keep their value only on a same-phase tick. A null `currentPhase`
        // never counts as same-phase, so the first tick always resets them.
        val isSamePhaseTick = currentPhase != null && currentPhase == event.workflowPhase
        // Only a stopped tick whose `runCut` is "user_stop" records a new stop; other stopped
        // ticks can only consume one.
        val isStoppedTerminal = isIntakePlaceholder && event.runCut == "user_stop"
        // Whether this tick consumes a recorded stop: a plain stop tick always does; during a
        // replay, a tick for the stopped phase does once an earlier tick for that phase exists.
        val stopConsumed =
            when {
                // With no stop recorded there is nothing to consume.
                stoppedPhase == null -> false
                // A stopped tick that is not a user stop consumes the recorded stop.
                isIntakePlaceholder && !isStoppedTerminal -> true
                // Outside a history replay, a user-stop tick, or a tick for a different phase than
                // the stopped one, leaves the stop recorded.
                !replayingHistory || isIntakePlaceholder || !isFailedPhase(phase, stoppedPhase) -> false
                else ->
                    rawEvents.any {
                        it.type == SessionEventType.WORKFLOW_PHASE_CHANGED &&
                            it.workflowPhase.equals(phase, ignoreCase = true)
                    }
            }
        // Only a stopped tick that consumes a stop clears the streamed answer, even when it
        // repeats the current phase.
        val consumedAtStop = stopConsumed && isIntakePlaceholder
        // The auto-chosen effort belongs to one run, so a new-run tick drops it.
        val nextEffort = if (isPlaceholder) null else autoChosenEffort
        // `onPhase` gets the tick's timestamp and whether this tick starts a new run; a null
        // manual effort stays null.
        val nextManualEffort = manualRunEffort?.onPhase(event.ts, isPlaceholder)
        // The counter moves once per phase switch. For example, ticks PLAN, PLAN, BUILD add 1, 0
        // and 1.
        val nextPhaseSeq = if (isSamePhaseTick) phaseSeq else phaseSeq + 1
        // `acceptReplyLabel` is tried first, and only when it gives nothing does
        // `CommandParser.commandText` supply the label.
        val requestLabel =
            acceptReplyLabel(event, strings) ?: CommandParser.commandText(event)
        // The request text, attachments and sent command change only on a new-run tick that
        // carries them; otherwise the previous values stay.
        val nextRequestText = requestLabel?.takeIf { isPlaceholder } ?: requestText
        val nextAttachments = event.userFiles?.takeIf { isPlaceholder } ?: requestAttachments
        val nextSentCommand = event.runCommand?.takeIf { isPlaceholder } ?: sentCommand
        val nextStreamingText = if (isSamePhaseTick) streamingText else ""
        // The streamed answer survives same-phase ticks and user-stop ticks, but not a tick that
        // consumes a stop.
        val nextStreamingAnswer =
            if (!consumedAtStop && (isSamePhaseTick || isStoppedTerminal)) streamingAnswer else ""
        // The live document is dropped on a new run and on stopped ticks that are not user stops.
        val nextLiveDocument =
            if (!isPlaceholder && (!isIntakePlaceholder || isStoppedTerminal)) liveDocument else null
        // The cut is cleared on a new run, taken from the event on any stopped tick, and cleared
        // when a stop is consumed.
        val nextRunCut =
            when {
                isPlaceholder -> null
                isIntakePlaceholder -> event.runCut
                stopConsumed -> null
                else -> runCut
            }
        // On a new run, goal progress survives only while the goal is continuing. This matches
        // `withRunCompletedAt`, which does not archive a run in that case.
        val nextGoalProgress =
            if (isPlaceholder) {
                goalProgress?.takeIf { it.state == GoalState.CONTINUING }
            } else {
                goalProgress
            }
        // A user stop records the event's `phaseId`, falling back to the phase already recorded.
        val nextStoppedPhase =
            when {
                isPlaceholder -> null
                isStoppedTerminal -> event.phaseId ?: stoppedPhase
                stopConsumed -> null
                else -> stoppedPhase
            }
        val nextStoppedMessage =
            when {
                isStoppedTerminal -> event.userMessage ?: stoppedMessage
                stopConsumed -> null
                else -> stoppedMessage
            }
        // The sources saved at a stop are dropped on a new run or once the stop is consumed.
        val nextCutSources = if (!isPlaceholder && !stopConsumed) cutSources else null
        // Entry times are recorded only on a phase switch with a timestamp, keyed by phase (""
        // when none is given); revisiting a phase overwrites its earlier entry time.
        val nextPhaseStartTimes =
            event.ts
                ?.takeIf { !isSamePhaseTick }
                ?.let { startedAt -> phaseEnteredAtMs + ((event.workflowPhase ?: "") to startedAt) }
                ?: phaseEnteredAtMs
        // `answerQuestion` and `pendingStartLine` are cleared on every phase change, while
        // `sawImplement` stays true once any IMPLEMENT tick has been seen.
        copy(
            sentCommand = nextSentCommand,
            autoChosenEffort = nextEffort,
            manualRunEffort = nextManualEffort,
            requestAttachments = nextAttachments,
            currentPhase = event.workflowPhase,
            phaseSeq = nextPhaseSeq,
            streamingText = nextStreamingText,
            streamingAnswer = nextStreamingAnswer,
            liveDocument = nextLiveDocument,
            quiz = if (quizSurvives) quiz else null,
            answerQuestion = null,
            progress = if (isSamePhaseTick) progress else null,
            isComplete = if (!isPlaceholder && !isIntakePlaceholder) isComplete else false,
            isFailed = if (isFreshRun) false else isFailed,
            isDeclined = if (isFreshRun) false else isDeclined,
            statusHeadline = if (isSamePhaseTick) statusHeadline else null,
            finalResult = if (isFreshRun) null else finalResult,
            failureDetail = if (isFreshRun) null else failureDetail,
            failureResumeAllowed = if (isFreshRun) true else failureResumeAllowed,
            stoppedPhase = nextStoppedPhase,
            stoppedMessage = nextStoppedMessage,
            runCut = nextRunCut,
            goalProgress = nextGoalProgress,
            cutSources = nextCutSources,
            lastActivity = if (isSamePhaseTick) lastActivity else null,
            lastActivityIsBeat = isSamePhaseTick && lastActivityIsBeat,
            pendingStartLine = null,
            terminalPhase = if (!isPlaceholder && !isIntakePlaceholder) terminalPhase else null,
            sawImplement = sawImplement || parsedPhase == "IMPLEMENT",
            terminalClassification = if (isFreshRun) null else terminalClassification,
            phaseEnteredAtMs = nextPhaseStartTimes,
            showFailureWall = if (isFreshRun) false else showFailureWall,
            isCancelRequested = if (isFreshRun) false else isCancelRequested,
            requestText = nextRequestText,
        )
    }

    SessionEventType.WORKFLOW_COMPLETE, SessionEventType.DONE ->
        if (freshBackend) {
            // With `freshBackend`, terminal events only clear the live buffers and resume flags;
            // the outcome is not recorded.
            copy(
                streamingText = "",
                streamingAnswer = "",
                liveDocument = null,
                isRunBundleFrozen = false,
                isAwaitingResume = false,
                resumeAttempt = 0,
            )
        } else {
            // Only WORKFLOW_COMPLETE records the cut, goal progress and a goal-offer question.
            val complete = event.type == SessionEventType.WORKFLOW_COMPLETE
            // A goal offer is built only from a `WORKFLOW_COMPLETE` that carries goal progress;
            // `DONE` never creates one.
            val offerQuestion =
                event.goalProgress
                    ?.takeIf { complete }
                    ?.let { toOfferQuestion(it, strings) }
            // An existing overlay holding exactly this one question is reused, so a repeated
            // completion does not replace it. Without an offer, the current answer question stays.
            val subCutFacets =
                offerQuestion?.let { q ->
                    this.answerQuestion
                        ?.takeIf { it.questions == listOf(q) }
                        ?: QuizOverlayState.create("ANSWER", listOf(q))
                } ?: this.answerQuestion
            // `finalResult`, `evaluateScore` and `evaluateVerdict` are overwritten even when the
            // event has no value for them. `terminalPhase` falls back from the event's phase to
            // the recorded one, then to the current phase.
            copy(
                streamingText = "",
                streamingAnswer = "",
                quiz = null,
                answerQuestion = subCutFacets,
                isComplete = true,
                isDeclined = false,
                deliverableWarning = event.deliverableWarning ?: this.deliverableWarning,
                answerCheck = event.answerCheck ?: this.answerCheck,
                finalResult = event.text ?: event.message,
                stoppedPhase = if (complete) null else stoppedPhase,
                stoppedMessage = if (complete) null else stoppedMessage,
                runCut = if (complete) event.runCut else runCut,
                goalProgress = if (complete) event.goalProgress else goalProgress,
                evaluateScore = event.evaluateScore,
                evaluateVerdict = event.evaluateVerdict,
                isRunBundleFrozen = false,
                isAwaitingResume = false,
                resumeAttempt = 0,
                terminalPhase = event.workflowPhase ?: terminalPhase ?: currentPhase,
            )
        }

    SessionEventType.WORKFLOW_FAILED,
    SessionEventType.GUARD_VIOLATION,
    SessionEventType.ERROR,
    SessionEventType.TASK_FAILED,
    SessionEventType.IMPLEMENTATION_ERROR,
    -> {
        // Truncate overlong failure text so it can't bury the transcript.
        val rawFailure = event.error ?: (event.message ?: event.text)
        // For example, a 600-character error keeps its first 500 characters plus "…", 501
        // characters in all.
        val failureMsg =
            rawFailure?.let {
                if (it.length > 500) it.take(500) + "…" else it
            }
        // "Redraft needed: iteration N …" is shown as the revising pass N+1.
        val redraftIter =
            failureMsg
                ?.takeIf { it.startsWith("Redraft needed: iteration ") }
                ?.removePrefix("Redraft needed: iteration ")
                ?.trim()
                ?.toIntOrNull()
                ?.plus(1)
        // The user-facing text prefers the event's own user message over the shortened failure
        // text.
        val persistedUserMessage = event.userMessage ?: failureMsg
        // Guard violations, task failures and implementation errors can replace texts that an
        // earlier failure recorded.
        val isGuardReplay =
            event.type == SessionEventType.IMPLEMENTATION_ERROR ||
                event.type == SessionEventType.GUARD_VIOLATION ||
                event.type == SessionEventType.TASK_FAILED
        // A `WORKFLOW_FAILED` event is always treated as a real failure, even when flagged
        // recoverable.
        val isRecoverableNotice = event.recoverable && event.type != SessionEventType.WORKFLOW_FAILED
        // A user message replaces the recorded one unless a non-guard failure lands on an
        // already failed state that has a message.
        val tokenExhaustSupersedesPrior =
            event.userMessage != null &&
                (isGuardReplay || !isFailed || failureUserMessage.isNullOrBlank())
        // True when an already failed state with a message gets a failure that does not replace
        // that message; the recorded failure kind is then kept too.
        val recoverFailureUserMessage =
            !tokenExhaustSupersedesPrior && isFailed && !failureUserMessage.isNullOrBlank()
        // The order matters: a redraft notice wins even over a recoverable flag or a
        // `WORKFLOW_FAILED` type, and only then is a recoverable notice checked.
        when {
            // The text after the prefix must parse as a whole number once trimmed. For example,
            // "Redraft needed: iteration 2" gives pass 3, while "Redraft needed: iteration 2 of 3"
            // gives null and is handled as a failure.
            redraftIter != null -> {
                val revisingLabel = strings(UiText.ACTIVITY_REVISING_PASS, redraftIter)
                // A redraft notice clears the failure state instead of setting it.
                copy(
                    isFailed = false,
                    statusHeadline = strings(UiText.ACTIVITY_REVISING_PASS, redraftIter),
                    finalResult = null,
                    failureDetail = null,
                    failureUserMessage = null,
                    lastActivity = revisingLabel,
                )
            }

            // `isFailed` and the failure texts are left untouched here.
            isRecoverableNotice -> {
                // A recoverable notice keeps the run alive and only shows a retry status.
                val retryLabel =
                    commandFailureVoice(event, strings)
                        ?: strings(UiText.ACTIVITY_RETRYING)
                copy(
                    statusHeadline =
                    commandFailureVoice(event, strings)
                        ?: strings(UiText.ACTIVITY_RETRYING),
                    lastActivity = retryLabel,
                )
            }

            else -> {
                // An event without a resume flag inherits the recorded flag when the state has
                // already failed; otherwise resuming is allowed.
                val resumeAllowed =
                    event.resumeAllowed ?: if (isFailed) failureResumeAllowed else true
                // If no new user message is taken, an existing failure keeps its message and a
                // first failure has none.
                val nextUserMessage =
                    if (tokenExhaustSupersedesPrior) {
                        event.userMessage
                    } else if (isFailed) {
                        failureUserMessage
                    } else {
                        null
                    }
                // A superseding message brings its own kind, even a null one. A kept message keeps
                // the recorded kind. Otherwise the event's kind is used, falling back to the
                // recorded kind on an already failed state.
                val nextKind =
                    when {
                        tokenExhaustSupersedesPrior -> event.failureKind
                        recoverFailureUserMessage -> failureKind
                        else -> event.failureKind ?: if (isFailed) failureKind else null
                    }
                // A non-guard failure on an already failed state keeps its recorded texts.
                val keepsPriorText = !isGuardReplay && isFailed
                // For example, a second ERROR on a failed state whose `finalResult` is non-blank
                // keeps that result, while a GUARD_VIOLATION replaces it with its own user
                // message.
                val nextResult =
                    when {
                        persistedUserMessage == null -> finalResult
                        keepsPriorText && !finalResult.isNullOrBlank() -> finalResult
                        else -> persistedUserMessage
                    }
                // The detail follows the same rule with the shortened failure text.
                val nextDetail =
                    when {
                        failureMsg == null -> failureDetail
                        keepsPriorText && !failureDetail.isNullOrBlank() -> failureDetail
                        else -> failureMsg
                    }
                // The failure wall is raised only by the first failure, and only when no stop or
                // cancel was requested; later failures keep the current setting.
                val nextWall =
                    if (!isFailed) !isStopRequested && !isCancelRequested else showFailureWall
                // The activity line prefers the localized user message, then a "command refused"
                // line built from the failure text, then the previous activity.
                val failureVoice =
                    commandFailureVoice(event, strings)
                        ?: failureMsg?.let { strings(UiText.ACTIVITY_COMMAND_REFUSED, it) }
                        ?: lastActivity
                // A hard failure drops the streamed answer and live document but keeps
                // `streamingText`.
                copy(
                    streamingAnswer = "",
                    liveDocument = null,
                    isFailed = true,
                    isDeclined = false,
                    finalResult = nextResult,
                    failureDetail = nextDetail,
                    failureResumeAllowed = resumeAllowed,
                    failureUserMessage = nextUserMessage,
                    failureKind = nextKind,
                    lastActivity = failureVoice,
                    isRunBundleFrozen = false,
                    isAwaitingResume = false,
                    resumeAttempt = 0,
                    showFailureWall = nextWall,
                )
            }
        }
    }

    // The decline redirect is stored as given, and the declined phase falls back to the current
    // one.
    SessionEventType.WORKFLOW_DECLINED -> {
        val redirect = event.redirectTarget
        val declinePhase = event.workflowPhase ?: currentPhase
        // The result text may fall back to `event.text`, but the activity notice uses only the
        // user message or message.
        val declineText = event.userMessage ?: event.message ?: event.text
        val declineNotice = event.userMessage ?: event.message
        // Both texts pass through `statusLabel` before display; missing texts keep the previous
        // values.
        copy(
            streamingText = "",
            streamingAnswer = "",
            liveDocument = null,
            quiz = null,
            isComplete = false,
            isFailed = false,
            isDeclined = true,
            declineRedirect = redirect,
            finalResult = declineText?.let { statusLabel(it, strings) } ?: finalResult,
            failureDetail = null,
            lastActivity = declineNotice?.let { statusLabel(it, strings) } ?: lastActivity,
            isRunBundleFrozen = false,
            isAwaitingResume = false,
            resumeAttempt = 0,
            terminalPhase = declinePhase,
        )
    }

    // A question without a `phaseId` sets the overlay to null, which also removes any quiz already
    // shown.
    SessionEventType.QUIZ_QUESTION -> {
        logger.d {
            "QUIZ_QUESTION phaseId=${event.phaseId} questions=${event.questions.size} → " +
                (if (event.phaseId != null) "overlay SET" else "DROPPED (null phaseId)")
        }
        val overlay =
            event.phaseId?.let { QuizOverlayState.create(it, event.questions, event.questionsLanguage) }
        // A quiz clears a failed state's texts and re-allows resuming, since the run is waiting on
        // the user rather than finished.
        copy(
            quiz = overlay,
            isComplete = false,
            isFailed = false,
            isDeclined = false,
            finalResult = if (isFailed) null else finalResult,
            failureDetail = if (isFailed) null else failureDetail,
            failureResumeAllowed = true,
        )
    }

    // Only a non-empty question list for the ANSWER phase is used. The same list as the current
    // overlay keeps that overlay object, and anything else leaves the state as it is.
    SessionEventType.QUESTION ->
        event.questions
            .takeIf { it.isNotEmpty() && event.phaseId == "ANSWER" }
            ?.let { questions ->
                val question =
                    answerQuestion
                        ?.takeIf { previous -> previous.questions == questions }
                        ?: QuizOverlayState.create("ANSWER", questions, event.questionsLanguage)
                copy(
                    answerQuestion = question,
                )
            } ?: this

    // Only an overlay whose single question has the id "goal_offer" is removed.
    SessionEventType.GOAL_CONSENT -> {
        // The consent settles a pending goal offer; any other question stays.
        val keptQuestion =
            answerQuestion?.takeIf { q -> q.questions.singleOrNull()?.id != "goal_offer" }
        // Goal progress is marked continuing, using the event's progress or the recorded one; with
        // neither, it stays null.
        val consentProgress = event.goalProgress ?: goalProgress
        copy(
            answerQuestion = keptQuestion,
            goalProgress = consentProgress?.copy(state = GoalState.CONTINUING),
        )
    }

    // Partial answer text is appended; the buffer is emptied by the next assistant message, phase
    // switch or completion.
    SessionEventType.ANSWER_PROGRESS ->
        copy(
            streamingAnswer = streamingAnswer + (event.partial ?: ""),
        )

    // A non-blank partial replaces the whole live document with one built from this event. It
    // stays delivered only if the previous one was delivered and the new one has no cursor.
    SessionEventType.DOCUMENT_PROGRESS ->
        event.partial
            ?.takeIf { it.isNotBlank() }
            ?.let { seed ->
                val seeded =
                    LiveDocument(
                        markdown = seed,
                        phase = event.workflowPhase,
                        sectionsDone = event.tasksCompleted,
                        sectionsTotal = event.tasksTotal,
                    )
                copy(
                    liveDocument =
                    seeded.copy(delivered = liveDocument?.delivered == true && !seeded.hasCursor),
                )
            } ?: this

    // Deltas are appended to `inserted` only while an undelivered document exists; otherwise they
    // are dropped.
    SessionEventType.DOCUMENT_DELTA ->
        liveDocument
            ?.takeIf { !it.delivered }
            ?.let { open ->
                copy(
                    liveDocument = open.copy(inserted = open.inserted + (event.partial ?: "")),
                )
            } ?: this

    // The delivered text replaces the document outright and marks it delivered, so later deltas
    // are ignored.
    SessionEventType.DOCUMENT_DELIVERED ->
        event.partial
            ?.takeIf { it.isNotBlank() }
            ?.let { whole ->
                copy(
                    liveDocument =
                    LiveDocument(markdown = whole, phase = event.workflowPhase, delivered = true),
                )
            } ?: this

    // Streamed text grows until an assistant message or a phase switch clears it.
    SessionEventType.TEXT_DELTA ->
        copy(
            streamingText = streamingText + (event.text ?: ""),
        )

    // The activity line prefers the event's text, then its message, then the tool name, the action
    // or a generic tool label.
    SessionEventType.TOOL_USE, SessionEventType.IMPLEMENTER_TOOL_USE,
    SessionEventType.TOOL_CALL_STARTING,
    -> {
        val label = event.tool ?: event.action ?: strings(UiText.ACTIVITY_TOOL)
        val msg = event.text ?: (event.message ?: label)
        copy(lastActivity = msg)
    }

    SessionEventType.PLAN_PROGRESS, SessionEventType.IMPLEMENTATION_PROGRESS -> {
        val completed = event.tasksCompleted
        val total = event.tasksTotal
        // The label is chosen in order: task counts, then nothing for context-management events
        // (so the previous activity stays), then a command notice, then the status label of the
        // message or text.
        val progressStageLabel =
            when {
                completed != null && total != null ->
                    strings(UiText.ACTIVITY_TASKS_PROGRESS, completed, total)

                event.isContextManagement() -> null

                isCommandFailureNotice(event) ->
                    commandFailureVoice(event, strings)

                else ->
                    (event.message ?: event.text)?.let { statusLabel(it, strings) }
            }
        // A beat is a status line that `WorkingStatusParser` recognizes and that carries no task
        // count.
        val isBeat =
            completed == null &&
                (event.message ?: event.text)?.let { WorkingStatusParser.parseStatus(it) } != null
        // A beat arriving while a non-beat label is shown does not replace that label.
        val spillBeat = isBeat && lastActivity != null && !lastActivityIsBeat
        // When nothing is in progress, the preparing-request message goes to `pendingStartLine`
        // instead of the activity line.
        val isIdleNotice =
            !isInProgress() &&
                (event.message ?: event.text) == ProgressMessage.PREPARING_REQUEST_NEEDS.text
        val nextIdleLabel = if (isIdleNotice) progressStageLabel else pendingStartLine
        // A completed count without a total is stored with a total of 0.
        val nextProgress =
            if (completed != null) {
                ProgressState(completed, total ?: 0)
            } else {
                progress
            }
        // On "speed_chosen", the effort level is parsed from the event's `phaseId`.
        val effort =
            if (event.reason == "speed_chosen") EffortLevel.parse(event.phaseId) else autoChosenEffort
        val keepsLabel = spillBeat || isIdleNotice
        val nextActivityLabel =
            if (!keepsLabel) {
                progressStageLabel ?: lastActivity
            } else {
                lastActivity
            }
        // The beat flag follows the new label only when that label actually replaced the old one.
        val nextIsBeat = if (!keepsLabel && progressStageLabel != null) isBeat else lastActivityIsBeat
        // A routed notice stores its `phaseId` both as the command and as its display label.
        val routed = event.reason == "routed"
        copy(
            routedCommand = if (routed) event.phaseId else routedCommand,
            autoChosenEffort = effort,
            routedCommandLabel = if (routed) commandLabel(event.phaseId) else routedCommandLabel,
            routingReason =
            if (routed) {
                // The reason is the text after " — "; for example, "routed — long input" gives
                // "long input", and a message without the separator gives null.
                event.message
                    ?.substringAfter(" — ", "")
                    ?.takeIf { it.isNotBlank() }
            } else {
                routingReason
            },
            continuedFrom =
            if (event.reason == "continued") {
                // The source of a continued run is read the same way, from the text after " — ".
                event.message
                    ?.substringAfter(" — ", "")
                    ?.takeIf { it.isNotBlank() }
            } else {
                continuedFrom
            },
            // The file names of the inherited context, one per line of the event text.
            earlierFiles =
            if (event.reason == "context_files") {
                // For example, "a/b.txt\n\nc/d.md" becomes "b.txt, d.md".
                event.text
                    ?.lines()
                    ?.filter { it.isNotBlank() }
                    ?.joinToString { it.substringAfterLast('/') }
                    ?.takeIf { it.isNotBlank() }
            } else {
                earlierFiles
            },
            progress = nextProgress,
            lastActivity = nextActivityLabel,
            lastActivityIsBeat = nextIsBeat,
            pendingStartLine = nextIdleLabel,
        )
    }

    // Cleared again by completion, failure and decline events.
    SessionEventType.BUNDLE_READY ->
        copy(
            isRunBundleFrozen = true,
        )

    SessionEventType.AWAITING_SKILLS, SessionEventType.PERMISSION_REQUIRED, SessionEventType.AWAITING_INPUT,
    -> {
        // The key only picks the default label used when the event has no text.
        val awaitingKey =
            when (event.type) {
                SessionEventType.AWAITING_SKILLS -> UiText.ACTIVITY_FABRICATING_SKILLS
                SessionEventType.PERMISSION_REQUIRED -> UiText.ACTIVITY_PERMISSION_REQUIRED
                else -> UiText.ACTIVITY_WAITING_FOR_INPUT
            }
        // The headline and the activity line get the same text: the event's own text passed
        // through `statusLabel`, or the default.
        val awaitingLabel =
            (event.message ?: event.text)?.let { statusLabel(it, strings) } ?: strings(awaitingKey)
        val awaitingHeadline =
            (event.message ?: event.text)?.let { statusLabel(it, strings) } ?: strings(awaitingKey)
        copy(
            statusHeadline = awaitingHeadline,
            lastActivity = awaitingLabel,
        )
    }

    else -> {
        // Event types without a branch, including budget events, leave the state unchanged in this
        // stage.
        this
    }
}

/** Queue position, run-step trace and run-stage progress carried by any event. */
private fun SessionDetailUiState.reduceQueueAndRunStage(event: SessionEvent): SessionDetailUiState {
    if (event.type == SessionEventType.WORKFLOW_QUEUED) {
        // An event without a position keeps the current one, or 1 when none is stored.
        return copy(queuePosition = event.queuePosition ?: (queuePosition ?: 1))
    }
    // Cancelling the queue returns at once, so this event skips the step and stage handling below.
    if (event.type == SessionEventType.WORKFLOW_QUEUE_CANCELLED) {
        return copy(queuePosition = null, queueNote = null)
    }
    val isPhaseChange = event.type == SessionEventType.WORKFLOW_PHASE_CHANGED
    // Both a new-run tick and a stopped tick reset the queue and all run-stage fields.
    val runBoundary =
        isPhaseChange &&
            (event.workflowPhase == RunStateLabel.NewRun.wire ||
                event.workflowPhase.equals(RunStateLabel.Stopped.wire, ignoreCase = true))
    // This reset happens before the step trace is applied, so a boundary event carrying a trace
    // starts from step 0.
    val dequeued =
        when {
            runBoundary ->
                copy(
                    queuePosition = null,
                    queueNote = null,
                    runProgress = null,
                    runEtaSeconds = null,
                    runStage = null,
                    runSteps = null,
                    runStep = 0,
                )
            // Any phase change while a queue position is shown and nothing is in progress drops
            // the position.
            isPhaseChange && queuePosition != null && !isInProgress() -> copy(queuePosition = null)
            else -> this
        }
    // The event's step counts only when the event also names a stage.
    val stepped = withRunSteps(dequeued, event.runSteps, if (event.stage != null) event.runStep else null)
    // Events without a stage keep the previous progress, ETA and stage.
    val stage = event.stage ?: return stepped
    // Overall progress only moves forward and stays within 0..1.
    val nextProgress =
        event.workflowProgress
            ?.let { maxOf(stepped.runProgress ?: 0.0f, it.coerceIn(0.0f, 1.0f)) }
            ?: stepped.runProgress
    // The ETA is overwritten even with null, while progress never goes down.
    return stepped.copy(
        runProgress = nextProgress,
        runEtaSeconds = event.etaSeconds,
        runStage = stage,
    )
}

/**
 * Apply a run-step trace over an already-reduced state. An empty or missing [trace] keeps the
 * stored steps; a changed trace re-anchors the current step by its label. [reqStep] only moves
 * the step forward, and the result is clamped to the trace.
 */
fun withRunSteps(s: SessionDetailUiState, trace: List<String>?, reqStep: Int?): SessionDetailUiState {
    // An empty trace counts as no trace.
    val incoming = trace?.takeIf { it.isNotEmpty() }
    val previous = s.runSteps
    // With neither an incoming nor a stored trace, the state is returned unchanged.
    val steps = incoming ?: previous ?: return s
    val unchanged = incoming == null || incoming == previous
    // For example, stored [A, B, C] at step 1 (B) and incoming [A, X, B, C] re-anchor to index 2.
    // If B is missing from the new trace, the index is -1, which the clamp below turns into 0.
    val current =
        if (unchanged) {
            s.runStep
        } else {
            previous
                ?.getOrNull(s.runStep)
                ?.let { steps.indexOf(it) }
                ?: -1
        }
    // For example, a requested step 1 with a current step 2 stays 2, and a requested 9 in a 4-step
    // trace becomes 3.
    val newStep = maxOf(reqStep ?: current, current).coerceIn(0, steps.lastIndex)
    // Returning the same instance avoids a copy when nothing changed.
    if (unchanged && newStep == s.runStep) return s
    return s.copy(runSteps = steps.toImmutableList(), runStep = newStep)
}

/**
 * Build per-phase summary rows for the activity feed. The ANSWER phase's assistant reply is kept
 * as the group's answer instead of an entry; the timing comes from the phase's last
 * `PHASE_TIMING` event.
 */
fun buildPhaseSummaries(
    grouped: List<SessionEvent>,
    currentPhase: String?,
    streamingTexts: Map<String, Long>,
    strings: StringResolver,
): ImmutableList<StreamGroupState> {
    // No events give an empty list without building anything.
    if (grouped.isEmpty()) return persistentListOf()
    // Keyed by phase label, insertion-ordered.
    val summaries = LinkedHashMap<String, MutableList<String>>()
    // Each phase keeps only its last non-blank ANSWER reply and that reply's check.
    val answers = HashMap<String, String>()
    val answerChecks = HashMap<String, AnswerCheck>()
    // Events without a phase inherit the last phase seen; events before any phase are skipped.
    var lastPhase: String? = null
    for (ev in grouped) {
        if (!ev.workflowPhase.isNullOrBlank()) lastPhase = ev.workflowPhase
        val phase = lastPhase ?: continue
        // Stopped ticks and `GATE_PREMISE` events never appear in the feed.
        if (phase.equals(RunStateLabel.Stopped.wire, ignoreCase = true) ||
            ev.type == SessionEventType.GATE_PREMISE
        ) {
            continue
        }
        // The answer itself is not added as an entry.
        if (phase == "ANSWER" && ev.type == SessionEventType.IMPLEMENTER_ASSISTANT_MESSAGE) {
            val text = ev.text
            if (!text.isNullOrBlank()) {
                answers[phase] = text
                val check = ev.answerCheck
                if (check != null) {
                    answerChecks[phase] = check
                } else {
                    // The check is removed when the latest answer has none, so the check always
                    // belongs to the stored answer.
                    answerChecks.remove(phase)
                }
                // The group is created even when it has no entries, so a phase with only an answer
                // still gets a row.
                summaries.getOrPut(phase) { mutableListOf() }
            }
            continue
        }
        // Only activity narration of the assistant belongs in the log.
        if (ev.type == SessionEventType.IMPLEMENTER_ASSISTANT_MESSAGE &&
            ev.messageKind != AssistantMessageKind.ACTIVITY
        ) {
            // Non-activity replies from phases other than ANSWER never appear in the feed.
            continue
        }
        // These two messages mark a phase change that reports quiz answers, which is shown as a
        // localized entry.
        val quizAnswerAck =
            ev.type == SessionEventType.WORKFLOW_PHASE_CHANGED &&
                (ev.message == "quiz answered" || ev.message == "quiz auto-answered by client")
        // Because `&&` binds tighter than `||`, two kinds of phase change are skipped: new-run
        // ticks that are not quiz acknowledgements, and every ANSWER phase change.
        if (ev.type == SessionEventType.WORKFLOW_PHASE_CHANGED &&
            phase == RunStateLabel.NewRun.wire &&
            !quizAnswerAck ||
            ev.type == SessionEventType.WORKFLOW_PHASE_CHANGED &&
            phase == "ANSWER"
        ) {
            continue
        }
        // The entry is chosen in order: the quiz acknowledgement, then a command notice, then the
        // non-blank text or message. An event with none of these adds nothing.
        val line =
            when {
                quizAnswerAck -> strings(UiText.ACTIVITY_GOT_ANSWERS)
                isCommandFailureNotice(ev) -> commandFailureVoice(ev, strings)
                else -> ev.text?.takeIf { it.isNotBlank() } ?: ev.message?.takeIf { it.isNotBlank() }
            } ?: continue
        // The group is created only once an entry line exists, which keeps phases in the order
        // their first entry appeared.
        val entries = summaries.getOrPut(phase) { mutableListOf() }
        val trimmed = line.trim()
        // Routine lines such as "PLAN starting" are dropped.
        if (!routinePhaseLine.matches(trimmed)) {
            // Exact duplicates anywhere in the group are skipped.
            val last = entries.lastOrNull()
            if (!entries.contains(trimmed)) {
                // A line that only differs in its elapsed suffix replaces the previous one.
                if (last != null && stripElapsed(last) == stripElapsed(trimmed) && stripElapsed(trimmed) != null) {
                    // For example, "Reading notes — 12s" followed by "Reading notes — 15s" leaves
                    // only the second line.
                    entries[entries.lastIndex] = trimmed
                } else {
                    entries.add(trimmed)
                }
            }
        }
    }
    // A phase counts as current when its label equals `currentPhase`.
    return summaries.entries.map { (label, entries) ->
        val isCurrent = label == currentPhase
        // Finished phases drop their progress beats.
        val visible = if (isCurrent) entries else entries.filter { WorkingStatusParser.parseStatus(it) == null }
        val title = phaseLabel(label, strings)
        // The last timing event counts, matched by `phaseId`, or by `workflowPhase` when it has no
        // `phaseId`.
        val timing =
            grouped.lastOrNull {
                it.type == SessionEventType.PHASE_TIMING && (it.phaseId ?: it.workflowPhase) == label
            }
        // Phases without a timing event, or with a negative duration, show no elapsed time.
        val elapsed = timing?.durationMs?.let { formatElapsed(it, strings) }
        // `!isCurrent` is passed for finished phases, and the displayed entries pass through
        // `statusLabel`.
        StreamGroupState(
            title,
            elapsed,
            visible.map { statusLabel(it, strings) }.toImmutableList(),
            !isCurrent,
            answers[label],
            answerChecks[label],
        )
    }.toImmutableList()
}

/**
 * Turns a phase duration into the localized elapsed-time text shown beside a phase.
 */
private fun formatElapsed(
    durationMs: Long,
    strings: StringResolver,
): String? =
    if (durationMs < 0L) {
        // A negative duration gives no text.
        null
    } else {
        // Milliseconds are cut to whole seconds; for example, 59999 ms gives 59 s.
        val totalSeconds = durationMs / 1000
        // For example, 125000 ms gives 125 s, which is shown as 2 minutes and 5 seconds.
        if (totalSeconds >= 60L) {
            strings(UiText.ELAPSED_MINUTES_SECONDS, totalSeconds / 60, totalSeconds % 60)
        } else {
            strings(UiText.ELAPSED_SECONDS, totalSeconds)
        }
    }

/** Display label of a slash command, or the command itself with a leading slash. */
fun commandLabel(command: String?): String? =
    command?.let { raw ->
        val stripped = raw.removePrefix("/")
        // A known command wire shows its `slashDisplay`; any other, such as "foo" or "/foo", shows
        // as "/foo".
        ChatCommand.entries.firstOrNull { known ->
            known.wire ==
                stripped
        }?.slashDisplay ?: "/$stripped"
    }

/** Whether the event reports a failed, budget-limited or routed command. */
fun isCommandFailureNotice(event: SessionEvent): Boolean =
    event.type in failureEventTypes ||
        event.type in budgetEventTypes ||
        event.failureKind != null ||
        event.type == SessionEventType.PLAN_PROGRESS &&
        event.reason in commandNoticeReasons

/**
 * Lines without the suffix give null, so they are never merged with the previous line.
 */
private fun stripElapsed(line: String): String? =
    if (elapsedSuffix.containsMatchIn(line)) elapsedSuffix.replace(line, "") else null

/** Records a material-read notice carried in the event message; null when it doesn't decode. */
fun applyMaterialReadNotice(s: SessionDetailUiState, event: SessionEvent): SessionDetailUiState? {
    // A missing message is decoded as an empty string, which fails like any bad JSON and makes the
    // function return null.
    val notice =
        runCatching {
            EngineJson.json.decodeFromString(MaterialReadNotice.serializer(), event.message ?: "")
        }.getOrNull() ?: return null
    // Leading slashes are trimmed so the key matches the paths stored by `markMaterialsPending`.
    val path = notice.relPath.trimStart('/')
    // The verdict is recorded, and the path is taken out of the reading set.
    return s.copy(
        materialReads =
        s.materialReads.copy(
            s.materialReads.verdicts + (path to notice.state),
            s.materialReads.reading - path,
        ),
    )
}

/** Marks tracked material paths that have no read state yet as pending. */
fun markMaterialsPending(s: SessionDetailUiState, paths: Collection<String>): SessionDetailUiState {
    // Only workspace paths without a verdict become pending, and leading slashes are trimmed
    // first.
    val fresh =
        paths
            .map { it.trimStart('/') }
            .filter { isWorkspacePath(it) && !s.materialReads.verdicts.containsKey(it) }
    // With nothing new, the same state instance is returned.
    if (fresh.isEmpty()) return s
    return s.copy(materialReads = s.materialReads.copy(reading = s.materialReads.reading + fresh))
}

/** Localized failure text for the event's user message, if it has a non-blank one. */
fun commandFailureVoice(event: SessionEvent, strings: StringResolver): String? =
    event.userMessage
        ?.takeIf { it.isNotBlank() }
        ?.let { ScreensFailureMapper.resolveMessage(it, event.failureKind, strings) }
