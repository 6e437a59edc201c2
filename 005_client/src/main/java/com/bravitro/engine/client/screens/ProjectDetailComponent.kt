package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.git.ProjectFileTree
import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.client.mirror.GitMirrorSource
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.callRpc
import com.bravitro.engine.client.screens.state.LoadState
import com.bravitro.engine.client.storage.ProjectFolderBinding
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * One project (a plan of the projects list): the plan from `plans.get`, and the file tree of the
 * folder bound to it on this device, listed through git or a plain walk without the mirror's
 * ignored and secret files.
 */
class ProjectDetailComponent(
    private val store: AccountStateStore,
    override val projectId: String,
    private val binding: ProjectFolderBinding,
    private val strings: StringResolver,
    private val onBack: () -> Unit,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main),
) : ProjectDetailViewModel {
    private val project = MutableStateFlow<LoadState<ProjectDetailUi>>(LoadState.Loading)
    override val projectStateFlow: StateFlow<LoadState<ProjectDetailUi>> = project.asStateFlow()

    private val tree = MutableStateFlow<LoadState<ProjectFileTree>>(LoadState.Loading)
    override val fetchState: StateFlow<LoadState<ProjectFileTree>> = tree.asStateFlow()

    private var loadJob: Job? = null

    init {
        refresh()
    }

    override fun refresh() {
        loadJob?.cancel()
        loadJob = scope.launch {
            try {
                val plan = callRpc<PlanDto>(store, "plans.get", buildJsonObject { put("plan_id", projectId) })
                val folder = binding.resolveFolder(projectId)
                project.value = LoadState.Content(
                    ProjectDetailUi(
                        id = plan.id,
                        title = plan.title,
                        tasks = persistentListOf(),
                        repoUrl = plan.repoUrl,
                        needsFolder = folder == null,
                        folderBound = folder != null,
                        folderPath = folder,
                        // The project's folder lives on another device: the tree says its files aren't here.
                        filesOnOtherDevice = fetchProjectEntry(plan.deviceId) { e ->
                            Logger.withTag("ProjectDetail").w(e) { "no device identity: the other-device note stays off" }
                        },
                    ),
                )
                loadFiles(folder)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                project.value = LoadState.Error(e.message ?: strings.resolve(UiText.PROJECT_NOT_FOUND), retryable = true)
            }
        }
    }

    private suspend fun loadFiles(folder: String?) {
        if (folder == null) {
            tree.value = LoadState.Empty
            return
        }
        tree.value = try {
            // An empty folder is a listing too: the folder section tells it apart from no folder (Empty).
            LoadState.Content(GitMirrorSource().listFolder(folder))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            LoadState.Error(e.message ?: strings.resolve(UiText.PROJECT_FILES_OPEN_FAILED), retryable = true)
        }
    }

    override fun dismiss() = onBack()

    override fun onBindFolder(path: String) {
        // A folder outside this account's namespace is refused by the binding.
        if (runCatching { binding.bindFolder(projectId, path) }.isFailure) return onFolderBindingFailed()
        refresh()
    }

    override fun onFolderBindingFailed() {
        val current = project.value as? LoadState.Content ?: return
        project.value = LoadState.Content(current.data.copy(refreshError = strings.resolve(UiText.PROJECT_FOLDER_NO_ACCESS)))
    }
}
