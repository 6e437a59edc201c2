/*
 * Feeds each backend session event into the chat component's UI state, panel state, notifications
 * and follow-up work. dispatchEvent is the entry point. After replay it buffers answer text in
 * textBuffer for streamPartialText to release in word-aligned chunks, and holds document deltas in
 * sessionEvent under loadJob. Every path ends in applyEvent. Because these shared fields hold
 * events back, a non-answer event first flushes buffered text, and a non-delta event first applies
 * the held delta, so arrival order is kept. applyEvent handles media, attachment, mirror and file
 * events on early-return paths, and reduces every other event before deciding on completion,
 * notifications, syncing and artifact fetching.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.command.CommandParser
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.error.FailureKind
import com.bravitro.engine.api.session.SessionTerminalClass
import com.bravitro.engine.api.sse.AssistantMessageKind
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.client.net.SubscriptionState
import com.bravitro.engine.client.net.allowanceFor
import com.bravitro.engine.client.platform.feedbackSinkIfEnabled
import com.bravitro.engine.client.screens.state.applySessionEvent
import com.bravitro.engine.client.strings.EffortLabels
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.core.state.RunStateLabel

import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Clock
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TimeSource

// Routes one backend event into UI state. Once the replay has drained,
// answer text is released paced by the gap since the previous event and
// document deltas are coalesced; before that, events are applied unpaced.
internal fun ChatViewModel.dispatchEvent(event: SessionEvent) {
    val drained = mutableState.value.replayDrained
    if (event.type == SessionEventType.ANSWER_PROGRESS && drained) {
        // Applying the held document delta first keeps it ahead of answer text that arrived after
        // it.
        clearPendingEvent()
        streamPartialText(event)
        return
    }
    // Buffered answer text goes out before this event, so no chunk lands after a later event; this
    // also cancels the pacing job.
    flushPartialText()
    // Document deltas arriving within 100ms of a delta that was applied are
    // held and merged, then applied as one event when the window closes.
    if (event.type == SessionEventType.DOCUMENT_DELTA && drained) {
        // While the window opened by an applied delta is running, this delta's partial is appended
        // to the held event, or the event itself is held if nothing is. Only partial is merged;
        // other fields stay those of the first held delta.
        loadJob?.takeIf { it.isActive }?.let {
            sessionEvent = sessionEvent?.copy(
                partial = (sessionEvent?.partial ?: "") + (event.partial ?: ""),
            ) ?: event
            return
        }
        // With no window open, this delta is applied at once below and a new 100ms window starts.
        loadJob = scope.launch {
            delay(100.milliseconds)
            val combined = sessionEvent ?: return@launch
            sessionEvent = null
            applyEvent(combined)
        }
    } else {
        // Any other event, and any delta during replay, first applies the held delta.
        clearPendingEvent()
    }
    applyEvent(event)
}

// Apply the held document delta now and cancel its scheduled flush.
internal fun ChatViewModel.clearPendingEvent() {
    sessionEvent?.let {
        sessionEvent = null
        // Cancelling loadJob closes the window, so the next delta is applied at once and opens a
        // new one.
        loadJob?.cancel()
        applyEvent(it)
    }
}

// Append incoming text to the buffer and restart the pacing coroutine.
// The buffered text is released in chunks spread over the elapsed time
// since the previous event, clamped to 100ms-1s, one chunk per 100ms.
internal fun ChatViewModel.streamPartialText(event: SessionEvent) {
    // With no earlier mark the gap counts as 1000ms. Example: a 350ms gap gives 3 chunks; a 40ms
    // gap is raised to 100ms and gives 1.
    val elapsedMs = (startMark?.elapsedNow()?.inWholeMilliseconds ?: 1000L).coerceIn(100L, 1000L)
    startMark = TimeSource.Monotonic.markNow()

    pendingEvent = event
    // isPaused is passed as renderTransient, so only the first chunk of each event enters the raw
    // event log.
    isPaused = true
    textBuffer.append(event.partial ?: "")
    // Text not yet released stays in textBuffer and is spread again together with the new text by
    // the new job.
    saveJob?.cancel()
    saveJob = scope.launch {
        val chunksTotal = (elapsedMs / 100).toInt().coerceAtLeast(1)
        var chunksLeft = chunksTotal
        while (textBuffer.isNotEmpty()) {
            // Ceiling division of what is left. Example: "hello world foo" (15 characters) with 3
            // chunks left gives 5; the character before index 5 is 'o', so take grows to 6 and the
            // chunk is "hello ".
            val ideal = (textBuffer.length + chunksLeft - 1) / chunksLeft
            // Advance to the next word boundary so a chunk ends on whitespace.
            var take = ideal.coerceIn(1, textBuffer.length)
            while (take < textBuffer.length && !textBuffer[take - 1].isWhitespace()) take++
            val chunk = textBuffer.substring(0, take)
            textBuffer.delete(0, take)
            applyEvent(event.copy(partial = chunk), isPaused)
            isPaused = false
            // Once chunksLeft is 1, the next chunk takes the whole remaining buffer.
            chunksLeft = (chunksLeft - 1).coerceAtLeast(1)
            if (textBuffer.isNotEmpty()) {
                delay(100.milliseconds)
            }
        }
    }
}

// Flush any buffered partial tokens immediately.
// Call before any non-streaming event to preserve ordering.
internal fun ChatViewModel.flushPartialText() {
    saveJob?.cancel()
    saveJob = null
    // pendingEvent is not cleared here; it only supplies the fields copied around the buffered
    // text.
    val event = pendingEvent ?: return
    if (textBuffer.isEmpty()) {
        return
    }
    val combined = textBuffer.toString()
    textBuffer.clear()
    applyEvent(event.copy(partial = combined), isPaused)
    isPaused = false
}

// Reduce one event into UI state with no pacing. renderTransient=false
// keeps the event out of the raw event log (follow-on chunks of one
// streamed answer).
internal fun ChatViewModel.applyEvent(
    event: SessionEvent,
    renderTransient: Boolean = true,
) {
    // Latency steps are marked only once the replay has drained; the wait
    // for the first answer text is stored once.
    if (mutableState.value.replayDrained) {
        latency.mark("first-backend-event")
        // Only answer text, document progress or deltas, or a non-activity implementer message
        // count as first answer text. The wait is written only while firstWordWaitMs is null, so
        // the first value is kept.
        val firstWordWait = when {
            event.type == SessionEventType.ANSWER_PROGRESS ||
                event.type == SessionEventType.DOCUMENT_PROGRESS ||
                event.type == SessionEventType.DOCUMENT_DELTA ||
                (
                    event.type == SessionEventType.IMPLEMENTER_ASSISTANT_MESSAGE &&
                        event.messageKind != AssistantMessageKind.ACTIVITY
                    ) -> latency.mark("first-answer-text")

            else -> null
        }
        if (firstWordWait != null) {
            val waitMs = firstWordWait.toLong()
            mutableState.update { s ->
                if (s.firstWordWaitMs == null) {
                    s.copy(firstWordWaitMs = waitMs)
                } else {
                    s
                }
            }
        }
        if (event.type in setOf(
                SessionEventType.WORKFLOW_COMPLETE,
                SessionEventType.WORKFLOW_FAILED,
                SessionEventType.WORKFLOW_DECLINED,
            )
        ) {
            latency.mark("completion")
        }
    }
    // Every event, replayed or live, updates lastEventAt.
    coordinator.lastUpdated = Clock.System.now().toEpochMilliseconds()
    logger.d {
        "event ${event.type} phase=${event.workflowPhase ?: event.phaseId ?: "-"} " +
            "quizVisible=${mutableState.value.quiz != null}"
    }

    // Media operation lifecycle: accumulate per operation id. The file
    // index only tracks operations once the replay has drained.
    if (event.type == SessionEventType.IMAGE_GENERATION ||
        event.type == SessionEventType.AUDIO_GENERATION ||
        event.type == SessionEventType.PICTURE_SERIES
    ) {
        // A null entry upserts nothing and accepts no redirect, but the event type is still added
        // to mediaJobKinds.
        val entry = fromSessionEvent(event)
        if (mutableState.value.replayDrained) {
            (event.imageGeneration ?: event.audioGeneration)?.let { mediaJob ->
                ProjectSession.of(this)?.resultKeeper?.onGenerationFinished(mediaJob.operationId, mediaJob.state, mediaJob.artifacts)
            }
        }
        mutableState.update { state ->
            val base = if (entry != null && entry.operationId.isNotBlank()) {
                state.withMediaEntry(entry, event.ts)
            } else {
                state
            }
            val suggestion = base.redirectOffer?.redirect?.target
            // A redirect offer is dropped once the media it suggested arrives.
            val accepted = base.replayDrained && entry != null && when (suggestion) {
                com.bravitro.engine.api.command.RedirectTarget.IMAGE ->
                    event.type == SessionEventType.IMAGE_GENERATION &&
                        !base.redirectOffer!!.keepsCard
                com.bravitro.engine.api.command.RedirectTarget.SONG ->
                    entry.audioKind == com.bravitro.engine.api.media.AudioKind.MUSIC
                com.bravitro.engine.api.command.RedirectTarget.SPEECH ->
                    entry.audioKind == com.bravitro.engine.api.media.AudioKind.SPEECH
                else -> false
            }
            base.copy(
                mediaJobKinds = base.mediaJobKinds + event.type,
                redirectOffer = if (accepted) null else base.redirectOffer,
            )
        }
        // Media belonging to a completed run reloads the opened documents.
        if (entry != null &&
            mutableState.value.completedRuns.any { run ->
                run.media.any { it.operationId == entry.operationId }
            }
        ) {
            recallOpenedDocuments()
        }
        // Media events stop here and never reach the panel reducer, notifications or the raw event
        // log.
        return
    }

    if (event.type == SessionEventType.MATERIAL_READ) {
        var understood = true
        // A null from applyMaterialRead leaves the state as it was; the flag drives the warning,
        // which logs at most 200 characters.
        mutableState.update { state ->
            applyMaterialReadNotice(state, event) ?: state.also { understood = false }
        }
        if (!understood) {
            logger.w { "material_read notice not understood; attachment status unchanged: ${event.message?.take(200)}" }
        }
        return
    }

    // Mirror edits and deletes go to the file workspace once the replay
    // has drained.
    if (event.type == SessionEventType.MIRROR_DELETE || event.type == SessionEventType.MIRROR_EDIT) {
        // Replayed mirror events are dropped.
        if (mutableState.value.replayDrained) ProjectSession.of(this)?.onMirrorEvent(event)
        return
    }

    if (event.type == SessionEventType.FILES_NEEDED) {
        event.filesNeeded?.let {
            ProjectSession.of(this)?.requestNeededFiles(it, mutableState.value.replayDrained)
        }
        return
    }

    mutablePanelState.update { state -> applySessionEvent(state, event) }

    // Entering the follow-up phase on a completed run with artifacts saves
    // the finished run and starts the queued follow-up.
    if (event.type == SessionEventType.WORKFLOW_PHASE_CHANGED &&
        event.workflowPhase == RunStateLabel.Stopped.wire &&
        mutableState.value.replayDrained &&
        mutableState.value.isComplete &&
        mutableState.value.artifacts != null
    ) {
        // The snapshot and run key are taken before the update below clears queuedFollowUp.
        val queuedSnapshot = mutableState.value
        val followUpText = CommandParser.commandText(event)
            ?: queuedSnapshot.queuedFollowUp
            ?: ""
        val completedKey = coordinator.client.value
        // UNDISPATCHED starts saveRunHistory on this thread before the state update below. Only a
        // true result moves lastKey. Cancellation is rethrown; other failures are just logged.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            try {
                if (saveRunHistory(
                        queuedSnapshot,
                        followUpText,
                        completedKey,
                        null,
                        continueSession = true,
                    )
                ) {
                    coordinator.setResumeEventId(completedKey)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                logger.w(e) { "queued follow-up: run history not saved" }
            }
        }
        // Clearing the notification keys lets the new run post its notifications again.
        coordinator.pendingKeys.clear()
        mutableState.update { state ->
            withSessionTitle(state, followUpText, queuedSnapshot).copy(
                queuedFollowUp = null,
            )
        }
    }

    val reachedFollowUpPhase = event.type == SessionEventType.WORKFLOW_PHASE_CHANGED &&
        event.workflowPhase == RunStateLabel.Stopped.wire
    if (reachedFollowUpPhase && mutableState.value.followUpDispatchPending) {
        // This runs for replayed and live phase changes alike whenever a dispatch is pending.
        dispatchQueuedFollowUp()
    }
    if (event.type == SessionEventType.WORKFLOW_FAILED && mutableState.value.replayDrained) {
        // A null at any step (no code, unknown code, no alert) shows nothing.
        event.errorCode
            ?.let { ErrorCode.findByCodeOrRpcCode(it, null) }
            ?.let { allowanceFor(it) }
            ?.let { client.promptSubscription(it, true) }
    }
    if (event.type == SessionEventType.BUDGET_EXHAUSTED && mutableState.value.replayDrained) {
        if (event.budget?.scope == "USER_BUDGET") {
            client.promptSubscription(SubscriptionState.ALLOWANCE_USED, true)
        }
    }

    // oldState is the state before this event is reduced; the completion checks below all read it.
    val oldState = mutableState.value
    val streaming = !oldState.isComplete && !oldState.isFailed && !oldState.isDeclined
    val completes = event.type == SessionEventType.WORKFLOW_COMPLETE ||
        event.type == SessionEventType.DONE
    // DONE on a failed or declined run, or with stopReason=error, ends the
    // turn as a failure rather than a completion.
    val erroredTurn = event.type == SessionEventType.DONE && (
        oldState.isFailed || oldState.isDeclined || event.stopReason == "error"
        )
    // Example: WORKFLOW_COMPLETE on a live running run sets settlesLive, which leads to idle
    // compaction, hold release, onRunCompleted, persisting and fetching missing artifacts. DONE
    // with stopReason "error" sets erroredTurn, so opens is false.
    val opens = streaming && completes && !erroredTurn
    val settlesLive = opens && oldState.replayDrained
    if (settlesLive) ProjectSession.of(this)?.let(::scheduleIdleCompaction)
    // The pending completion is cleared in the same update as the reducer, for replayed and live
    // events alike.
    val clearsPending = opens && oldState.pendingCompletion != null

    mutableState.update { state ->
        val reduced = reduce(state, event, erroredTurn, strings)
        if (clearsPending) reduced.copy(pendingCompletion = null) else reduced
    }
    // Only live failures can trigger a resume.
    if (oldState.replayDrained) resumeAfterTimeLimit(event)
    // lastSeenTime is set only when the state turns to awaiting a question, not on every event
    // while it waits.
    if (!oldState.answerAwaitsQuestion && mutableState.value.answerAwaitsQuestion) {
        lastSeenTime = Clock.System.now().toEpochMilliseconds()
    }
    if (reachedFollowUpPhase) {
        coordinator.baselineCarriedQuestions = mutableState.value.carriedQuestions
    }
    if (reachedFollowUpPhase && oldState.replayDrained) {
        mutablePanelState.update {
            it.withPhaseStart(event.ts, true, Clock.System.now().toEpochMilliseconds())
        }
    }
    // The typing indicator shows while the run works with no streamed text,
    // no quiz and no hold.
    mutablePanelState.update {
        it.withElapsedRunning(
            isRunning(mutableState.value) && !isStreamingText(mutableState.value) &&
                mutableState.value.quiz == null && mutableState.value.isConnected &&
                mutableState.value.replayDrained && !mutableState.value.isHeld,
        )
    }
    // Once the run had finished, or before the replay drained, only question and input
    // notifications may go out.
    notifyForEvent(event, !streaming || !oldState.replayDrained, erroredTurn)
    if (settlesLive || clearsPending) {
        releaseCompletionHold()
    }
    if (settlesLive) {
        onRunCompleted()
    }

    // Web source events and follow-on answer chunks stay out of the raw log; trimEvents gets the
    // list with this event appended and a limit of 200.
    if (renderTransient && event.type != SessionEventType.WEB_SOURCES) {
        mutableState.update { s ->
            s.copy(rawEvents = (s.rawEvents + event).dropOldestNonNoteEvents(200).toImmutableList())
        }
    }

    if (settlesLive) {
        persistCompletedRun()
    }

    // Only live events on a streaming run schedule a sync: completion or DONE with stopOnOpen, a
    // phase change without it.
    if (streaming && oldState.replayDrained) {
        when (event.type) {
            SessionEventType.WORKFLOW_COMPLETE,
            SessionEventType.DONE,
            -> scheduleSync(stopOnOpen = true)
            SessionEventType.WORKFLOW_PHASE_CHANGED -> scheduleSync()
            else -> {}
        }
    }

    // Missing artifacts are fetched after a live completion, or after a live errored turn on a
    // streaming run.
    if ((settlesLive || completes && streaming && erroredTurn && oldState.replayDrained) &&
        mutableState.value.artifacts == null
    ) {
        launchArtifactSync()
    }
}

// Posts a system notification for questions, input requests and terminal
// events, once per kind and phase. blockersOnly limits it to questions and
// input requests.
internal fun ChatViewModel.notifyForEvent(
    event: SessionEvent,
    blockersOnly: Boolean,
    failedTurn: Boolean,
) {
    if (coordinator.muted || !mutableState.value.replayDrained) return
    val key = when (event.type) {
        SessionEventType.QUIZ_QUESTION -> UiText.NOTIFY_QUESTION
        SessionEventType.PERMISSION_REQUIRED,
        SessionEventType.AWAITING_INPUT,
        SessionEventType.AWAITING_SKILLS,
        -> UiText.NOTIFY_INPUT_NEEDED
        SessionEventType.WORKFLOW_COMPLETE,
        SessionEventType.BUNDLE_READY,
        -> TerminalPresentations.presentationFor(SessionTerminalClass.SUCCEEDED).notification
        // DONE counts as failed when applyEvent judged the turn errored.
        SessionEventType.DONE -> TerminalPresentations.presentationFor(
            if (failedTurn) SessionTerminalClass.FAILED else SessionTerminalClass.SUCCEEDED,
        ).notification
        SessionEventType.WORKFLOW_FAILED,
        SessionEventType.WORKFLOW_DECLINED,
        -> TerminalPresentations.presentationFor(SessionTerminalClass.FAILED).notification
        // A budget message that parses gives its own text; otherwise the generic budget string is
        // used.
        SessionEventType.BUDGET_EXHAUSTED ->
            event.userMessage
                ?.let { ErrorCode.findByCode(it) }
                ?.let { EffortLabels.fromCode(it) }
                ?: UiText.NOTIFY_BUDGET
        else -> return
    }
    if (blockersOnly && key != UiText.NOTIFY_QUESTION && key != UiText.NOTIFY_INPUT_NEEDED) {
        return
    }
    // Example: a question in phase p1 records "NOTIFY_QUESTION:p1", so a second question in p1
    // posts nothing until pendingKeys is cleared. Without a phase id the key ends in a colon.
    if (!coordinator.pendingKeys.add("${key.name}:${event.phaseId ?: ""}")) {
        return
    }
    // Without a notifier nothing is posted, but the key stays recorded.
    val notifier = feedbackSinkIfEnabled() ?: return
    // The first argument joins a fixed prefix with sessionName; the title falls back to the
    // resolved CHAT string.
    notifier.submit(
        "sharpshooter.session." + sessionName,
        mutableState.value.title ?: strings.resolve(UiText.CHAT),
        strings.resolve(key),
    )
}

// A run failed on its time limit is resumed once per session; a second
// time-limit failure is left as it is.
internal fun ChatViewModel.resumeAfterTimeLimit(event: SessionEvent) {
    if (event.type != SessionEventType.WORKFLOW_FAILED || event.resumeAllowed != true) return
    // The liveness-timeout phase or a TIMEOUT failure kind counts as a time-limit failure.
    if (event.workflowPhase != "FAILED_LIVENESS_TIMEOUT" && event.failureKind != FailureKind.TIMEOUT) {
        return
    }
    // A blank or missing resumeTarget falls back to sessionName, so resumes are counted per
    // resolved target.
    val target = mutableState.value.resumeTarget?.takeIf { it.isNotBlank() } ?: sessionName
    if (!coordinator.visitedKeys.add(target)) {
        logger.w { "run time limit reached again with nothing delivered: not continued a second time" }
        return
    }
    logger.w { "run time limit reached with nothing delivered: continuing it once" }
    resumeRun()
}
