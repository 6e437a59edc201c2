/*
 * Restores a chat session's saved run history and in-progress run into the controller's state, and
 * writes later changes back through the run history store. restoreHistory reads the store on the
 * IO dispatcher and merges what it finds with the state already present. It then completes the
 * controller's completion signal, which persistCurrentRun checks before writing anything. Writes
 * are refused while history is locked or the bound account differs from the current one. Store
 * failures are reported under the "history" key, while cancellation is always rethrown.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.notice.BannerText
import com.bravitro.engine.client.notice.messageOf
import java.util.concurrent.CancellationException
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Applies and persists the session state updates of a [ChatViewModel]: history restore,
 * run-history persistence (with its lock and account checks), current-run and effort
 * persistence, and command-error handling.
 */
suspend fun restoreHistory(
    vm: ChatViewModel,
    replay: CurrentRunReplay?,
    runs: List<CompletedRun>?,
) {
    // Set inside the try but acted on after the finally, so persistCurrentRun only runs once
    // completion is done and its isCompleted check can pass.
    var replayChanged = false
    try {
    // A store failure marks history unavailable and yields null, so the replay and runs arguments
    // are used instead.
    val history = try {
        vm.runHistoryStore()?.let { store ->
            val (value, hasFailures) = withContext(Dispatchers.IO) {
                store.loadHistory() to store.hasFailures
            }
            value.also {
                if (hasFailures) vm.reportError("history", UiText.SESSION_HISTORY_UNREADABLE.messageOf())
            }
        }
    } catch (cause: CancellationException) {
        throw cause
    } catch (_: Exception) {
        vm.setHistoryUnavailable(true)
        vm.showMessage(UiText.SESSION_HISTORY_UNREADABLE)
        null
    }
    (history?.current ?: replay)?.let { saved ->
        val initialState = vm.sessionController().isResuming()
        // While resuming, ids the resume already set win and the saved afterEventId only fills an
        // empty slot; otherwise it always overwrites.
        if (!initialState || vm.sessionController().eventCursor().get() == null) {
            vm.sessionController().eventCursor().set(saved.afterEventId)
        }
        if (!initialState || vm.sessionController().resumeEventId() == null) {
            vm.sessionController().setResumeEventId(saved.afterEventId)
        }
        // Resuming keeps the current request and effort; otherwise current values win and saved
        // ones fill nulls. Notes are unioned saved-first without duplicates, e.g. saved [a,b] and
        // state [b,c] give [a,b,c].
        vm.sessionController().stateFlow().update { state ->
            state.copy(
                requestText = if (initialState) state.requestText else state.requestText ?: saved.requestText,
                manualRunEffort = if (initialState) state.manualRunEffort else state.manualRunEffort ?: saved.manualEffort,
                heldNotes = (saved.heldNotes + state.heldNotes).distinct().toPersistentList(),
            )
        }
        // True when resuming, or when state added notes the saved replay lacks (c above), so the
        // merged replay gets written back.
        replayChanged = initialState ||
            !saved.heldNotes.containsAll(vm.sessionController().stateFlow().value.heldNotes)
    }
    val savedRuns = history?.runs ?: runs
    savedRuns?.takeIf { it.isNotEmpty() }?.let { saved ->
        vm.sessionController().stateFlow().update { state ->
            val updates = state.completedRuns.filterNot { it in saved }
            state.copy(
                completedRuns = updates.fold(saved.toImmutableList()) { runs, run -> runs.withRun(run) },
                mediaJobKinds = state.mediaJobKinds + saved.flatMap { run -> run.media.map { it.kind } },
            ).withSavedRunShownOnce()
        }
    }
    } finally { vm.sessionController().completion().complete(Unit) }
    if (replayChanged) persistCurrentRun(vm)
}

internal suspend fun saveRunHistory(
    vm: ChatViewModel,
    state: SessionDetailUiState,
    originalInput: String,
    afterEventId: String?,
    effortLevel: EffortLevel?,
    refreshOnly: Boolean = false,
): Boolean {
    // Nothing to save counts as success.
    if (!state.isPersistable) return true
    if (vm.boundAccountId() == null || vm.accountProvider().currentAccountId() != vm.boundAccountId()) {
        error(vm.strings().resolve(UiText.ACCOUNT_CHANGED_BEFORE_HISTORY_SAVED))
    }
    val saved = state.withRequest(originalInput)
    // The in-memory snapshot takes the state's request and the controller's run or resume id,
    // while the store receives originalInput and the afterEventId argument; refreshOnly skips the
    // snapshot.
    if (refreshOnly) Unit else vm.setSavedHistory(
        SessionRunHistory(
            runs = state.completedRuns,
            current = CurrentRunReplay(
                requestText = state.requestText,
                afterEventId = vm.sessionController().runId() ?: vm.sessionController().resumeEventId(),
                manualEffort = state.manualRunEffort,
                heldNotes = state.heldNotes,
            ),
        ),
    )
    // Returns false when locked or when the write throws, true otherwise.
    return if (vm.isHistoryLocked()) {
        vm.reportError("history", UiText.HISTORY_UNREADABLE_BEFORE_REVISING.messageOf()); false
    } else try {
        vm.runHistoryStore()!!.persistRuns(
            saved.completedRuns,
            CurrentRunReplay(
                requestText = originalInput,
                afterEventId = afterEventId,
                manualEffort = effortLevel?.let(::ManualRunEffort),
                heldNotes = saved.heldNotes,
            ),
        ); true
    } catch (cause: CancellationException) { throw cause } catch (cause: Exception) {
        // Logs how many runs and total activity events failed to save, labelled by whether this
        // was a queued follow-up.
        val label = if (refreshOnly) "queued follow-up: run history not saved" else "Run history not saved"
        vm.logger().w("$label: runs=${saved.completedRuns.size}, " +
            "events=${saved.completedRuns.sumOf { it.activityEvents.size }}, reason=${cause.message}")
        vm.reportError("history", UiText.RUN_HISTORY_NOT_SAVED.messageOf()); false
    }
}

internal fun resetIfCurrent(vm: ChatViewModel) {
    val current = vm.stateFlow().value
    // The generation check leaves alone any newer run started since; the reset moves the cursor
    // back to the event cursor, drops pending media and clears the request.
    if (current.isPersistable && vm.sessionController().runGenerationValue() == current.runGeneration) {
        vm.sessionController().setCursor(vm.sessionController().eventCursor().get())
        vm.sessionController().pendingMedia().clear()
        vm.stateFlow().update { it.withRequest(null) }
    }
}

internal fun persistCurrentRun(vm: ChatViewModel) {
    // Skipped while a snapshot awaits discard, while locked, on account mismatch, or before
    // restoreHistory has completed.
    if (
        vm.savedHistory() != null ||
        vm.isHistoryLocked() ||
        vm.boundAccountId() == null ||
        vm.accountProvider().currentAccountId() != vm.boundAccountId()
    ) return
    if (!vm.sessionController().completion().isCompleted) return
    val store = vm.runHistoryStore() ?: return
    val state = vm.stateFlow().value
    val runId = vm.sessionController().runId()
    val effectiveRunId = runId ?: vm.sessionController().resumeEventId()
    val replay = CurrentRunReplay(
        requestText = state.requestText,
        afterEventId = effectiveRunId,
        manualEffort = state.manualRunEffort,
        heldNotes = state.heldNotes,
    )
    // The replay is captured before launch, and UNDISPATCHED starts the coroutine in the caller
    // until its first suspension. On success the effective id, possibly the resume id, becomes the
    // run id.
    vm.scope().launch(start = CoroutineStart.UNDISPATCHED) {
        runCatching { withContext(Dispatchers.IO) { store.persistCurrentRun(replay) } }
            .onSuccess { vm.sessionController().setRunId(effectiveRunId) }
            .onFailure { if (it is CancellationException) throw it; vm.reportError("history", UiText.RUN_HISTORY_NOT_SAVED.messageOf()) }
    }
}

internal fun recordEffort(vm: ChatViewModel, level: EffortLevel?, previousState: SessionDetailUiState) {
    if (previousState.isInProgress()) return
    vm.stateFlow().update { draft ->
        val transitions = draft.rawEvents
        // Finds, by identity, where the previous state's events end; with no previous events this
        // is -1, so the search starts at the first event.
        val originIndex = transitions.indexOfLast { it === previousState.rawEvents.lastOrNull() }
        val firstTransition = draft.rawEvents
            .drop(originIndex + 1)
            .firstOrNull { it.type == SessionEventType.WORKFLOW_PHASE_CHANGED }
        // A following phase change without a timestamp clears the effort; with no phase change the
        // effort is kept with a null timestamp.
        val effort = level
            ?.takeUnless { firstTransition != null && firstTransition.ts == null }
            ?.let { ManualRunEffort(it, firstTransition?.ts) }
        draft.copy(manualRunEffort = effort)
    }
    persistCurrentRun(vm)
}

internal fun reportCommandError(vm: ChatViewModel, error: String?, detail: String?, stableMessage: String?) {
    val safeDetail = detail?.takeIf { it.isNotBlank() }
    when {
        // A stable message always wins, but the pending command stays when the error is a rejected
        // status.
        stableMessage != null -> {
            if (error !in rejectedStatuses) vm.clearPendingCommand()
            vm.showNotice(BannerText.Plain(stableMessage))
        }
        error in rejectedStatuses -> vm.showNotice(
            safeDetail?.let { BannerText.Plain(it) } ?: UiText.COMMAND_REJECTED.messageOf()
        )
        else -> { vm.clearPendingCommand(); safeDetail?.let { vm.showBanner(BannerText.Plain(it)) } }
    }
}

internal fun discardHistory(vm: ChatViewModel) {
    val saved = vm.savedHistory() ?: return
    if (vm.accountProvider().currentAccountId() != vm.boundAccountId()) error(vm.strings().resolve(UiText.ACCOUNT_CHANGED))
    // Writes the snapshot's runs and current run back to the store unless locked; the snapshot is
    // cleared either way, without waiting for the write.
    if (!vm.isHistoryLocked()) vm.scope().launch(start = CoroutineStart.UNDISPATCHED) {
        try {
            vm.runHistoryStore()?.persistRuns(saved.runs, saved.current)
        } catch (cause: CancellationException) { throw cause } catch (cause: Exception) {
            vm.logger().w("Refused run history not restored: runs=${saved.runs.size}, reason=${cause.message}")
            vm.reportError("history", UiText.RUN_HISTORY_NOT_SAVED.messageOf())
        }
    }
    vm.setSavedHistory(null)
}
