/*
 * Supplies a fixed project-detail view model for render mode. projectStateFlow exposes one Content
 * state for project "review", built from the SampleData.reviewSession chats, with one result and
 * two materials in its overview. The other flows start at fixed values: selected chat "chat-3", an
 * empty file tree, no pending selection and no opened file. No method in the class writes to them.
 * Every action has an empty body or returns null, so calls never change what a screen shows, and
 * the SkillRpcClient is built only when controller is first read.
 */
package com.bravitro.engine.client.render.assist

import com.bravitro.engine.client.desktop.DesktopFlavor
import androidx.compose.foundation.lazy.LazyListState

import com.arkivanov.decompose.Child
import com.arkivanov.decompose.router.panels.ChildPanels
import com.arkivanov.decompose.router.panels.ChildPanelsMode
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.bravitro.engine.api.git.ProjectFileTree
import com.bravitro.engine.api.plan.ProjectMaterialMetadata
import com.bravitro.engine.api.plan.ProjectOverviewResponse
import com.bravitro.engine.api.plan.ProjectResultMetadata
import com.bravitro.engine.api.workspace.FileLimitBand
import com.bravitro.engine.api.workspace.PlanLimits
import com.bravitro.engine.client.mirror.FileStat
import com.bravitro.engine.client.nav.FileTreePanel
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.screens.CloudProvider
import com.bravitro.engine.client.screens.PickedFile
import com.bravitro.engine.client.screens.ProjectDetailUi
import com.bravitro.engine.client.screens.ProjectDetailViewModel
import com.bravitro.engine.client.screens.ProjectFileItem
import com.bravitro.engine.client.screens.SectionExpansionState
import com.bravitro.engine.client.screens.SkillRpcClient
import com.bravitro.engine.client.screens.state.LoadState

import kotlinx.collections.immutable.ImmutableMap
import kotlinx.collections.immutable.PersistentSet
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.persistentMapOf
import kotlinx.collections.immutable.persistentSetOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Sample [ProjectDetailViewModel] with fixed data; its own actions do nothing.
 */
internal class SampleProjectComponent : ProjectDetailViewModel {
    /**
     * A getter rather than a stored value, so lazyController, declared further down, is read only
     * at call time after the instance is fully initialized; a stored initializer here would run
     * before lazyController exists and fail.
     */
    val controller: SkillRpcClient get() = lazyController.value

    /**
     * Reads SampleData.reviewSession while SampleData itself is still initializing
     * projectComponent; this works only because reviewSession is declared above projectComponent
     * there, so reordering those fields would leave this read without its value.
     */
    private val projectState: StateFlow<LoadState<ProjectDetailUi>> = MutableStateFlow(
        LoadState.Content(
            ProjectDetailUi(
                id = "review",
                title = "Flat in Arroios",
                tasks = persistentListOf(),
                sessions = SampleData.reviewSession.chats.toImmutableList(),
                overview = ProjectOverviewResponse(
                    results = listOf(
                        ProjectResultMetadata(
                            sessionId = "chat-1",
                            title = "Note to my landlord about the heater",
                            paths = listOf("document.md"),
                        ),
                    ),
                    materials = listOf(
                        ProjectMaterialMetadata(
                            sessionId = "chat-1",
                            path = "heater-photo.jpeg",
                        ),
                        ProjectMaterialMetadata(
                            sessionId = "chat-4",
                            path = "lease-2024.pdf",
                        ),
                    ),
                    materialsAvailable = true,
                ),
                // The latest chat is one present in the session list.
                latestSessionId = "chat-3",
                folderBound = true,
            ),
        ),
    )

    /**
     * Returns the same flow instance on every read, so collectors all observe the single fixed
     * Content value.
     */
    override val projectStateFlow: StateFlow<LoadState<ProjectDetailUi>> get() = projectState

    override val projectId: String = "review"

    /**
     * The default lazy mode synchronizes, so createTreeController runs at most once even if
     * controller is first read from several threads.
     */
    private val lazyController = lazy { createTreeController() }

    /**
     * Matches latestSessionId in projectState, and that id is one of the reviewSession chats, so
     * the selection points at a listed row.
     */
    val selectedChatId: StateFlow<String?> = MutableStateFlow("chat-3")

    val pendingSelection: StateFlow<String?> = MutableStateFlow(null)

    val sectionState: StateFlow<SectionExpansionState> = MutableStateFlow(SectionExpansionState())

    /**
     * Content with an empty file tree rather than a loading state, so no spinner is shown.
     */
    override val fetchState: StateFlow<LoadState<ProjectFileTree>> = MutableStateFlow(LoadState.Content(ProjectFileTree.empty()))

    val materialStatuses: StateFlow<ImmutableMap<String, FileStat>> = MutableStateFlow(persistentMapOf())

    val expandedKeys: StateFlow<PersistentSet<String>> = MutableStateFlow(persistentSetOf())

    /**
     * Nothing in this class assigns busy, so isBusy always reads false.
     */
    private var busy: Boolean = false
    val isBusy: Boolean get() = busy

    /**
     * Only the main slot is given, holding FileTreePanel with a Unit instance; the remaining type
     * parameters are Nothing, so no other panel can be created.
     */
    val panels: Value<ChildPanels<*, *, *, *, *, *>> = MutableValue(
        ChildPanels<FileTreePanel, Unit, Nothing, Nothing, Nothing, Nothing>(
            main = Child.Created(FileTreePanel, Unit),
        ),
    )

    /**
     * fileLimitBand() returns this same value, so both the property and the override report the
     * free band.
     */
    val fileLimit: FileLimitBand = PlanLimits.freeBand

    /** A fresh list state, scrolled to the top. */
    val listState: LazyListState = LazyListState()

    /**
     * These overrides and the plain methods below have empty bodies, so each call leaves every
     * flow at its starting value.
     */
    override fun refresh() {}
    override fun dismiss() {}
    fun selectChat(sessionId: String) {}
    fun clearPending() {}
    fun toggleSection(section: String) {}
    fun setProvider(provider: CloudProvider) {}
    fun renameItem(oldName: String, newName: String) {}
    fun clearErrors() {}
    fun setPanelsMode(mode: ChildPanelsMode) {}
    /**
     * Always null, so no title lookup ever resolves.
     */
    suspend fun resolveTitle(sessionId: String): String? = null

    fun selectModel(modelName: String) {}

    suspend fun loadModelLabel(modelId: String): String? = null

    fun stop() {}
    fun collapseAll() {}
    fun expandAll() {}
    fun moveItem(src: String, dst: String) {}
    fun pause() {}
    fun resume() {}

    fun dismissNotice() {}

    fun dismissAll() {}

    fun copyItem(src: String, dst: String) {}

    fun removeItem(key: String) {}

    fun reloadFiles() {}

    fun openFile() {}

    fun closeFile() {}

    fun markSeen() {}

    /** projectState stays unchanged. */
    fun addResult(metadata: ProjectResultMetadata) {}
    fun updatePlan(planName: String) {}
    fun retryFetch() {}
    fun cancelFetch() {}
    fun syncFiles() {}
    fun addFiles(files: List<PickedFile>) {}
    /**
     * The block is never invoked, so any suspend work passed here does not run.
     */
    fun runAction(block: suspend () -> Unit) {}
    override fun onBack() {}
    override fun onRefresh() {}
    override fun onFreshSession() {}
    override fun onStopSession() {}
    override fun onOpenSessionHistory(sessionId: String) {}
    override fun onFolderSelected(path: String) {}
    override fun onUseDefaultFolder() {}
    override fun onFolderBindingFailed() {}
    override fun onBindFolder(path: String) {}
    /**
     * Returns the free band held in fileLimit.
     */
    override fun fileLimitBand(): FileLimitBand = fileLimit
    override fun onFilesPicked(picked: List<PickedFile>) {}
    override fun onOpenFile(file: ProjectFileItem) {}

    /** No result file opens: the sample files are not on this device. */
    override val openedFile: StateFlow<ProjectFileItem?> = MutableStateFlow(null)
    override fun onCloseFile() {}
    /**
     * Returns null for every file, which agrees with openedFile never holding a file.
     */
    override suspend fun readResultFile(file: ProjectFileItem): String? = null

    companion object {
        /**
         * Each call builds a new client from a freshly loaded DesktopFlavor; the lazy in the
         * instance keeps this to one call per SampleProjectComponent.
         */
        private fun createTreeController(): SkillRpcClient = SkillRpcClient(
            client = AccountStateStore(DesktopFlavor.load()),
        )

        /**
         * Has an empty body, so there is no shared state for it to clear.
         */
        fun resetState() {}
    }
}
