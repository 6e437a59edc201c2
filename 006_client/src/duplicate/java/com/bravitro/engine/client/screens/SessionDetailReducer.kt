/*
 * Folds streaming session events into an immutable SessionDetails snapshot, one event at a time.
 * reduce runs four passes in a fixed order: applyEventToState makes the main change for each event
 * type, applyQueueAndStage updates queue position, run steps and stage progress, applyWebSources
 * tracks live web-source counts, and clearQuizOnEvent maintains the answerAwaitsQuestion flag. The
 * last two passes receive the phase from before the event, so they can detect a phase turn the
 * first pass has already written. The public helpers below update the same state for material
 * reads, read paths and run steps, or derive labels and answers from events. When isReplaying is
 * true, completion events only reset streaming and result-view fields and do not record a new
 * result.
 */
package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.command.CommandParser
import com.bravitro.engine.api.command.CommandType
import com.bravitro.engine.api.error.FailureKind
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.sse.AssistantMessageKind
import com.bravitro.engine.api.sse.ProgressMessage
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.api.sse.StatusParser
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workflow.GoalState
import com.bravitro.engine.api.workspace.MaterialReadNotice
import com.bravitro.engine.client.screens.state.isSamePhase
import com.bravitro.engine.client.screens.state.labelOrSelf
import com.bravitro.engine.client.screens.state.progressLabel
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.core.state.WorkflowPhase
import com.bravitro.engine.core.state.WorkflowPhaseKey
import kotlinx.collections.immutable.persistentMapOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toPersistentMap

/**
 * Tagged logger for debug traces of quiz survival across phase changes, failed-state clearing and
 * quiz-question arrivals.
 */
private val logger = Logger.withTag("SessionDetailReducer")

/** Cap on retained assistant messages; older turns drop from the front. */
const val MAX_HISTORY = 50

/**
 * Events that end a run; applyWebSources drops the live web-source counts when any of them
 * arrives.
 */
private val TERMINAL_EVENTS = setOf(
    SessionEventType.WORKFLOW_COMPLETE,
    SessionEventType.DONE,
    SessionEventType.WORKFLOW_FAILED,
    SessionEventType.WORKFLOW_DECLINED,
)

/**
 * Failure event types that isProblemEvent reports as problem rows; the failure branch of
 * applyEventToState matches the same five types.
 */
private val FAILURE_EVENTS = setOf(
    SessionEventType.GUARD_VIOLATION,
    SessionEventType.WORKFLOW_FAILED,
    SessionEventType.ERROR,
    SessionEventType.TASK_FAILED,
    SessionEventType.IMPLEMENTATION_ERROR,
)

/**
 * Budget event types that isProblemEvent also reports as problem rows.
 */
private val BUDGET_EVENTS = setOf(
    SessionEventType.BUDGET_WARNING,
    SessionEventType.BUDGET_EXHAUSTED,
)

/**
 * PLAN_PROGRESS reasons that isProblemEvent treats as problems; "routed" and "speed_chosen" also
 * set routedCommand and effortLevel in the progress branch.
 */
private val PLAN_REASONS = setOf("routed", "speed_chosen")

/** Failure kinds that make an implementation error recoverable. */
private val RECOVERABLE_FAILURES = setOf(
    FailureKind.TIMEOUT,
    FailureKind.DEGRADED_STEP,
    FailureKind.DEGRADED_QUALITY,
    FailureKind.DEGRADED_PROVIDER,
)

/**
 * Pure fold from SSE events to immutable [SessionDetails].
 */
fun reduce(
    state: SessionDetails,
    event: SessionEvent,
    isReplaying: Boolean,
    localizedStrings: StringResolver,
): SessionDetails {
    // The main pass runs first. The later passes read fields it has just set, such as stage and
    // run steps from the same event.
    var next = applyEventToState(state, event, isReplaying, localizedStrings)
    next = applyQueueAndStage(next, event)
    // These two passes get state.currentPhase from the input state, because after the first pass
    // currentPhase already holds the event's phase and a phase turn would look like no change.
    next = applyWebSources(next, event, state.currentPhase)
    next = clearQuizOnEvent(next, event, state.currentPhase)
    return next
}

/**
 * Sets answerAwaitsQuestion from settled ANSWER-phase assistant messages. Clears it when the phase
 * really turns, when a run ends, or when a quiz question arrives. Each branch returns the same
 * instance when nothing changes.
 */
private fun clearQuizOnEvent(
    state: SessionDetails,
    event: SessionEvent,
    previousPhase: String?,
): SessionDetails = when (event.type) {
    // Only non-activity assistant messages in the ANSWER phase touch the flag. A null
    // questionPending counts as false, because it is compared with true.
    SessionEventType.IMPLEMENTER_ASSISTANT_MESSAGE ->
        if (event.workflowPhase != "ANSWER") {
            state
        } else if (event.messageKind == AssistantMessageKind.ACTIVITY) {
            state
        } else {
            state.copy(answerAwaitsQuestion = event.questionPending == true)
        }

    SessionEventType.WORKFLOW_PHASE_CHANGED ->
        if (state.answerAwaitsQuestion && (previousPhase == null || previousPhase != event.workflowPhase)) {
            state.copy(answerAwaitsQuestion = false)
        } else {
            state
        }

    // Terminal events and QUIZ_QUESTION clear the flag; copy is skipped when it is already false.
    SessionEventType.WORKFLOW_COMPLETE,
    SessionEventType.DONE,
    SessionEventType.WORKFLOW_FAILED,
    SessionEventType.WORKFLOW_DECLINED,
    SessionEventType.QUIZ_QUESTION,
    ->
        if (state.answerAwaitsQuestion) {
            state.copy(answerAwaitsQuestion = false)
        } else {
            state
        }

    else -> state
}

/**
 * Keeps the newest WEB_SOURCES counts only while neither count shrinks. For example, with
 * searched=5 and read=3 held, an incoming searched=2 and read=4 is ignored because searched fell.
 * The held counts last until the phase turns or a terminal event arrives.
 */
private fun applyWebSources(
    state: SessionDetails,
    event: SessionEvent,
    previousPhase: String?,
): SessionDetails = if (event.type == SessionEventType.WEB_SOURCES) {
    // A WEB_SOURCES event without a payload leaves the state unchanged.
    val next = event.webSources ?: return state
    // With no counts held, any payload is accepted.
    val turnOver = state.webSources?.let { prev ->
        next.searched < prev.searched || next.read < prev.read
    } ?: false
    if (turnOver) {
        state
    } else {
        state.copy(webSources = next)
    }
} else if (state.webSources == null) {
    state
} else {
    // A turn is judged against the phase from before this event, which reduce passes in.
    val phaseTurned = event.type == SessionEventType.WORKFLOW_PHASE_CHANGED &&
        event.workflowPhase != previousPhase
    if (phaseTurned && event.runCut == "user_stop") {
        // A user stop keeps the sources aside for the stopped run.
        state.copy(webSources = null, stoppedWebSources = state.webSources)
    } else if (phaseTurned || event.type in TERMINAL_EVENTS) {
        // Any other phase turn, or any terminal event, drops the counts without setting them
        // aside.
        state.copy(webSources = null)
    } else {
        state
    }
}

/**
 * Applies the main per-type change. Tool-use events, and event types with no branch here, return
 * the state unchanged.
 */
private fun applyEventToState(
    state: SessionDetails,
    event: SessionEvent,
    isReplaying: Boolean,
    localizedStrings: StringResolver,
): SessionDetails {
    return when (event.type) {
        // A settled assistant message joins the history (capped at MAX_HISTORY) and clears
        // the streaming text. A repeat of the last message only refreshes its grade;
        // activity messages leave the history alone.
        SessionEventType.IMPLEMENTER_ASSISTANT_MESSAGE -> {
            // Falls back to the text built up by TEXT_DELTA when the event carries none, so the
            // streamed text is what gets recorded.
            val text = (event.text ?: state.streamingText).trim()
            val lastText = state.messageHistory.lastOrNull() as? SessionMessage.AssistantText
            // This local flag is separate from the isReplaying parameter. It is true only when the
            // last history entry is AssistantText with the same trimmed text. Any other entry type
            // there means a repeat is never detected.
            val replaying = lastText?.text == text
            val isChrome = event.messageKind == AssistantMessageKind.ACTIVITY
            val history = when {
                // Non-blank, new, non-activity text is appended. With 50 entries held, appending
                // makes 51 and takeLast keeps the newest 50.
                text.isNotEmpty() && !replaying && !isChrome ->
                    (
                        state.messageHistory +
                            SessionMessage.AssistantText(
                                text,
                                event.answerCheck,
                            )
                    ).takeLast(MAX_HISTORY).toImmutableList()

                // A repeat that carries a grade replaces the last entry with one holding the new
                // grade. A repeat without a grade leaves the history as is.
                replaying && !isChrome && event.answerCheck != null ->
                    (
                        state.messageHistory.dropLast(1) +
                            SessionMessage.AssistantText(
                                text,
                                event.answerCheck,
                            )
                    ).toImmutableList()

                else -> state.messageHistory
            }
            // Streaming text is cleared even for activity messages, but the streamed answer
            // survives them. The grade keeps its old value when the event has none.
            state.copy(
                streamingText = "",
                streamingAnswer = if (isChrome) state.streamingAnswer else "",
                messageHistory = history,
                answerCheck = event.answerCheck ?: state.answerCheck,
            )
        }

        // A phase change resets per-phase view state. Most resets are skipped when the event
        // repeats the current phase, and run start or stop also resets run-scoped fields.
        SessionEventType.WORKFLOW_PHASE_CHANGED -> {
            // A missing phase becomes "Unknown". runCatching turns any throw from fromName into a
            // null phase, which then only affects reachedDeliver.
            val phaseName = event.workflowPhase ?: "Unknown"
            val phase = runCatching { WorkflowPhase.fromName(phaseName.uppercase()) }.getOrNull()
            val quiz = state.quiz
            // The quiz is kept only when the new phase equals the phase it was built for;
            // otherwise it is set to null below.
            val quizSurvives = quiz != null && quiz.phaseId == event.workflowPhase
            if (quiz != null) {
                logger.d {
                    "phase_changed\u2192${event.workflowPhase}: quiz(phase=${quiz.phaseId}) " +
                        (if (quizSurvives) "SURVIVES" else "CLEARED")
                }
            }
            val resumesTerminalPhase = isSamePhase(phaseName, state.terminalPhase)
            val isRunStart = phaseName == WorkflowPhaseKey.RunStart.key
            val isStopped = phaseName.equals(WorkflowPhaseKey.Stopped.key, ignoreCase = true)
            // Starting or stopping a run, or re-entering the phase a failure or decline
            // happened in, clears the terminal state.
            val clearTerminal = isRunStart || isStopped ||
                ((state.isFailed || state.isDeclined) && resumesTerminalPhase)
            if (state.isFailed) {
                logger.d {
                    "phase_changed\u2192$phaseName: " + (if (clearTerminal) "clearing" else "KEEPING") +
                        " terminal state (failed at ${state.terminalPhase})"
                }
            }
            // Needs a non-null current phase. A repeated phase keeps phaseCount, streaming text,
            // task progress, status line and activity.
            val samePhase = state.currentPhase != null && state.currentPhase == event.workflowPhase
            // A stop only counts as a user stop when runCut is "user_stop"; any other stop clears
            // an existing stop marker.
            val userStopped = isStopped && event.runCut == "user_stop"
            // The stop marker goes on a non-user stop, or when the stopped phase is entered again.
            val clearStop = if (state.stoppedPhase == null) {
                false
            } else if (isStopped && !userStopped) {
                true
            } else if (!state.reentryClearsStop || isStopped || !isSamePhase(phaseName, state.stoppedPhase)) {
                false
            } else {
                state.eventLog.any {
                    it.type == SessionEventType.WORKFLOW_PHASE_CHANGED &&
                        it.workflowPhase.equals(phaseName, ignoreCase = true)
                }
            }
            // Only a non-user stop that clears an existing stop marker also drops the streamed
            // answer.
            val clearsStreamingAnswer = clearStop && isStopped
            // The label is used only on run start. Otherwise runLabel keeps its value.
            val label = runLabelOf(event, localizedStrings) ?: CommandParser.commandLabel(event)
            // A start time is recorded only for a new phase whose event has a timestamp, keyed by
            // the phase name or "" when it is null. For example, a map of {PLAN=100} plus an
            // ANSWER event at 200 gives {PLAN=100, ANSWER=200}.
            val startedAt = event.ts?.takeIf { !samePhase }?.let { ts ->
                state.phaseStartedAt + ((event.workflowPhase ?: "") to ts)
            } ?: state.phaseStartedAt
            // On run start, runCommand and userFiles are taken from the event when present, and
            // effort, terminal phase, live document and completion are reset. reachedDeliver is
            // sticky once Deliver is seen.
            state.copy(
                runCommand = event.runCommand?.takeIf { isRunStart } ?: state.runCommand,
                effortLevel = if (isRunStart) null else state.effortLevel,
                manualEffort = state.manualEffort?.onPhase(event.ts, isRunStart),
                userFiles = event.userFiles?.takeIf { isRunStart } ?: state.userFiles,
                currentPhase = event.workflowPhase,
                phaseCount = if (samePhase) state.phaseCount else state.phaseCount + 1,
                streamingText = if (samePhase) state.streamingText else "",
                streamingAnswer = if (!clearsStreamingAnswer && (samePhase || userStopped)) {
                    // The streamed answer survives a same-phase repeat or a user stop, unless this
                    // event clears a non-user stop marker.
                    state.streamingAnswer
                } else {
                    ""
                },
                liveDocument = if (!isRunStart && (!isStopped || userStopped)) state.liveDocument else null,
                quiz = if (quizSurvives) state.quiz else null,
                answerQuestion = null,
                taskProgress = if (samePhase) state.taskProgress else null,
                isComplete = if (!isRunStart && !isStopped) state.isComplete else false,
                isFailed = if (clearTerminal) false else state.isFailed,
                isDeclined = if (clearTerminal) false else state.isDeclined,
                statusLine = if (samePhase) state.statusLine else null,
                finalResult = if (clearTerminal) null else state.finalResult,
                errorDetail = if (clearTerminal) null else state.errorDetail,
                resumeAllowed = if (clearTerminal) true else state.resumeAllowed,
                stoppedPhase = when {
                    isRunStart -> null
                    // A user stop records the event's phaseId as stoppedPhase and keeps the
                    // earlier value when phaseId is absent.
                    userStopped -> event.phaseId ?: state.stoppedPhase
                    clearStop -> null
                    else -> state.stoppedPhase
                },
                stoppedMessage = when {
                    userStopped -> event.userMessage ?: state.stoppedMessage
                    clearStop -> null
                    else -> state.stoppedMessage
                },
                runCut = when {
                    isRunStart -> null
                    // Every stop stores the event's runCut, even null, so a later non-user stop
                    // overwrites "user_stop".
                    isStopped -> event.runCut
                    clearStop -> null
                    else -> state.runCut
                },
                goalProgress = if (isRunStart) {
                    // On run start, goal progress carries over only when it is CONTINUING; any
                    // other state is dropped.
                    state.goalProgress?.takeIf { it.state == GoalState.CONTINUING }
                } else {
                    state.goalProgress
                },
                stoppedWebSources = if (!isRunStart && !clearStop) state.stoppedWebSources else null,
                activityText = if (samePhase) state.activityText else null,
                activityIsBeat = samePhase && state.activityIsBeat,
                preparingNote = null,
                terminalPhase = if (!isRunStart && !isStopped) state.terminalPhase else null,
                reachedDeliver = state.reachedDeliver || phase == WorkflowPhase.Deliver,
                terminalClass = if (clearTerminal) null else state.terminalClass,
                phaseStartedAt = startedAt,
                failurePrompt = if (clearTerminal) false else state.failurePrompt,
                failurePromptDismissed = if (clearTerminal) false else state.failurePromptDismissed,
                runLabel = label?.takeIf { isRunStart } ?: state.runLabel,
            )
        }

        // While replaying, completion only resets the stream, the live document and the
        // result-view counters. The result text, grade and terminal phase keep their values.
        SessionEventType.WORKFLOW_COMPLETE, SessionEventType.DONE -> {
            if (isReplaying) {
                state.copy(
                    streamingText = "",
                    streamingAnswer = "",
                    liveDocument = null,
                    sawImplement = false,
                    resultSeen = false,
                    resultViews = 0,
                )
            } else {
                // The result snapshot prefers the event text over its message.
                val snapshotResult = event.text ?: event.message
                val stamp = event.deliverableWarning ?: state.deliverableWarning
                val grade = event.answerCheck ?: state.answerCheck
                // The terminal phase falls back to the held terminal phase, then to the current
                // phase.
                val terminal = event.workflowPhase ?: state.terminalPhase ?: state.currentPhase
                val completed = event.type == SessionEventType.WORKFLOW_COMPLETE
                val progress = event.goalProgress
                // A goal offer is built only on WORKFLOW_COMPLETE with goal progress. When the
                // offer equals the single question already held, the existing quiz object is kept
                // instead of being rebuilt.
                val goalQuiz = if (progress != null && completed) {
                    goalOfferQuestion(progress, localizedStrings)?.let { dto ->
                        val existing = state.answerQuestion
                        if (existing != null && existing.questions == listOf(dto)) {
                            existing
                        } else {
                            QuizBuilder.create("ANSWER", listOf(dto))
                        }
                    } ?: state.answerQuestion
                } else {
                    state.answerQuestion
                }
                // DONE also marks the run complete, but it keeps the stop marker, runCut and goal
                // progress. Evaluation score and verdict are always overwritten, even with null.
                state.copy(
                    streamingText = "",
                    streamingAnswer = "",
                    quiz = null,
                    answerQuestion = goalQuiz,
                    isComplete = true,
                    isDeclined = false,
                    deliverableWarning = stamp,
                    answerCheck = grade,
                    finalResult = snapshotResult,
                    stoppedPhase = if (completed) null else state.stoppedPhase,
                    stoppedMessage = if (completed) null else state.stoppedMessage,
                    runCut = if (completed) event.runCut else state.runCut,
                    goalProgress = if (completed) progress else state.goalProgress,
                    evaluateScore = event.evaluateScore,
                    evaluateVerdict = event.evaluateVerdict,
                    terminalPhase = terminal,
                    sawImplement = false,
                    resultSeen = false,
                    resultViews = 0,
                )
            }
        }

        // The five failure types share one path. A redraft notice becomes a revising status, a
        // recoverable failure becomes a retry status, and anything else sets the failed state.
        SessionEventType.WORKFLOW_FAILED,
        SessionEventType.GUARD_VIOLATION,
        SessionEventType.ERROR,
        SessionEventType.TASK_FAILED,
        SessionEventType.IMPLEMENTATION_ERROR,
        -> {
            val raw = event.error ?: event.message ?: event.text
            // Long detail is cut to 500 characters plus an ellipsis; for example, a 620-character
            // error becomes 501 characters.
            val detail = raw?.let { if (it.length > 500) it.take(500) + "\u2026" else it }
            // "Redraft needed: iteration 2" yields revisingPass 3, so the next pass number is
            // shown. A suffix that is not a number gives null and falls through to the other
            // cases.
            val revisingPass = detail
                ?.takeIf { it.startsWith("Redraft needed: iteration ") }
                ?.removePrefix("Redraft needed: iteration ")
                ?.trim()
                ?.toIntOrNull()
                ?.plus(1)
            // The user-facing message prefers userMessage over the truncated detail.
            val message = event.userMessage ?: detail
            val isHardFailure = event.type == SessionEventType.IMPLEMENTATION_ERROR ||
                event.type == SessionEventType.GUARD_VIOLATION ||
                event.type == SessionEventType.TASK_FAILED
            // WORKFLOW_FAILED is never recoverable; other types are recoverable when flagged or
            // when their failure kind is one of RECOVERABLE_FAILURES.
            val recoverable = isRecoverableFailure(event)
            // A soft failure on top of an existing failure keeps its earlier non-blank note.
            val replacesNote = event.userMessage != null &&
                (isHardFailure || !state.isFailed || state.failureNote.isNullOrBlank())
            // True when an earlier failure's non-blank note stays because this event does not
            // replace it.
            val keepsNote = !replacesNote && state.isFailed && !state.failureNote.isNullOrBlank()
            // A redraft takes precedence over recoverability. Both clear failed flags, results and
            // notes instead of recording a failure.
            if (revisingPass != null) {
                state.copy(
                    isFailed = false,
                    activityText = localizedStrings.format(UiString.ACTIVITY_REVISING_PASS, revisingPass),
                    statusLine = localizedStrings.format(UiString.ACTIVITY_REVISING_PASS, revisingPass),
                    finalResult = null,
                    errorDetail = null,
                    failureNote = null,
                )
            } else if (recoverable) {
                // The retry line prefers the described user message and falls back to the generic
                // retrying string.
                state.copy(
                    isFailed = false,
                    activityText = userMessageLabel(event, localizedStrings)
                        ?: localizedStrings.resolve(UiString.ACTIVITY_RETRYING),
                    statusLine = userMessageLabel(event, localizedStrings)
                        ?: localizedStrings.resolve(UiString.ACTIVITY_RETRYING),
                    finalResult = null,
                    errorDetail = null,
                    failureNote = null,
                )
            } else {
                // The event's resumeAllowed wins. Without it, a first failure allows resume and a
                // repeat failure keeps the earlier value.
                val resumeAllowed = event.resumeAllowed ?: if (state.isFailed) state.resumeAllowed else true
                val failureNote = if (replacesNote) {
                    event.userMessage
                } else {
                    state.failureNote.takeIf { state.isFailed }
                }
                // A replacing note takes the event's kind even when it is null. A kept note keeps
                // its kind. Otherwise the event kind is used, or the earlier kind while still
                // failed.
                val failureKind = when {
                    replacesNote -> event.failureKind
                    keepsNote -> state.failureKind
                    else -> event.failureKind ?: state.failureKind.takeIf { state.isFailed }
                }
                // A soft failure after an existing failure keeps the earlier non-blank result and
                // error detail; a hard failure always overwrites them.
                val keepsEarlier = !isHardFailure && state.isFailed
                val finalResult = when {
                    message == null -> state.finalResult
                    keepsEarlier && !state.finalResult.isNullOrBlank() -> state.finalResult
                    else -> message
                }
                val errorDetail = when {
                    detail == null -> state.errorDetail
                    keepsEarlier && !state.errorDetail.isNullOrBlank() -> state.errorDetail
                    else -> detail
                }
                // The prompt is raised only on the first failure of a sequence, and only if it was
                // neither shown nor dismissed. While already failed, it keeps its value.
                val failurePrompt = if (!state.isFailed) {
                    !state.failurePromptShown && !state.failurePromptDismissed
                } else {
                    state.failurePrompt
                }
                // The activity line prefers the described user message, then the refusal text
                // built from the detail, then the previous activity.
                val activity = userMessageLabel(event, localizedStrings)
                    ?: detail?.let { localizedStrings.format(UiString.ACTIVITY_COMMAND_REFUSED, it) }
                    ?: state.activityText
                // A failure clears the streamed answer and the live document but leaves
                // streamingText alone.
                state.copy(
                    streamingAnswer = "",
                    liveDocument = null,
                    isFailed = true,
                    isDeclined = false,
                    finalResult = finalResult,
                    errorDetail = errorDetail,
                    resumeAllowed = resumeAllowed,
                    failureNote = failureNote,
                    failureKind = failureKind,
                    activityText = activity,
                    sawImplement = false,
                    resultSeen = false,
                    resultViews = 0,
                    failurePrompt = failurePrompt,
                )
            }
        }

        // A decline ends the run as neither complete nor failed. It stores the redirect target and
        // localizes the result and activity text through labelOrSelf, keeping the old values when
        // the event has no text.
        SessionEventType.WORKFLOW_DECLINED -> {
            state.copy(
                streamingText = "",
                streamingAnswer = "",
                liveDocument = null,
                quiz = null,
                isComplete = false,
                isFailed = false,
                isDeclined = true,
                redirectOffer = event.redirectTarget,
                finalResult = (event.userMessage ?: event.message ?: event.text)
                    ?.let { labelOrSelf(it, localizedStrings) }
                    ?: state.finalResult,
                errorDetail = null,
                activityText = (event.userMessage ?: event.message)
                    ?.let { labelOrSelf(it, localizedStrings) }
                    ?: state.activityText,
                terminalPhase = event.workflowPhase ?: state.currentPhase,
                sawImplement = false,
                resultSeen = false,
                resultViews = 0,
            )
        }

        // A question without a phaseId sets quiz to null, dropping any existing overlay. A new
        // quiz also clears a failure's result and detail, and resume is allowed again.
        SessionEventType.QUIZ_QUESTION -> {
            logger.d {
                "QUIZ_QUESTION phaseId=${event.phaseId} questions=${event.questions.size} \u2192 " +
                    (if (event.phaseId != null) "overlay SET" else "DROPPED (null phaseId)")
            }
            state.copy(
                quiz = event.phaseId?.let { phase ->
                    QuizBuilder.create(phase, event.questions, event.questionsLanguage)
                },
                isComplete = false,
                isFailed = false,
                isDeclined = false,
                finalResult = if (state.isFailed) null else state.finalResult,
                errorDetail = if (state.isFailed) null else state.errorDetail,
                resumeAllowed = true,
            )
        }

        // Only a non-empty question list for phaseId "ANSWER" is used; otherwise the state is
        // unchanged. An equal list keeps the existing quiz object.
        SessionEventType.QUESTION -> {
            val options = event.questions.takeIf { qs -> qs.isNotEmpty() && event.phaseId == "ANSWER" }
            if (options != null) {
                val existing = state.answerQuestion
                val next = if (existing != null && existing.questions == options) {
                    existing
                } else {
                    QuizBuilder.create("ANSWER", options, event.questionsLanguage)
                }
                state.copy(answerQuestion = next)
            } else {
                state
            }
        }

        // Consent removes the answer question when it is the single "goal_offer" question, and
        // marks goal progress CONTINUING. It prefers the event's progress; with neither present,
        // it stays null.
        SessionEventType.GOAL_CONSENT -> {
            state.copy(
                answerQuestion = state.answerQuestion?.takeIf { it.questions.singleOrNull()?.id != "goal_offer" },
                goalProgress = (event.goalProgress ?: state.goalProgress)?.copy(
                    state = GoalState.CONTINUING,
                ),
            )
        }

        // Answer chunks are appended in arrival order; a null chunk appends nothing.
        SessionEventType.ANSWER_PROGRESS -> {
            state.copy(streamingAnswer = state.streamingAnswer + (event.partial ?: ""))
        }

        // A blank partial is ignored. A non-blank one replaces the live document with task counts,
        // carrying the delivered flag over only when the new document's hasCursor is false.
        SessionEventType.DOCUMENT_PROGRESS -> {
            val partial = event.partial
            if (partial.isNullOrBlank()) {
                state
            } else {
                val shown = LiveDocument(
                    partial,
                    event.workflowPhase,
                    event.tasksCompleted,
                    event.tasksTotal,
                )
                val wasDelivered = state.liveDocument?.delivered == true && !shown.hasCursor()
                state.copy(liveDocument = shown.copy(delivered = wasDelivered))
            }
        }

        // A delta is added to typingQueue only while a live document exists that is not delivered.
        // A null partial adds an empty string.
        SessionEventType.DOCUMENT_DELTA -> {
            val live = state.liveDocument
            if (live == null || live.delivered) {
                state
            } else {
                val delta = event.partial ?: ""
                state.copy(
                    liveDocument = live.copy(
                        typingQueue = live.typingQueue + delta,
                    ),
                )
            }
        }

        // A delivered document replaces the live one without task counts; a blank partial is
        // ignored.
        SessionEventType.DOCUMENT_DELIVERED -> {
            val partial = event.partial
            if (partial.isNullOrBlank()) {
                state
            } else {
                state.copy(
                    liveDocument = LiveDocument(
                        partial,
                        event.workflowPhase,
                        delivered = true,
                    ),
                )
            }
        }

        // Text chunks build the streaming text that the next assistant message settles.
        SessionEventType.TEXT_DELTA -> {
            state.copy(streamingText = state.streamingText + (event.text ?: ""))
        }

        // Tool events are listed explicitly so they return the state unchanged.
        SessionEventType.TOOL_USE,
        SessionEventType.IMPLEMENTER_TOOL_USE,
        SessionEventType.TOOL_CALL_STARTING,
        -> state

        // Progress events update routing, effort, context files, task counts, the activity line
        // and step notes from one event.
        SessionEventType.PLAN_PROGRESS,
        SessionEventType.IMPLEMENTATION_PROGRESS,
        -> {
            val tasksCompleted = event.tasksCompleted
            val tasksTotal = event.tasksTotal
            // The label comes from task counts first, for example 2 of 5. Silent progress gets no
            // label, and problem rows use the described user message. Other rows use the progress
            // label, or the raw text only when the language is English.
            val label = if (tasksCompleted != null && tasksTotal != null) {
                localizedStrings.format(UiString.ACTIVITY_TASKS_PROGRESS, tasksCompleted, tasksTotal)
            } else if (isSilentProgress(event)) {
                null
            } else if (isProblemEvent(event)) {
                userMessageLabel(event, localizedStrings)
            } else {
                (event.message ?: event.text)?.let { text ->
                    progressLabel(text, localizedStrings)
                        ?: text.takeIf { localizedStrings.language() == Language.ENGLISH }
                }
            }
            // A row is a beat when flagged, or when it has no task count and StatusParser
            // recognizes its text.
            val isBeat = event.beat == true ||
                (tasksCompleted == null && (event.message ?: event.text)?.let { StatusParser.parse(it) } != null)
            // A beat never replaces a non-beat activity line.
            val keepsActivity = isBeat && state.activityText != null && !state.activityIsBeat
            // Before the session settles, this message goes to the preparing note instead.
            val pinsNote = !isSettled(state) && (event.message ?: event.text) == ProgressMessage.PREPARING.wire
            // The activity line changes only when it is neither a beat over a non-beat line nor a
            // pinned preparing note. A null label still leaves the old line.
            val updatesActivity = !keepsActivity && !pinsNote
            state.copy(
                routedCommand = if (event.reason == "routed") event.phaseId else state.routedCommand,
                effortLevel = if (event.reason == "speed_chosen") {
                    // Only speed_chosen rows set the effort level, parsed from phaseId by
                    // EffortLevel.fromId.
                    EffortLevel.fromId(event.phaseId)
                } else {
                    state.effortLevel
                },
                routedCommandLabel = if (event.reason == "routed") {
                    resolveCommandLabel(event.phaseId)
                } else {
                    state.routedCommandLabel
                },
                routedReason = if (event.reason == "routed") {
                    // The reason is the text after the first " — ". For example, "x — needs code"
                    // gives "needs code"; a message without the separator gives "" and then null.
                    event.message?.substringAfter(" \u2014 ", "")?.takeIf { it.isNotBlank() }
                } else {
                    state.routedReason
                },
                continuedReason = if (event.reason == "continued") {
                    event.message?.substringAfter(" \u2014 ", "")?.takeIf { it.isNotBlank() }
                } else {
                    state.continuedReason
                },
                contextFiles = if (event.reason == "context_files") {
                    // Each non-blank line becomes its file name, and the names are joined with ",
                    // ". For example, "a/b.kt\nc.md" gives "b.kt, c.md"; text with no usable line
                    // gives null.
                    event.text?.let { text ->
                        text.lines()
                            .filter { it.isNotBlank() }
                            .joinToString { fileNameOf(it) }
                            .takeIf { it.isNotBlank() }
                    }
                } else {
                    state.contextFiles
                },
                taskProgress = tasksCompleted?.let { TaskProgress(it, tasksTotal ?: 0) } ?: state.taskProgress,
                activityText = if (updatesActivity) label ?: state.activityText else state.activityText,
                activityIsBeat = if (updatesActivity && label != null) isBeat else state.activityIsBeat,
                preparingNote = if (pinsNote) label else state.preparingNote,
                // A non-beat line is also remembered against the current run step.
                stepNotes = label?.takeIf { !isBeat && !pinsNote }?.let { note ->
                    state.runSteps?.getOrNull(state.runStep)?.let { step ->
                        state.stepNotes.toPersistentMap().put(step, note)
                    }
                } ?: state.stepNotes,
            )
        }

        // The bundle-ready flag is reset to false by completion, failure and decline.
        SessionEventType.BUNDLE_READY -> state.copy(sawImplement = true)

        // The same localized text goes to both the activity and status lines, falling back to the
        // default skills string.
        SessionEventType.AWAITING_SKILLS -> {
            state.copy(
                activityText = (event.message ?: event.text)?.let { labelOrSelf(it, localizedStrings) }
                    ?: localizedStrings.resolve(UiString.ACTIVITY_FABRICATING_SKILLS),
                statusLine = (event.message ?: event.text)?.let { labelOrSelf(it, localizedStrings) }
                    ?: localizedStrings.resolve(UiString.ACTIVITY_FABRICATING_SKILLS),
            )
        }

        // Same pattern as above, falling back to the permission string.
        SessionEventType.PERMISSION_REQUIRED -> {
            state.copy(
                activityText = (event.message ?: event.text)?.let { labelOrSelf(it, localizedStrings) }
                    ?: localizedStrings.resolve(UiString.ACTIVITY_PERMISSION_REQUIRED),
                statusLine = (event.message ?: event.text)?.let { labelOrSelf(it, localizedStrings) }
                    ?: localizedStrings.resolve(UiString.ACTIVITY_PERMISSION_REQUIRED),
            )
        }

        // Same pattern, falling back to the waiting-for-input string.
        SessionEventType.AWAITING_INPUT -> {
            state.copy(
                activityText = (event.message ?: event.text)?.let { labelOrSelf(it, localizedStrings) }
                    ?: localizedStrings.resolve(UiString.ACTIVITY_WAITING_FOR_INPUT),
                statusLine = (event.message ?: event.text)?.let { labelOrSelf(it, localizedStrings) }
                    ?: localizedStrings.resolve(UiString.ACTIVITY_WAITING_FOR_INPUT),
            )
        }

        else -> state
    }
}

/**
 * Applies queue changes, run-boundary resets, run steps and stage progress. Queue events return
 * early and skip the run-step and stage updates.
 */
private fun applyQueueAndStage(state: SessionDetails, event: SessionEvent): SessionDetails {
    when (event.type) {
        SessionEventType.WORKFLOW_QUEUED -> {
            // A queued event without a position keeps the previous one, or 1 when none is held.
            return state.copy(
                queuePosition = event.queuePosition ?: state.queuePosition ?: 1,
                queuedBehind = event.queuedBehind ?: state.queuedBehind,
            )
        }

        SessionEventType.WORKFLOW_QUEUE_CANCELLED -> {
            return state.copy(queuePosition = null, queuedBehind = null, queueMessage = null)
        }

        else -> Unit
    }
    val phaseChanged = event.type == SessionEventType.WORKFLOW_PHASE_CHANGED
    // Entering the run-start or stopped phase resets the queue and run-step tracking.
    val runBoundary = phaseChanged &&
        (
            event.workflowPhase == WorkflowPhaseKey.RunStart.key ||
                event.workflowPhase.equals(WorkflowPhaseKey.Stopped.key, ignoreCase = true)
            )
    // Run start and stop clear the queue, progress, stage, run steps and step notes, so the next
    // run starts from step 0.
    val reset = if (runBoundary) {
        state.copy(
            queuePosition = null,
            queueMessage = null,
            workflowProgress = null,
            etaSeconds = null,
            stage = null,
            runSteps = null,
            runStep = 0,
            stepNotes = persistentMapOf(),
        )
    } else if (phaseChanged && state.queuePosition != null && !isSettled(state)) {
        // Any other phase change drops a held queue position while isSettled is false.
        state.copy(queuePosition = null)
    } else {
        state
    }
    // The event's run-step list is always applied, but its position only when the event also
    // carries a stage.
    val stepped = updateRunStep(reset, event.runSteps, if (event.stage != null) event.runStep else null)
    // Without a stage, progress, ETA and stage keep their values.
    val stage = event.stage ?: return stepped
    // Progress never moves backwards.
    val progress = event.workflowProgress?.let {
        // For example, a held 0.6 with an incoming 0.4 stays 0.6, and an incoming 1.3 is clamped
        // to 1.0. After a reset, the base is 0.
        maxOf(stepped.workflowProgress ?: 0f, it.coerceIn(0f, 1f))
    } ?: stepped.workflowProgress
    // The ETA is taken from the event even when it is null.
    return stepped.copy(
        workflowProgress = progress,
        etaSeconds = event.etaSeconds,
        stage = stage,
    )
}

/**
 * Applies a run-step list and position. A new list keeps the current step by name; the
 * position never moves back and stays within the list.
 */
fun updateRunStep(
    state: SessionDetails,
    steps: List<String>?,
    step: Int?,
): SessionDetails {
    // An empty incoming list counts as no list.
    val incoming = steps?.takeIf { it.isNotEmpty() }
    val current = state.runSteps
    // With no list held or incoming, the state is returned unchanged.
    val resolvedSteps: List<String> = incoming ?: current ?: return state
    val unchanged = incoming == null || incoming == current
    // When the list changes, the anchor is the current step's name found in the new list, or -1
    // when it is missing. For example, step 1 "Build" of [Plan, Build, Ship] becomes 0 in [Build,
    // Ship].
    val anchor = if (unchanged) {
        state.runStep
    } else if (current != null) {
        current.getOrNull(state.runStep)?.let { resolvedSteps.indexOf(it) } ?: -1
    } else {
        -1
    }
    // maxOf stops the step from moving below the anchor, and coerceIn keeps it in range. With
    // anchor 2, step 1 gives 2; with three steps, step 5 gives 2; an anchor of -1 with no step
    // gives 0.
    val resolvedStep = maxOf(step ?: anchor, anchor).coerceIn(0, resolvedSteps.lastIndex)
    // The same instance is returned when neither the list nor the position changes.
    return if (unchanged && resolvedStep == state.runStep) {
        state
    } else {
        state.copy(runSteps = resolvedSteps.toImmutableList(), runStep = resolvedStep)
    }
}

/**
 * The settled answer and its grade from a replayed window. [events] is oldest-first; only
 * non-activity assistant text produced in the ANSWER phase counts, with the phase tracked
 * from the latest event that names one. The last one wins.
 */
fun findLastAnswer(events: List<SessionEvent>): SettledAnswer? {
    var currentPhase: String? = null
    var result: SettledAnswer? = null
    // A single oldest-first pass, so the phase seen for each event is the latest one named at or
    // before it.
    for (event in events) {
        // Blank phase names do not change the tracked phase.
        event.workflowPhase
            ?.takeIf { it.isNotBlank() }
            ?.let { currentPhase = it }
        if (currentPhase != "ANSWER") continue
        if (event.type != SessionEventType.IMPLEMENTER_ASSISTANT_MESSAGE) continue
        if (event.messageKind == AssistantMessageKind.ACTIVITY) continue
        val text = event.text?.takeIf { it.isNotBlank() } ?: continue
        // Each later match overwrites the earlier one, so the last answer in the window is
        // returned.
        result = SettledAnswer(text, event.answerCheck)
    }
    return result
}

/** The display label of a slash command, or the command itself with a leading slash. */
fun resolveCommandLabel(command: String?): String? {
    if (command == null) {
        return null
    }
    // A leading slash is optional. For example, "foo" and "/foo" both give "/foo" when no command
    // has that id.
    val name = command.removePrefix("/")
    val match = CommandType.all().firstOrNull { it.id == name }
    return match?.label ?: "/$name"
}

/** A failure, budget, failure-kind, or routing/speed row. */
fun isProblemEvent(event: SessionEvent): Boolean = event.type in FAILURE_EVENTS ||
    event.type in BUDGET_EVENTS ||
    event.failureKind != null ||
    (event.type == SessionEventType.PLAN_PROGRESS && event.reason in PLAN_REASONS)

/**
 * Applies a `material_read` notice: records the file's role and drops it from the read
 * paths. Null when the message doesn't decode.
 */
fun applyMaterialRead(
    state: SessionDetails,
    event: SessionEvent,
): SessionDetails? {
    // Any throw while decoding, including one from a missing message, returns null so the caller
    // can tell nothing was applied.
    val notice = try {
        EngineJson.json().decodeFromString(MaterialReadNotice.serializer(), event.message ?: "")
    } catch (_: Throwable) {
        null
    } ?: return null
    // Leading slashes are stripped, as in addReadPaths, so both use the same keys. A repeated path
    // overwrites its earlier role.
    val path = notice.relPath.trimStart('/')
    val role = notice.state
    return state.copy(
        attachedRoles = state.attachedRoles.copy(
            roles = state.attachedRoles.roles + (path to role),
            readPaths = state.attachedRoles.readPaths - path,
        ),
    )
}

/** Adds attachable paths that have no role yet to the read paths. */
fun addReadPaths(state: SessionDetails, paths: Collection<String>): SessionDetails {
    // Paths are normalized by stripping leading slashes. Only attachable ones without a role are
    // added, and the same instance is returned when none qualify.
    val incoming = paths.map { it.trimStart('/') }
    val added = incoming.filter { AttachedFileItem.isAttachable(it) && !state.attachedRoles.roles.containsKey(it) }
    if (added.isEmpty()) return state
    return state.copy(
        attachedRoles = state.attachedRoles.copy(
            readPaths = state.attachedRoles.readPaths + added,
        ),
    )
}

/**
 * A null or blank user message gives null, and callers then fall back to other text. Otherwise the
 * message is described together with the event's failure kind.
 */
fun userMessageLabel(event: SessionEvent, localizer: StringResolver): String? {
    val detail = event.userMessage
    if (detail.isNullOrBlank()) return null
    return FailureMessages.describe(detail, event.failureKind, localizer)
}

/**
 * Whether a failure event is recoverable: never for WORKFLOW_FAILED, otherwise when flagged
 * so, or for an implementation error of one of [RECOVERABLE_FAILURES].
 */
fun isRecoverableFailure(event: SessionEvent): Boolean = event.type != SessionEventType.WORKFLOW_FAILED && (event.recoverable || (event.type == SessionEventType.IMPLEMENTATION_ERROR && event.failureKind in RECOVERABLE_FAILURES))

/**
 * Returns the text after the last '/', or the whole path when it has none.
 */
private fun fileNameOf(path: String): String = path.substringAfterLast('/')
