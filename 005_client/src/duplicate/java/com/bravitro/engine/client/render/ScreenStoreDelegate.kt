/*
 * Adapts a StoreShotState to the ArtifactScreenController interface, so screen code written
 * against the controller can run on it. Almost every member passes its arguments straight to the
 * delegate and returns the delegate's result unchanged. Getter methods read the delegate property
 * of the same name. Only isActive and state are answered here rather than forwarded, so any rules
 * on call order come from the delegate alone. The class is private, so only code in this file can
 * create it.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workflow.WorkflowModifiers
import com.bravitro.engine.client.render.storeshots.StoreShotState
import com.bravitro.engine.client.screens.ArtifactScreenController
import com.bravitro.engine.client.screens.PickedFile
import com.bravitro.engine.client.screens.SessionDetailUiState
import com.bravitro.engine.client.screens.SessionFailure
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

// Forwards every controller call to [delegate] while exposing a fixed session state.
private class ScreenStoreDelegate(
    private val delegate: StoreShotState,
    sessionState: SessionDetailUiState,
) : ArtifactScreenController {
    /**
     * Fixed at true whatever the delegate is doing, so screen code that checks this flag always
     * treats the controller as active.
     */
    override val isActive: Boolean = true

    /**
     * The flow is built once from the constructor value, and this class never writes to it, so
     * collectors see that single value and nothing after it. The delegate's uiState, returned by
     * getUiState, is a separate value, and changes to it never reach this flow.
     */
    override val state: StateFlow<SessionDetailUiState> = MutableStateFlow(sessionState)

    /**
     * Expression-bodied getters like this one read the delegate's property again on each call
     * instead of caching it, so callers always get the delegate's current value.
     */
    override fun getSnapshotBuffer() = delegate.snapshotBuffer

    override fun getScreenDefaults() = delegate.screenDefaults

    override fun getActions() = delegate.actions

    override fun getPipelines() = delegate.pipelines

    override fun getFlags() = delegate.flags

    override fun refreshDefaults() {
        delegate.refreshDefaults()
    }

    override fun closeDialog() {
        delegate.closeDialog()
    }

    override fun beginStep(stepId: String) {
        delegate.beginStep(stepId)
    }

    override fun setStepDone(stepId: String, done: Boolean) {
        delegate.setStepDone(stepId, done)
    }

    override fun removeItem(messageId: String) {
        delegate.removeItem(messageId)
    }

    /**
     * Suspends on the caller's coroutine until the delegate returns, and passes a null result
     * through unchanged; loadDraft and fetchArtifact behave the same way.
     */
    override suspend fun resolveFilePath(fileName: String): String? = delegate.resolveFilePath(fileName)

    override suspend fun loadDraft(fileName: String): String? = delegate.loadDraft(fileName)

    /**
     * Returns the delegate's Pair as is, without checking or reordering its two parts.
     */
    override fun parseDraft(markdown: String): Pair<String, String> = delegate.parseDraft(markdown)

    override fun getStatusText() = delegate.statusText

    override fun getUiState() = delegate.uiState

    override fun getHost() = delegate.host

    override fun getRenderer() = delegate.renderer

    override fun getBusyFlow() = delegate.busyFlow

    override fun getTitleFlow() = delegate.titleFlow

    override fun getEffortLevelFlow() = delegate.effortLevelFlow

    override fun getComposerDraftFlow() = delegate.composerDraftFlow

    override fun setComposerDraft(draft: String) {
        delegate.setComposerDraft(draft)
    }

    override fun setStatusText(text: String) {
        delegate.setStatusText(text)
    }

    override fun setEffortLevel(level: EffortLevel?) {
        delegate.setEffortLevel(level)
    }

    override fun getReadyFlow() = delegate.readyFlow

    override fun setLoading(loading: Boolean) {
        delegate.setLoading(loading)
    }

    override fun playIntro() {
        delegate.playIntro()
    }

    override fun stopIntro() {
        delegate.stopIntro()
    }

    /**
     * The exception and the getWhen callback go to the delegate as given, including null, and
     * nothing is checked or invoked here.
     */
    override fun reportError(
        screen: String,
        exception: Throwable?,
        getWhen: (() -> Unit)?,
    ) {
        delegate.reportError(screen, exception, getWhen)
    }

    override fun selectTab(item: String) {
        delegate.selectTab(item)
    }

    override fun toggleTab(item: String) {
        delegate.toggleTab(item)
    }

    override fun getVisibleFlow() = delegate.visibleFlow

    override fun clearSession() {
        delegate.clearSession()
    }

    override fun markReady() {
        delegate.markReady()
    }

    override fun submitAction(event: SessionFailure) {
        delegate.submitAction(event)
    }

    /**
     * The delegate's Boolean comes back unchanged, so whatever the delegate reports about handling
     * the event is what the caller sees.
     */
    override fun handleAction(event: SessionFailure): Boolean = delegate.handleAction(event)

    override fun clearAll() {
        delegate.clearAll()
    }

    override fun setChatMessages(list: List<PickedFile>) {
        delegate.setChatMessages(list)
    }

    override fun getFileLimits() = delegate.fileLimits

    /**
     * The block is handed over without being run here, so the delegate decides when it runs and in
     * which scope.
     */
    override fun launchSession(block: suspend () -> Unit) {
        delegate.launchSession(block)
    }

    override fun setTheme(name: String) {
        delegate.setTheme(name)
    }

    override fun selectScreen(route: String) {
        delegate.selectScreen(route)
    }

    override fun setBusy(value: Boolean) {
        delegate.setBusy(value)
    }

    override fun setModelName(name: String) {
        delegate.setModelName(name)
    }

    override fun onResume() {
        delegate.onResume()
    }

    override fun getEvents() = delegate.events

    override fun setSkipEnabled(enabled: Boolean) {
        delegate.setSkipEnabled(enabled)
    }

    override fun getEffects() = delegate.effects

    /**
     * All five arguments are passed in the same order, and the byte array is the same object the
     * caller supplied, not a copy.
     */
    override suspend fun uploadAttachment(bytes: ByteArray, fileName: String, mime: String, comments: List<String>, targetModels: List<String>): String? = delegate.uploadAttachment(bytes, fileName, mime, comments, targetModels)

    override suspend fun awaitIdle() {
        delegate.awaitIdle()
    }

    override fun getLastError(): String? = delegate.lastError

    override fun getHistory(): List<String> = delegate.history

    override fun getModelRef() = delegate.modelRef

    override fun stopSession() {
        delegate.stopSession()
    }

    override fun recordMetadata(target: String, spawn: Map<String, String>) {
        delegate.recordMetadata(target, spawn)
    }

    override fun setVariable(name: String, value: String) {
        delegate.setVariable(name, value)
    }

    override fun resetQuiz() {
        delegate.resetQuiz()
    }

    override fun updateEntry(name: String, value: String) {
        delegate.updateEntry(name, value)
    }

    override fun applySettings(result: Map<String, String>) {
        delegate.applySettings(result)
    }

    override fun finishRun() {
        delegate.finishRun()
    }

    /**
     * The six arguments are forwarded by position. createBranch, forReview and resume are all
     * Booleans, so putting them in the wrong order would still compile but would silently swap
     * their meanings.
     */
    override fun startWorkflow(
        workflowType: String,
        filename: String,
        personaOverride: WorkflowModifiers?,
        createBranch: Boolean,
        forReview: Boolean,
        resume: Boolean,
    ) {
        delegate.startWorkflow(workflowType, filename, personaOverride, createBranch, forReview, resume)
    }

    override fun selectRoute(route: String) {
        delegate.selectRoute(route)
    }

    /**
     * Like hasPendingChanges, this reads the delegate's property afresh on each call.
     */
    override fun isRunning(): Boolean = delegate.isRunning

    override fun markDone() {
        delegate.markDone()
    }

    override fun onDone() {
        delegate.onDone()
    }

    override fun applyModifiers(modifiers: WorkflowModifiers?) {
        delegate.applyModifiers(modifiers)
    }

    override fun clearModifiers(modifiers: WorkflowModifiers?) {
        delegate.clearModifiers(modifiers)
    }

    override fun previewModifiers(modifiers: WorkflowModifiers?) {
        delegate.previewModifiers(modifiers)
    }

    override fun saveModifiers(modifiers: WorkflowModifiers?) {
        delegate.saveModifiers(modifiers)
    }

    override fun hasPendingChanges(): Boolean = delegate.hasPendingChanges

    override fun setWorkspace(path: String) {
        delegate.setWorkspace(path)
    }

    override fun pauseSession() {
        delegate.pauseSession()
    }

    override fun setErrorMessage(message: String) {
        delegate.setErrorMessage(message)
    }

    override suspend fun fetchArtifact(url: String): String? = delegate.fetchArtifact(url)

    override fun attachFile(path: String, name: String?) {
        delegate.attachFile(path, name)
    }

    override fun startRecording() {
        delegate.startRecording()
    }

    override fun stopRecording() {
        delegate.stopRecording()
    }

    override fun flush() {
        delegate.flush()
    }

    /**
     * Only the delegate is closed, because this wrapper holds nothing of its own. The state flow
     * above stays readable after close.
     */
    override fun close() {
        delegate.close()
    }

    override fun retryRun() {
        delegate.retryRun()
    }

    override fun cancelRun() {
        delegate.cancelRun()
    }

    override fun dismissDialog() {
        delegate.dismissDialog()
    }

    override fun refreshSession() {
        delegate.refreshSession()
    }
}
