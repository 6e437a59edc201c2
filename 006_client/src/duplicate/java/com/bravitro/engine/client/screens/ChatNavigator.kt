/*
 * Persists and restores a chat session's run history through the session's runHistoryStore, and
 * turns command responses into alerts. restoreRunHistory merges stored or passed-in replay data
 * and completed runs into the coordinator's state. It then completes coordinator.completion, which
 * saveHistoryIfReady needs before it writes anything. saveRunHistory keeps a snapshot in
 * session.runHistory while it writes a revised history; while that snapshot is held
 * saveHistoryIfReady does nothing, and restoreRefusedHistory writes the snapshot back and clears
 * it. Every write path stops while the session is busy or its client account differs from
 * sessionId.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.api.workflow.CommandExecuteResponse
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.client.notice2.Alert
import com.bravitro.engine.client.core.notice.text
import com.bravitro.engine.client.platform.io
import com.bravitro.engine.client.strings.UiString
import java.util.concurrent.CancellationException
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.update

/**
 * Run-history save/restore, per-run effort capture and command-response
 * handling of a chat session.
 */
object ChatNavigator {

    // ---- run history pipeline ------------------------------------------------

    suspend fun restoreRunHistory(
        session: ChatSessionComponent,
        replay: CurrentRunReplay?,
        runs: List<CompletedRun>?,
    ) {
        // Set only when restored data changed what is in memory, so the store is written back
        // after the merge; if an exception escapes the try, the save at the end is never reached.
        var historyApplied = false
        try {
            val history: SessionRunHistory? = try {
                val store = session.runHistoryStore
                if (store == null) null else {
                    // Both the history and the corruption flag are read on the IO dispatcher;
                    // whatever loadHistory returned is still used after the corruption warning is
                    // posted.
                    val (loaded, corrupt) = withContext(io) {
                        store.loadHistory() to store.isCorrupt()
                    }
                    if (corrupt) session.postLastingEntry(
                        "history",
                        UiString.SESSION_HISTORY_UNREADABLE.text(),
                    )
                    loaded
                }
            } catch (ce: CancellationException) {
                // Don't swallow cooperative cancellation.
                throw ce
            } catch (e: Exception) {
                // An unreadable store is flagged and the chat comes up without
                // persisted run history.
                session.setBusy(true)
                // With the session marked busy just above, saveRunHistory, saveHistoryIfReady and
                // restoreRefusedHistory all skip writing to the store afterwards.
                session.reportMessage(UiString.SESSION_HISTORY_UNREADABLE)
                null
            }
            // Stored replay data wins over the replay argument; the runs list below is chosen the
            // same way but independently, so the two may come from different sources.
            val current = history?.current ?: replay
            if (current != null) {
                val coordinator = session.coordinator
                val restoring = coordinator.isRestoring
                // While the coordinator is restoring, an existing replay point and replayAfterId
                // are kept and only empty ones are filled; otherwise both are overwritten with the
                // replay's afterEventId.
                if (!restoring || coordinator.replayPoint.value == null) {
                    coordinator.replayPoint.value = current.afterEventId
                }
                if (!restoring || coordinator.replayAfterId == null) {
                    coordinator.replayAfterId = current.afterEventId
                }
                // Request text and manual effort keep the live value when restoring, else the
                // restored value fills a null. Held notes are merged restored-first without
                // duplicates: restored [a, b] with live [b, c] gives [a, b, c], and since [a, b]
                // lacks c, historyApplied becomes true.
                coordinator.stateFlow.update {
                    it.copy(
                        requestText = if (restoring) it.requestText
                        else it.requestText ?: current.requestText,
                        manualRunEffort = if (restoring) it.manualRunEffort
                        else it.manualRunEffort ?: current.manualEffort,
                        heldNotes = (current.heldNotes + it.heldNotes)
                            .distinct().toPersistentList(),
                    )
                }
                // Save again when restoring, or when live state holds notes the
                // restored replay does not know about.
                historyApplied = restoring ||
                    !current.heldNotes.containsAll(coordinator.stateFlow.value.heldNotes)
            }
            // An empty or missing list leaves completedRuns and mediaJobKinds untouched.
            val list = history?.runs ?: runs
            if (list != null && list.isNotEmpty()) {
                // Merge rather than replace: restored runs come first, followed by
                // any live run that is not already part of the restored set.
                session.coordinator.stateFlow.update {
                    // Example: restored [r1, r2] with live [r2, r3] gives [r1, r2, r3].
                    // mediaJobKinds gains the media kinds of every restored run, without that
                    // filtering.
                    it.copy(
                        completedRuns = (list + it.completedRuns.filter { run -> run !in list })
                            .toImmutableList(),
                        mediaJobKinds = it.mediaJobKinds + list.flatMap { r -> r.media.map { it.kind } },
                    )
                }
            }
        } finally {
            // Completing in finally releases waiters even when loading or merging throws; it has
            // to come before the save below, because saveHistoryIfReady returns early until
            // completion is completed.
            session.coordinator.completion.complete(Unit)
        }
        if (historyApplied) saveHistoryIfReady(session)
    }

    suspend fun saveRunHistory(
        session: ChatSessionComponent,
        state: SessionDetailUiState,
        requestText: String,
        altText: String?,
        effortLevel: EffortLevel?,
        queued: Boolean = false,
    ): Boolean {
        // A state that is not persistable counts as nothing to save and reports success.
        if (!SessionStateChecks.isPersistable(state)) return true
        // Throws IllegalStateException when there is no session id or the client account differs
        // from it, before anything is written.
        check(
            session.sessionId != null &&
                session.client.accountId == session.sessionId,
        ) { session.logSink.text(UiString.ACCOUNT_CHANGED_BEFORE_HISTORY_SAVED) }
        val savedState = SessionStateChecks.withRequestText(state, requestText)
        // A non-queued save first keeps the pre-edit state, with its original requestText rather
        // than the new one, in session.runHistory; restoreRefusedHistory later writes it back, and
        // while it is set saveHistoryIfReady does nothing.
        if (!queued) {
            session.runHistory = SessionRunHistory(
                runs = state.completedRuns,
                current = CurrentRunReplay(
                    state.requestText,
                    session.coordinator.currentRunId ?: session.coordinator.replayAfterId,
                    state.manualRunEffort,
                    state.heldNotes,
                ),
            )
        }
        // The busy check comes after the snapshot, so a busy session still holds
        // session.runHistory even though nothing is written.
        if (session.isBusy) {
            session.postLastingEntry(
                "history",
                UiString.HISTORY_UNREADABLE_BEFORE_REVISING.text(),
            )
            return false
        }
        // The written replay carries the new requestText, the current run id or replay-after id in
        // the second position and the given effort level, with runs and held notes from the revised state; true means
        // saveHistory returned normally.
        return try {
            session.runHistoryStore!!.saveHistory(
                savedState.completedRuns,
                CurrentRunReplay(
                    requestText,
                    session.coordinator.currentRunId ?: session.coordinator.replayAfterId,
                    effortLevel?.let { ManualRunEffort(it) },
                    savedState.heldNotes,
                ),
            )
            true
        } catch (ce: CancellationException) {
            // Don't swallow cooperative cancellation.
            throw ce
        } catch (e: Exception) {
            // Failures other than cancellation are logged with run and event counts, shown as a
            // lasting entry, and reported as false.
            session.logger.w {
                "${if (queued) "queued follow-up: run history not saved" else "Run history not saved"}: " +
                    "runs=${savedState.completedRuns.size}, " +
                    "events=${savedState.completedRuns.sumOf { it.activityEvents.size }}, reason=${e.message}"
            }
            session.postLastingEntry("history", UiString.RUN_HISTORY_NOT_SAVED.text())
            false
        }
    }

    fun resetReplayState(session: ChatSessionComponent) {
        val previous = session.mutableState.value
        if (!SessionStateChecks.isPersistable(previous)) return
        val activeGeneration = session.coordinator.activeRunGeneration
        // Only a run whose generation matches the coordinator's active generation is reset; with
        // no active generation nothing happens.
        if (activeGeneration == null || activeGeneration != previous.runGeneration) return
        // The high-water mark is rebased to the current replay point before the buffered events
        // are dropped; the request text is cleared last.
        session.coordinator.rebaseReplayHighWater(session.coordinator.replayPoint.value)
        session.coordinator.replayBuffer.clear()
        session.mutableState.update { SessionStateChecks.withRequestText(it, null) }
    }

    fun updateReplayEffort(
        session: ChatSessionComponent,
        level: EffortLevel?,
        next: SessionDetailUiState,
    ) {
        // Nothing changes while next still has a pending prompt, and no save is attempted either.
        if (SessionStatus2.hasPendingPrompt(next)) return
        session.mutableState.update { current ->
            val raw = current.rawEvents
            val nextMarker = next.rawEvents.lastOrNull()
            // The marker is matched by identity. If it is missing, or next has no events, the
            // index is -1 and the scan covers all current events. Example: current [e1, e2, e3]
            // where e3 is a phase change with ts T and next ends with e1: the index is 0, the scan
            // sees [e2, e3], and the effort becomes ManualRunEffort(level, T).
            val nextIndex = raw.indexOfLast { it === nextMarker }
            // The first phase change after the last event of [next] anchors the effort.
            val phaseEvent = raw.drop(nextIndex + 1)
                .firstOrNull { event ->
                    event.type == SessionEventType.WORKFLOW_PHASE_CHANGED
                }
            // A null level clears the effort, as does a phase event without a timestamp; with no
            // phase event at all the effort is kept with a null timestamp.
            val effort = if (level == null) null
            else if (phaseEvent != null && phaseEvent.ts == null) null
            else ManualRunEffort(level, phaseEvent?.ts)
            current.copy(manualRunEffort = effort)
        }
        // Saving follows the state update so the new effort is part of what saveHistoryIfReady
        // reads.
        saveHistoryIfReady(session)
    }

    // ---- result override -----------------------------------------------------

    fun handleCommandResponse(
        session: ChatSessionComponent,
        response: CommandExecuteResponse,
    ) {
        // Null or blank result text is treated as no feedback.
        val feedback = response.result.takeUnless { it.isNullOrBlank() }
        when {
            // An error takes precedence over both the refusal and success paths.
            response.error != null -> session.postErrorAlert(
                Alert.Builder(response.error!!),
            )

            // A refused request leaves the prompt live; isRefusal() checks the
            // echoed decision, not the request shape.
            response.isRefusal() -> session.postErrorAlert(
                feedback?.let { Alert.Builder(it) }
                    ?: UiString.COMMAND_REJECTED.text(),
            )

            else -> {
                // A delivered result resolves the prompt: drop any earlier
                // notification before reporting it.
                session.clearNotifications()
                // Without feedback nothing is posted on success, but notifications are still
                // cleared.
                feedback?.let { session.postSuccess(Alert.Builder(it)) }
            }
        }
    }

    // ---- save / restore primitives ------------------------------------------------

    fun saveHistoryIfReady(session: ChatSessionComponent) {
        // Writes only when no saveRunHistory snapshot is held, the session is not busy, the
        // session id matches the client account, and restoreRunHistory has completed.
        if (session.runHistory != null || session.isBusy ||
            session.sessionId == null || session.client.accountId != session.sessionId ||
            !session.coordinator.completion.isCompleted
        ) return
        val store = session.runHistoryStore ?: return
        // State and run ids are read before launching, so the write reflects this moment even if
        // state changes while it runs.
        val state = session.mutableState.value
        val ingestedRunId = session.coordinator.currentRunId
        val request = CurrentRunReplay(
            state.requestText,
            ingestedRunId ?: session.coordinator.replayAfterId,
            state.manualRunEffort,
            state.heldNotes,
        )
        // UNDISPATCHED starts the coroutine on the calling thread, so saveHistory is entered
        // before this function returns.
        session.scope.launch(start = CoroutineStart.UNDISPATCHED) {
            try {
                store.saveHistory(
                    state.completedRuns,
                    request,
                )
                // Once saved, the run becomes the replay point unless another
                // run has replaced it meanwhile.
                if (ingestedRunId != null &&
                    session.coordinator.currentRunId == ingestedRunId
                ) {
                    // Only the run id captured before the save is promoted, and only if
                    // currentRunId still equals it; a null capture leaves replayAfterId alone.
                    session.coordinator.replayAfterId = ingestedRunId
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                session.logger.w {
                    "run history not saved: runs=${state.completedRuns.size} " +
                        "heldNotes=${state.heldNotes.size} " +
                        "replayPointPending=${ingestedRunId != null} reason=${e.message}"
                }
                // With a run id pending the message names run history, otherwise media history.
                session.postLastingEntry(
                    "history",
                    if (ingestedRunId != null) {
                        UiString.RUN_HISTORY_NOT_SAVED.text()
                    } else {
                        UiString.MEDIA_HISTORY_NOT_SAVED.text()
                    },
                )
            }
        }
    }

    fun restoreRefusedHistory(session: ChatSessionComponent) {
        // Does nothing without a held snapshot. With one, a client account that differs from
        // sessionId throws IllegalStateException before anything is written.
        session.runHistory?.let { history ->
            check(session.client.accountId == session.sessionId) {
                session.logSink.text(UiString.ACCOUNT_CHANGED)
            }
            // The snapshot is written in the background only when the session is not busy; the
            // lambda holds history, so clearing runHistory right after does not affect the write.
            if (!session.isBusy) session.scope.launch(
                start = CoroutineStart.UNDISPATCHED,
            ) {
                try {
                    val store = session.runHistoryStore ?: return@launch
                    store.saveHistory(history.runs, history.current)
                } catch (ce: CancellationException) {
                    throw ce
                } catch (e: Exception) {
                    session.logger.w {
                        "Refused run history not restored: " +
                            "runs=${history.runs.size}, reason=${e.message}"
                    }
                    session.postLastingEntry(
                        "history",
                        UiString.RUN_HISTORY_NOT_SAVED.text(),
                    )
                }
            }
            // The snapshot is dropped whether or not it was written, which lets saveHistoryIfReady
            // write again.
            session.runHistory = null
        }
    }
}
