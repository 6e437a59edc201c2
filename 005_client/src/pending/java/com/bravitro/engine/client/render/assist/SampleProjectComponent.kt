package com.bravitro.engine.client.render.assist

import com.bravitro.engine.client.desktop.DesktopFlavor
import androidx.compose.foundation.lazy.LazyListState

import com.arkivanov.decompose.Child
import com.arkivanov.decompose.router.panels.ChildPanels
import com.arkivanov.decompose.router.panels.ChildPanelsMode
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.bravitro.engine.api.git.GitInfo
import com.bravitro.engine.api.plan.ProjectMaterialMetadata
import com.bravitro.engine.api.plan.ProjectOverviewResponse
import com.bravitro.engine.api.plan.ProjectResultMetadata
import com.bravitro.engine.api.workspace.FileLimitBand
import com.bravitro.engine.api.workspace.WorkspaceConfigHolder
import com.bravitro.engine.client.mirror.FileStat
import com.bravitro.engine.client.nav.FileTreePanel
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.screens.CloudProvider
import com.bravitro.engine.client.screens.PickedFile
import com.bravitro.engine.client.screens.ProjectDetailUi
import com.bravitro.engine.client.screens.ProjectDetailViewModel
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
     * Resolved through lazyController on first read, so an AccountStateStore and SkillRpcClient
     * are created only when a screen asks for the controller.
     */
    override val controller: SkillRpcClient get() = lazyController.value

    /**
     * A single Content state that no action replaces. Its sessions come from
     * SampleData.reviewSession, so both screens show the same chats.
     */
    private val projectState: StateFlow<LoadState<ProjectDetailUi>> = MutableStateFlow(
        LoadState.Content(
            ProjectDetailUi(
                projectId = "review",
                projectName = "Flat in Arroios",
                items = persistentListOf(),
                sessions = SampleData.reviewSession.sessions.toImmutableList(),
                fetchedOverview = ProjectOverviewResponse(
                    projects = listOf(
                        ProjectResultMetadata(
                            sessionId = "chat-1",
                            title = "Note to my landlord about the heater",
                            files = listOf("document.md"),
                        ),
                    ),
                    entries = listOf(
                        ProjectMaterialMetadata(
                            sourceSessionId = "chat-1",
                            filename = "heater-photo.jpeg",
                        ),
                        ProjectMaterialMetadata(
                            sourceSessionId = "chat-4",
                            filename = "lease-2024.pdf",
                        ),
                    ),
                    hasMaterials = true,
                ),
                // The latest chat is one present in the session list.
                latestChatSessionId = "chat-3",
                hasFolderAccess = true,
                filesLoading = false,
            ),
        ),
    )

    override val projectStateFlow: StateFlow<LoadState<ProjectDetailUi>> get() = projectState

    override val projectId: String = "review"

    /**
     * Declared after the getter above but only read on first access, so the order of
     * initialization here does not matter.
     */
    private val lazyController = lazy { createTreeController() }

    /**
     * Kept equal to latestChatSessionId so the selected chat and the latest chat are the same row.
     */
    override val selectedChatId: StateFlow<String?> = MutableStateFlow("chat-3")

    override val pendingSelection: StateFlow<String?> = MutableStateFlow(null)

    override val sectionState: StateFlow<SectionExpansionState> = MutableStateFlow(SectionExpansionState())

    /**
     * Content with an empty GitInfo rather than a loading state, so no spinner is shown.
     */
    override val fetchState: StateFlow<LoadState<GitInfo>> = MutableStateFlow(LoadState.Content(GitInfo.empty()))

    override val materialStatuses: StateFlow<ImmutableMap<String, FileStat>> = MutableStateFlow(persistentMapOf())

    override val expandedKeys: StateFlow<PersistentSet<String>> = MutableStateFlow(persistentSetOf())

    /**
     * Never set anywhere in this class, so isBusy always reads false.
     */
    private var busy: Boolean = false
    override val isBusy: Boolean get() = busy

    /**
     * One created main panel with no details or extra panels; setPanelsMode does not change it.
     */
    override val panels: Value<ChildPanels<*, *, *, *, *, *>> = MutableValue(
        ChildPanels<FileTreePanel, Unit, Nothing, Nothing, Nothing, Nothing>(
            main = Child.Created(FileTreePanel, Unit),
        ),
    )

    override val fileLimit: FileLimitBand = WorkspaceConfigHolder.defaultFileLimit()

    /**
     * Overrides only to return the interface default, so the behaviour is whatever that default
     * is.
     */
    override val listState: LazyListState get() = super.listState

    override fun refresh() {}
    override fun dismiss() {}
    override fun selectChat(sessionId: String) {}
    override fun clearPending() {}
    override fun toggleSection(section: String) {}
    override fun setProvider(provider: CloudProvider) {}
    override fun renameItem(oldName: String, newName: String) {}
    override fun clearErrors() {}
    override fun setPanelsMode(mode: ChildPanelsMode) {}
    /**
     * Title and model-label lookups finish at once with null, so callers fall back to their
     * no-title display.
     */
    override suspend fun resolveTitle(sessionId: String): String? = null

    override fun selectModel(modelName: String) {}

    override suspend fun loadModelLabel(modelId: String): String? = null

    override fun stop() {}
    override fun collapseAll() {}
    override fun expandAll() {}
    override fun moveItem(src: String, dst: String) {}
    override fun pause() {}
    override fun resume() {}

    override fun dismissNotice() {}

    /**
     * Delegates to the interface default instead of doing nothing, unlike most of the actions
     * here.
     */
    override fun dismissAll() {
        super<ProjectDetailViewModel>.dismissAll()
    }

    /**
     * Also uses the interface default rather than a no-op.
     */
    override fun copyItem(src: String, dst: String) {
        super<ProjectDetailViewModel>.copyItem(src, dst)
    }

    override fun removeItem(key: String) {}

    override fun reloadFiles() {}

    override fun openFile() {}

    override fun closeFile() {}

    override fun markSeen() {}

    /**
     * Passes the metadata to the interface default; projectState itself stays unchanged.
     */
    override fun addResult(metadata: ProjectResultMetadata) {
        super.addResult(metadata)
    }
    override fun updatePlan(planName: String) {}
    override fun retryFetch() {}
    override fun cancelFetch() {}
    override fun syncFiles() {}
    override fun addFiles(files: List<PickedFile>) {}
    /**
     * The block is dropped without being run.
     */
    override fun runAction(block: suspend () -> Unit) {}
    companion object {
        /**
         * Each call builds a new store from RootFactory's flavor spec; it is called only once,
         * through lazyController.
         */
        private fun createTreeController(): SkillRpcClient = SkillRpcClient(
            stateStore = AccountStateStore(DesktopFlavor.load()),
        )

        fun resetState() {}
    }
}
