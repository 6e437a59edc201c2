/*
 * Adapts a FixtureStepState to the CommandSubmitter interface, so code that expects a submitter
 * can drive the fixture's state directly. Each call and property read goes straight to storeShots
 * with the same arguments and returns its result unchanged, null included. The adapter adds no
 * copies, locks or call-order rules of its own. Because it is a private top-level class, it can
 * only be built inside this file.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.api.image.PictureRole
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workflow.WorkflowModifiers
import com.bravitro.engine.api.workspace.FileLimitBand
import com.bravitro.engine.client.audio.ClientConfigStore
import com.bravitro.engine.client.endpoint.ReviewRepository
import com.bravitro.engine.client.render.storeshots.FixtureStepState
import com.bravitro.engine.client.screens.AudioActionHandler
import com.bravitro.engine.client.screens.CommandSubmitter
import com.bravitro.engine.client.screens.ComponentScope
import com.bravitro.engine.client.screens.ErrorState
import com.bravitro.engine.client.screens.EventSink
import com.bravitro.engine.client.screens.ImageDeliverable
import com.bravitro.engine.client.screens.ImageGenerationController
import com.bravitro.engine.client.screens.PendingFile
import com.bravitro.engine.client.screens.SessionDetails
import com.bravitro.engine.client.screens.state.SessionStatusState
import com.bravitro.engine.client.strings.StringResolver
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Forwards every [CommandSubmitter] member to [storeShots]; only the active flag
 * (always true) and the state flow, seeded with the given details, are its own.
 */
private class DelegatingReviewScreen(
    private val storeShots: FixtureStepState,
    initialDetails: SessionDetails,
) : CommandSubmitter {
    /**
     * This is never reassigned, so isActive() returns true before open() and after close() alike;
     * the forwarded open and close calls never touch it.
     */
    private val active: Boolean = true
    /**
     * This is built once per instance from initialDetails and exposed only as a read-only
     * StateFlow. Nothing in this class emits to it, so collectors see initialDetails as the
     * current value. Unlike the other flows, it does not follow storeShots.
     */
    override val stateFlow: StateFlow<SessionDetails> = MutableStateFlow(initialDetails)
    override fun open() = storeShots.open()
    override fun isActive(): Boolean = active
    override fun close() = storeShots.close()
    override fun setTitle(title: String) = storeShots.setTitle(title)
    override fun setFlag(key: String, flag: Boolean) = storeShots.setFlag(key, flag)
    override fun removeItem(key: String) = storeShots.removeItem(key)
    /**
     * Suspend forwards run in the caller's coroutine and hand back whatever storeShots returns, so
     * a null result reaches the caller untouched.
     */
    override suspend fun loadText(key: String): String? = storeShots.loadText(key)
    override suspend fun loadValue(key: String): String? = storeShots.loadValue(key)
    override fun splitPair(key: String): Pair<String, String> = storeShots.splitPair(key)
    /**
     * Properties use custom getters rather than stored values, so each read asks storeShots again
     * and sees any object it has since swapped in; this holds for every get() below.
     */
    override val draftHandlers: ComponentScope? get() = storeShots.draftHandlers
    override val currentName: String? get() = storeShots.currentName
    override val draft: EventSink? get() = storeShots.draft
    override val session: ImageGenerationController? get() = storeShots.session
    override val fields: Map<String, ImageDeliverable> get() = storeShots.fields
    override val settings: AudioActionHandler? get() = storeShots.settings
    override val uiState: StateFlow<SessionStatusState> get() = storeShots.uiState
    override val workspace: StringResolver get() = storeShots.workspace
    override val repository: ReviewRepository get() = storeShots.repository
    override val enabledFlow: StateFlow<Boolean> get() = storeShots.enabledFlow
    override val textFlow: StateFlow<String> get() = storeShots.textFlow
    override fun addItem(key: String) = storeShots.addItem(key)
    override val effortFlow: StateFlow<EffortLevel> get() = storeShots.effortFlow
    override val statusFlow: StateFlow<String> get() = storeShots.statusFlow
    override fun selectItem(key: String) = storeShots.selectItem(key)
    override fun setEffort(effort: EffortLevel?) = storeShots.setEffort(effort)
    override val flagFlow: StateFlow<Boolean> get() = storeShots.flagFlow
    override fun setEnabled(enabled: Boolean) = storeShots.setEnabled(enabled)
    override val busyFlow: StateFlow<Boolean> get() = storeShots.busyFlow
    override fun startWork() = storeShots.startWork()
    override fun stopWork() = storeShots.stopWork()
    /**
     * Both error and task may be null and are passed on as they are; whether task is ever invoked
     * is left to storeShots.
     */
    override fun reportError(key: String, error: Throwable?, task: (() -> Unit)?) =
        storeShots.reportError(key, error, task)
    override fun showMessage(key: String) = storeShots.showMessage(key)
    override fun hideMessage(key: String) = storeShots.hideMessage(key)
    override val savedFlow: StateFlow<Boolean> get() = storeShots.savedFlow
    override val loadingFlow: StateFlow<Boolean> get() = storeShots.loadingFlow
    override fun refresh() = storeShots.refresh()
    override fun reset() = storeShots.reset()
    /**
     * canApply and applyAction each go to storeShots on their own; this class never checks
     * canApply before forwarding applyAction.
     */
    override fun applyAction(action: ErrorState) = storeShots.applyAction(action)
    override fun canApply(action: ErrorState): Boolean = storeShots.canApply(action)
    override fun clearSelection() = storeShots.clearSelection()
    override fun setItems(items: List<PendingFile>) = storeShots.setItems(items)
    override val limitBand: FileLimitBand get() = storeShots.limitBand
    /**
     * The suspend block is handed over without being started here, so when and in which scope it
     * runs depends entirely on storeShots.
     */
    override fun runTask(task: suspend () -> Unit) = storeShots.runTask(task)
    override fun setSource(source: String) = storeShots.setSource(source)
    override fun setTarget(target: String) = storeShots.setTarget(target)
    override fun setPicture(key: String, role: PictureRole?) = storeShots.setPicture(key, role)
    override suspend fun loadImageBytes(key: String): ByteArray? = storeShots.loadImageBytes(key)
    override fun setVisible(visible: Boolean) = storeShots.setVisible(visible)
    override fun setName(name: String) = storeShots.setName(name)
    override fun submit() = storeShots.submit()
    override val events: Flow<Unit> get() = storeShots.events
    override fun setLoading(loading: Boolean) = storeShots.setLoading(loading)
    override val changes: Flow<Unit> get() = storeShots.changes
    /**
     * Arguments keep their positional order, and list and list1 share a type, so swapping them
     * would still compile but send each list to the other parameter.
     */
    override suspend fun uploadFiles(
        bytes: ByteArray,
        name: String,
        type: String,
        list: List<String>,
        list1: List<String>,
    ): String? = storeShots.uploadFiles(bytes, name, type, list, list1)
    /**
     * This suspends for exactly as long as storeShots.awaitReady does; no timeout or cancellation
     * handling is added here.
     */
    override suspend fun awaitReady() = storeShots.awaitReady()
    override val lastError: String? get() = storeShots.lastError
    override val tags: List<String> get() = storeShots.tags
    override val draftInfo: ClientConfigStore? get() = storeShots.draftInfo
    override fun clearDraft() = storeShots.clearDraft()
    override fun putOptions(key: String, options: Map<String, String>) =
        storeShots.putOptions(key, options)
    override fun putValue(key: String, value: String) = storeShots.putValue(key, value)
    override fun saveDraft() = storeShots.saveDraft()
    override fun putPair(key: String, value: String) = storeShots.putPair(key, value)
    override fun setOptions(options: Map<String, String>) = storeShots.setOptions(options)
    override fun load() = storeShots.load()
    override fun unload() = storeShots.unload()
    override fun setLabel(label: String) = storeShots.setLabel(label)
    override fun setHint(hint: String) = storeShots.setHint(hint)
    /**
     * The three Boolean flags are forwarded by position, so reordering them in either signature
     * changes behavior without any compiler error.
     */
    override fun startWorkflow(
        key: String,
        value: String,
        modifiers: WorkflowModifiers?,
        flag1: Boolean,
        flag2: Boolean,
        flag3: Boolean,
    ) = storeShots.startWorkflow(key, value, modifiers, flag1, flag2, flag3)
    override fun setCategory(category: String) = storeShots.setCategory(category)
    override fun pause() = storeShots.pause()
    override fun resume() = storeShots.resume()
    override val isReady: Boolean get() = storeShots.isReady
    /**
     * Each modifiers method forwards to the storeShots method of the same name, and a null
     * modifiers value is passed through rather than filtered out.
     */
    override fun setModifiers(modifiers: WorkflowModifiers?) = storeShots.setModifiers(modifiers)
    override fun addModifiers(modifiers: WorkflowModifiers?) = storeShots.addModifiers(modifiers)
    override fun removeModifiers(modifiers: WorkflowModifiers?) =
        storeShots.removeModifiers(modifiers)
    override fun clearModifiers(modifiers: WorkflowModifiers?) =
        storeShots.clearModifiers(modifiers)
    override fun retry() = storeShots.retry()
    override fun cancel() = storeShots.cancel()
    override val isSaved: Boolean get() = storeShots.isSaved
    override fun setNote(note: String) = storeShots.setNote(note)
    override fun confirm() = storeShots.confirm()
    override fun setAlias(alias: String) = storeShots.setAlias(alias)
    override suspend fun loadAlias(key: String): String? = storeShots.loadAlias(key)
    /**
     * A null value goes to storeShots.setOverride unchanged; this class has no separate path for
     * clearing an override.
     */
    override fun setOverride(key: String, value: String?) = storeShots.setOverride(key, value)
    override fun validate() = storeShots.validate()
    override fun prepare() = storeShots.prepare()
    override fun commit() = storeShots.commit()
    override fun rollback() = storeShots.rollback()
    override fun lock() = storeShots.lock()
    override fun unlock() = storeShots.unlock()
    override fun select() = storeShots.select()
    override fun deselect() = storeShots.deselect()
}
