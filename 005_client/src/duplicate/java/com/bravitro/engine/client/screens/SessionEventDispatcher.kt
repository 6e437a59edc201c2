package com.bravitro.engine.client.screens

import com.bravitro.engine.api.command.CommandMapper
import com.bravitro.engine.api.command.RedirectTarget
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.media.AudioKind
import com.bravitro.engine.api.media.MediaJob
import com.bravitro.engine.api.session.SessionTerminalClass
import com.bravitro.engine.api.sse.AssistantMessageKind
import com.bravitro.engine.api.sse.AssistantMessageKindParser
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.client.net.allowanceFor
import com.bravitro.engine.client.platform.feedbackSinkIfEnabled
import com.bravitro.engine.client.screens.state.applySessionEvent
import com.bravitro.engine.client.strings.EffortLabels
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.core.state.labels.RunStateLabels
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Clock
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TimeSource
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Post a notification for an event that needs the user or ends the workflow, at most once per
 * outcome and phase. Only a live, non-empty session notifies, and only when a feedback sink exists.
 */
fun notify(session: ProjectSession, event: SessionEvent, replay: Boolean, failed: Boolean) {
    // Nothing notifies while history is still replaying or for an empty session.
    if (session.stateHolder.isEmpty || !session.stateFlow.value.isReplayDrained) return
    val outcome = when (event.type) {
        SessionEventType.QUIZ_QUESTION -> UiText.NOTIFY_QUESTION
        SessionEventType.PERMISSION_REQUIRED,
        SessionEventType.AWAITING_INPUT,
        SessionEventType.AWAITING_SKILLS -> UiText.NOTIFY_INPUT_NEEDED
        SessionEventType.WORKFLOW_COMPLETE,
        SessionEventType.BUNDLE_READY -> TerminalPresentations
            .presentationFor(SessionTerminalClass.SUCCEEDED).notificationText()
        SessionEventType.DONE -> TerminalPresentations.presentationFor(
            if (failed) SessionTerminalClass.FAILED else SessionTerminalClass.SUCCEEDED
        ).notificationText()
        SessionEventType.WORKFLOW_FAILED,
        SessionEventType.WORKFLOW_DECLINED -> TerminalPresentations
            .presentationFor(SessionTerminalClass.FAILED).notificationText()
        SessionEventType.BUDGET_EXHAUSTED -> event.userMessage
            ?.let { AssistantMessageKindParser.parse(it) }
            ?.let(EffortLabels::labelFor)
            ?: UiText.NOTIFY_BUDGET
        else -> return
    }
    // Once the run is already over (or the stream is not live), only the question and
    // input-needed prompts still notify.
    if (replay && outcome != UiText.NOTIFY_QUESTION && outcome != UiText.NOTIFY_INPUT_NEEDED) return
    // Deliver at most once per outcome and phase; the phase in the key lets a later pause notify again.
    val dedupKey = "${outcome.name}:${event.phaseId.orEmpty()}"
    // add returns false for a key already seen, so a duplicate outcome in the same phase is
    // dropped.
    if (!session.stateHolder.notifiedKeys.add(dedupKey)) return
    val sink = feedbackSinkIfEnabled() ?: return
    val channel = "sharpshooter.session." + session.sessionId
    val batch = session.stateFlow.value.projectName ?: session.strings.label(UiText.CHAT)
    sink.submit(channel, batch, session.strings.label(outcome))
}

/**
 * Apply an event from the stream. Live answer text is paced out through [streamPartial]. A live
 * document delta is applied at once and starts a 100 ms window; deltas arriving inside that window
 * are merged into one pending event and applied when it closes.
 */
fun handleEvent(session: ProjectSession, event: SessionEvent) {
    val live = session.stateFlow.value.isReplayDrained
    if (event.type == SessionEventType.ANSWER_PROGRESS && live) {
        // A pending merged document delta is applied before answer text resumes, so the two never
        // interleave out of order.
        cancelPendingEvent(session)
        streamPartial(session, event)
        return
    }
    // Paced answer text is flushed before any other event so the chat keeps stream order.
    flushPartial(session)
    // A replayed delta, or any other non-progress event, first applies the pending merged delta,
    // then applies itself immediately.
    if (event.type != SessionEventType.DOCUMENT_DELTA || live.not())
        run {
            cancelPendingEvent(session)
            applyEvent(session, event)
            return
        }
    if (session.partialJob?.isActive == true) {
        // Inside the open window deltas are concatenated onto one pending event, which keeps the
        // fields of the first delta and only grows its partial text.
        session.partialEvent = session.partialEvent?.let { prev ->
            prev.copy(partial = (prev.partial.orEmpty() + event.partial.orEmpty()))
        } ?: event
    } else {
        session.partialJob = session.scope.launch {
            delay(100.milliseconds)
            session.partialEvent?.let {
                session.partialEvent = null
                // Applied as a checkpoint, so the merged delta is recorded once rather than each
                // raw delta.
                applyEvent(session, it, true)
            }
        }
        // The delta that opens the window is applied at once; only later deltas in the window
        // wait.
        applyEvent(session, event)
    }
}

/**
 * Pace live answer text: the new partial joins the buffer, which is released in word-aligned
 * slices every 100 ms. The number of beats follows the gap since the previous chunk (clamped to
 * 100..1000 ms), and each round uses one beat fewer, so a growing buffer drains faster.
 */
fun streamPartial(session: ProjectSession, event: SessionEvent) {
    // The gap is read before the mark is reset, so it measures the time since the previous answer
    // chunk, clamped to 100..1000 ms.
    val beatMs = (session.partialMark?.elapsedNow()?.inWholeMilliseconds ?: 1000L)
        .coerceIn(100L, 1000L)
    session.partialMark = TimeSource.Monotonic.markNow()
    session.partialAnchor = event
    session.partialPending = true
    session.partialBuilder.append(event.partial.orEmpty())
    // A newer chunk restarts pacing over the whole buffer, so text from the earlier chunk is not
    // dropped, only re-sliced at the new rate.
    session.partialStreamJob?.cancel()
    session.partialStreamJob = session.scope.launch {
        // Start with one beat per 100 ms of gap since the previous chunk. Example: a 450 ms gap
        // gives beatMs 450 and 4 beats; a first chunk with no earlier mark counts as 1000 ms,
        // giving 10 beats.
        var beats = (beatMs / 100L).toInt().coerceAtLeast(1)
        while (session.partialBuilder.isNotEmpty()) {
            // Ceiling division, so a buffer shorter than the beat count still releases at least
            // one character. Example: 23 characters over 4 beats gives a slice of 6 before word
            // extension.
            val chunk = (session.partialBuilder.length + beats - 1) / beats
            var end = chunk.coerceIn(1, session.partialBuilder.length)
            // Extend the slice to the end of the current word.
            while (end < session.partialBuilder.length && !session.partialBuilder[end - 1].isWhitespace()) end++
            val slice = session.partialBuilder.substring(0, end)
            session.partialBuilder.delete(0, end)
            // Only the first slice after new text arrives carries the pending flag as its
            // checkpoint; later slices of the same text are applied without recording.
            applyEvent(session, event.copy(partial = slice), session.partialPending)
            session.partialPending = false
            beats = (beats - 1).coerceAtLeast(1)
            if (session.partialBuilder.isNotEmpty()) delay(100.milliseconds)
        }
    }
}

/** Stop pacing and apply any answer text still buffered right away. */
fun flushPartial(session: ProjectSession) {
    session.partialStreamJob?.cancel()
    session.partialStreamJob = null
    val anchor = session.partialAnchor ?: return
    // With no buffered text there is nothing to apply, and the pending flag stays set for the next
    // slice.
    if (session.partialBuilder.isEmpty()) return
    val buffered = session.partialBuilder.toString()
    session.partialBuilder.clear()
    applyEvent(session, anchor.copy(partial = buffered), session.partialPending)
    session.partialPending = false
}

/** Cancel a pending document-delta flush and apply the merged event now. */
fun cancelPendingEvent(session: ProjectSession) {
    val pending = session.partialEvent ?: return
    session.partialEvent = null
    session.partialJob?.cancel()
    // The merged event is applied synchronously here, so it lands before whatever event triggered
    // the cancel.
    applyEvent(session, pending, checkpoint = true)
}

fun applyEvent(session: ProjectSession, event: SessionEvent, checkpoint: Boolean = true) {
    // Live events time the run: the first backend event, the first answer text (kept once in the
    // state) and the workflow's end.
    if (session.stateFlow.value.isReplayDrained) {
        session.firstEventTimes.mark("first-backend-event")
        val answerText = event.type == SessionEventType.ANSWER_PROGRESS ||
            event.type == SessionEventType.DOCUMENT_PROGRESS ||
            event.type == SessionEventType.DOCUMENT_DELTA ||
            (event.type == SessionEventType.IMPLEMENTER_ASSISTANT_MESSAGE &&
                event.messageKind != AssistantMessageKind.ACTIVITY)
        // The mark is only non-null for the first answer text, and the state keeps just the first
        // value.
        val firstWordMs = if (answerText) session.firstEventTimes.mark("first-answer-text") else null
        if (firstWordMs != null) session.stateFlow.update { s ->
            if (s.firstWordWaitMs == null) s.copy(firstWordWaitMs = firstWordMs.toLong()) else s
        }
        if (event.type in setOf(
                SessionEventType.WORKFLOW_COMPLETE,
                SessionEventType.WORKFLOW_FAILED,
                SessionEventType.WORKFLOW_DECLINED,
            )
        ) {
            session.firstEventTimes.mark("completion")
        }
    }
    // Any event from the stream proves the link is alive; record when.
    session.stateHolder.touch(Clock.System.now().toEpochMilliseconds())
    // One debug line per event with its type and phase; the message itself stays out.
    session.logger.d {
        "event ${event.type} phase=${event.workflowPhase ?: event.phaseId ?: "-"} " +
            "quizVisible=${session.stateFlow.value.quietSend != null}"
    }
    // Media job events carry the job's full state and bypass the chat reducer.
    if (event.type == SessionEventType.IMAGE_GENERATION ||
        event.type == SessionEventType.AUDIO_GENERATION
    ) {
        val entry = fromSessionEvent(event)
        // Only a live event reports back to the keep/discard rows.
        if (session.stateFlow.value.isReplayDrained) {
            (event.imageGeneration ?: event.audioGeneration)?.let { job: MediaJob ->
                session.resultKeeper?.onGenerationFinished(job.operationId, job.state, job.artifacts)
            }
        }
        session.stateFlow.update { s ->
            val chat = if (entry != null && entry.operationId.isNotBlank()) s.withMediaEntry(entry, event.ts) else s
            // A generation of the kind the redirect offer points at settles the offer.
            val offer = chat.redirectOffer
            val targetMatches = when (offer?.redirect?.target) {
                // An image generation settles an image offer unless the offer keeps its card.
                RedirectTarget.IMAGE -> event.type == SessionEventType.IMAGE_GENERATION && chat.redirectOffer?.keepsCard != true
                RedirectTarget.SONG -> entry?.audioKind == AudioKind.MUSIC
                RedirectTarget.SPEECH -> entry?.audioKind == AudioKind.SPEECH
                else -> false
            }
            // Only a live media entry of the targeted kind clears the redirect offer.
            val next = if (chat.isReplayDrained && entry != null && targetMatches) {
                chat.copy(redirectOffer = null)
            } else {
                chat
            }
            next.copy(mediaJobKinds = next.mediaJobKinds + event.type)
        }
        // Media that belongs to a completed run clears the saved run.
        if (entry != null && session.stateFlow.value.completedRuns.any { run ->
            run.media.any { it.operationId == entry.operationId }
        }) RunHistoryCoordinator.clearSavedRun(session)
        return
    }
    // A material-read notice updates attachment status; one that cannot be read leaves it unchanged.
    if (event.type == SessionEventType.MATERIAL_READ) {
        var understood = true
        session.stateFlow.update { s ->
            EventReducer.applyMaterialRead(s, event) ?: s.also { understood = false }
        }
        if (!understood) session.logger.w {
            "material_read notice not understood; attachment status unchanged: ${event.message?.take(200)}"
        }
        return
    }
    // Mirror edits and deletions apply only to the live chat.
    if (event.type == SessionEventType.MIRROR_DELETE || event.type == SessionEventType.MIRROR_EDIT) {
        if (session.stateFlow.value.isReplayDrained) FileSyncScreen.applyRemoteDelete(session, event)
        return
    }
    // A files-needed offer is transfer state, not a chat turn.
    if (event.type == SessionEventType.FILES_NEEDED) {
        event.filesNeeded?.let { needed ->
            FileSyncScreen.requestNeededFiles(session, needed, session.stateFlow.value.isReplayDrained)
        }
        return
    }
    session.statusFlow.update { it.applySessionEvent(event) }
    // A queued follow-up reaching the idle phase: save the finished run's history, then fold the
    // queued instruction into the chat and clear the queue position.
    if (event.type == SessionEventType.WORKFLOW_PHASE_CHANGED &&
        session.stateFlow.value.isReplayDrained && session.stateFlow.value.isComplete &&
        session.stateFlow.value.queuePosition != null &&
        event.workflowPhase == RunStateLabels.idlePhase()
    ) {
        val s = session.stateFlow.value
        val commandPhase = CommandMapper.commandPhase(event)
            ?: s.queuedFollowUp.orEmpty()
        // The token is captured before the launch so the save is tied to the run that just
        // finished, not to whatever run starts next.
        val tokenAtSave = session.stateHolder.saveToken.current()
        // Started undispatched so the save begins with the current state before the chat merge
        // below changes it.
        session.scope.launch(start = CoroutineStart.UNDISPATCHED) { try {
            val saved = RunHistoryCoordinator.saveRunHistory(session, s, commandPhase, tokenAtSave, null, true)
            if (saved) {
                session.stateHolder.recordSavedToken(tokenAtSave)
            }
        } catch (e: CancellationException) { throw e } catch (e: Exception) { session.logger.w(e) { "queued follow-up: run history not saved" } } }
        // Notification keys reset so the queued follow-up run can notify again for outcomes
        // already seen.
        session.stateHolder.notifiedKeys.clear()
        session.stateFlow.update { s2 -> ChatStateMerger.mergeDetail(s2, commandPhase, s).copy(queuePosition = null) }
    }
    // Reaching the idle phase saves a replayed run now; the effort figure is recorded further down.
    val reachedIdle = event.type == SessionEventType.WORKFLOW_PHASE_CHANGED &&
        event.workflowPhase == RunStateLabels.idlePhase()
    if (reachedIdle && session.stateFlow.value.isReplayingHistory) RunHistoryCoordinator.saveCurrent(session)
    if (event.type == SessionEventType.WORKFLOW_FAILED &&
        session.stateFlow.value.isReplayDrained
    ) event.errorCode?.let { ErrorCode.findByCodeOrRpcCode(it, null) }?.let { code ->
        allowanceFor(code)?.let { feature -> session.chatViewModel.grantAllowance(feature, true) }
    }
    // Snapshot before reduction; the completion and failure checks must see the state the event
    // arrives into.
    val preEvent = session.stateFlow.value
    val alreadyTerminal = preEvent.isComplete || preEvent.isFailed || preEvent.isDeclined
    val completion = event.type == SessionEventType.WORKFLOW_COMPLETE || event.type == SessionEventType.DONE
    // A completion for a run that was not yet marked as ended.
    val finishedNow = !alreadyTerminal && completion
    // A DONE counts as a failure if the run had already failed or been declined, or it stopped
    // with reason "error".
    val isFailure = event.type == SessionEventType.DONE &&
        (preEvent.isFailed || preEvent.isDeclined || event.stopReason == "error")
    // Only a successful live completion winds the run down.
    val wind = finishedNow && !isFailure && preEvent.isReplayDrained
    if (wind) SessionWindDown.scheduleIdleCompaction(session)
    // A successful completion drops the linked project files so they are fetched again.
    val refreshLinked = finishedNow && !isFailure && preEvent.projectFiles != null
    session.stateFlow.update { s ->
        val reduced = EventReducer.reduce(s, event, isFailure, session.strings)
        if (refreshLinked) reduced.copy(projectFiles = null) else reduced
    }
    if (!preEvent.isWorking && session.stateFlow.value.isWorking) {
        session.firstWordAt = Clock.System.now().toEpochMilliseconds()
    }
    if (reachedIdle) {
        session.stateHolder.recordEffort(session.stateFlow.value.effortValue)
    }
    session.statusFlow.update {
        val s = session.stateFlow.value
        it.withElapsedRunning(
            s.isInProgress && !s.isNeedsAttention && s.quietSend == null &&
                s.isActive && s.isReplayDrained && !s.isSuspended
        )
    }
    // A terminal outcome notifies only when the run was not already over and the stream is live.
    notify(session, event, alreadyTerminal || !preEvent.isReplayDrained, isFailure)
    if (wind || refreshLinked) LinkedFilesSync.refresh(session)
    if (wind) session.onRunCompleted()
    // Keep a capped list of recent events; web sources are left out.
    if (checkpoint && event.type != SessionEventType.WEB_SOURCES) {
        session.stateFlow.update { s ->
            s.copy(recentEvents = EventBuffer.capped(s.recentEvents + event, 200).toImmutableList())
        }
    }
    if (wind) RunFinalizer.finish(session)
    if (!alreadyTerminal && preEvent.isReplayDrained) {
        when (event.type) {
            SessionEventType.WORKFLOW_COMPLETE, SessionEventType.DONE ->
                DeliverableSync.requestSync(session, project = true)
            SessionEventType.WORKFLOW_PHASE_CHANGED -> DeliverableSync.requestSync(session)
            else -> Unit
        }
    }
    // The run anchor is kept while a follow-up is still queued.
    if ((wind || (finishedNow && isFailure && preEvent.isReplayDrained)) && session.stateFlow.value.queuePosition == null) {
        session.clearRunAnchor()
    }
}
