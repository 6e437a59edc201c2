package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.git.ProjectFileTree
import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.api.plan.ProjectOverviewResponse
import com.bravitro.engine.api.session.ArtifactFileReadResponse
import com.bravitro.engine.api.session.CreateSessionRequest
import com.bravitro.engine.api.session.CreateSessionResponse
import com.bravitro.engine.api.session.SessionListResponse
import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.api.workflow.WorkflowRpcStatusResponse
import com.bravitro.engine.api.workspace.FileLimitBand
import com.bravitro.engine.api.workspace.PlanLimits
import com.bravitro.engine.client.mirror.GitMirrorSource
import com.bravitro.engine.client.mirror.MirrorClient2
import com.bravitro.engine.client.mirror.importFiles
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.callRpc
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.screens.state.LoadState
import com.bravitro.engine.client.storage.ProjectFolderBinding
import com.bravitro.engine.client.storage.ProjectStorage
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlinx.collections.immutable.toImmutableList
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * One project (a plan of the projects list): the plan from `plans.get`, its chats, and the file
 * tree of the folder bound to it on this device, listed through git or a plain walk without the
 * mirror's ignored and secret files.
 */
class ProjectDetailComponent(
    private val store: AccountStateStore,
    override val projectId: String,
    private val binding: ProjectFolderBinding,
    private val strings: StringResolver,
    private val onBack: () -> Unit,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main),
    /** Opens a chat of the project by its session id. */
    private val onOpenSession: (String) -> Unit = {},
) : ProjectDetailViewModel {
    private val accountId = store.currentAccountId()
    private val log = Logger.withTag("ProjectDetail")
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
                val plan = AtomicReference<PlanDto?>()
                val sessions = AtomicReference<List<SessionSummary>?>()
                val latestSessionId = AtomicReference<String?>()
                val files = AtomicReference<List<String>?>()
                val chatsError = AtomicReference<String?>()
                // The plan and the project's chats load together; the title shows as soon as the plan is in.
                coroutineScope { PlanStateLoader(plan, this@ProjectDetailComponent, sessions, latestSessionId, files, chatsError)(this) }
                val statuses = coroutineScope { WorkflowStatusesLoader(sessions.get()!!, this@ProjectDetailComponent)(this) }.toMap()
                val folder = binding.resolveFolder(projectId)
                val overview = fetchOverview()
                project.value = LoadState.Content(
                    ProjectDetailUi(
                        id = plan.get()!!.id,
                        title = plan.get()!!.title,
                        tasks = persistentListOf(),
                        refreshError = chatsError.get(),
                        files = files.get()!!.toImmutableList(),
                        latestSessionId = latestSessionId.get(),
                        liveness = statuses[latestSessionId.get()]?.currentPhase?.let(LiveChatSource::LivePhase) ?: LiveChatSource.Idle,
                        sessions = sessions.get()!!.toImmutableList(),
                        repoUrl = plan.get()!!.repoUrl,
                        needsFolder = folder == null,
                        folderBound = folder != null,
                        folderPath = folder,
                        overview = overview,
                        resultFiles = resultFiles(overview, folder).toImmutableList(),
                        // The project's folder lives on another device: the tree says its files aren't here.
                        filesOnOtherDevice = fetchProjectEntry(plan.get()!!.deviceId) { e ->
                            log.w(e) { "no device identity: the other-device note stays off" }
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

    /** What the project's chats made (`project.overview`); null when it can't be had, and the results list stays empty. */
    private suspend fun fetchOverview(): ProjectOverviewResponse? =
        runCatching { callRpc<ProjectOverviewResponse>(store, "project.overview", buildJsonObject { put("project_id", projectId) }) }
            .onFailure { if (it is CancellationException) throw it; log.w(it) { "no project overview" } }
            .getOrNull()

    /** One row per file of each result, newest first; a file the bound folder holds is on this device. */
    private fun resultFiles(overview: ProjectOverviewResponse?, folder: String?): List<ProjectFileItem> =
        overview?.results.orEmpty().sortedByDescending { it.updatedAtMs ?: 0L }.flatMap { result ->
            result.paths.map { path ->
                val local = folder?.let { File(it, path) }?.takeIf { it.isFile }
                ProjectFileItem(
                    key = "${result.sessionId}/$path",
                    name = path.substringAfterLast('/'),
                    path = path,
                    sessionId = result.sessionId,
                    chatTitle = result.title,
                    usedAtMs = result.updatedAtMs,
                    sizeBytes = local?.length(),
                    onDevice = local != null,
                    result = result,
                )
            }
        }

    private val opened = MutableStateFlow<ProjectFileItem?>(null)
    override val openedFile: StateFlow<ProjectFileItem?> = opened.asStateFlow()

    override fun onOpenFile(file: ProjectFileItem) {
        opened.value = file
    }

    override fun onCloseFile() {
        opened.value = null
    }

    override suspend fun readResultFile(file: ProjectFileItem): String? = file.sessionId?.let { readSessionFile(store, it, file.path) }

    override fun dismiss() = onBack.invoke()

    override fun onBindFolder(path: String) {
        // A folder outside this account's namespace is refused by the binding.
        if (runCatching { binding.bindFolder(projectId, path) }.isFailure) return onFolderBindingFailed()
        refresh()
    }

    override fun onFolderBindingFailed() {
        val current = project.value as? LoadState.Content ?: return
        project.value = LoadState.Content(current.data.copy(refreshError = strings.resolve(UiText.PROJECT_FOLDER_NO_ACCESS)))
    }

    override fun onBack() = dismiss()

    override fun onRefresh() = refresh()

    override fun onFolderSelected(path: String) = onBindFolder(path)

    /** Binds the project's own folder in app storage, made when it has none. */
    override fun onUseDefaultFolder() {
        scope.launch {
            runCatching { binding.resolveOrReconnect(ProjectStorage(scope, binding), projectId) }
                .onSuccess { refresh() }.onFailure { if (it is CancellationException) throw it; onFolderBindingFailed() }
        }
    }

    /** A new chat in this project, working in its folder; it opens at once. */
    override fun onFreshSession() {
        scope.launch {
            try {
                val request = CreateSessionRequest(projectId, binding.resolveFolder(projectId))
                val response = store.httpClient.post("/v1/sessions") { contentType(ContentType.Application.Json); setBody(request) }
                onOpenSession(checkResponse(response, store, "new chat").body<CreateSessionResponse>().sessionId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                log.w(e) { "no new chat in the project" }
            }
        }
    }

    /** Stops the run of the project's latest chat. */
    override fun onStopSession() {
        val sessionId = (project.value as? LoadState.Content)?.data?.latestSessionId ?: return
        scope.launch {
            runCatching { callRpc<kotlinx.serialization.json.JsonElement>(store, "workflow.abort", buildJsonObject { put("session_id", sessionId) }) }
                .onFailure { if (it is CancellationException) throw it; log.w(it) { "the run did not stop" } }
            refresh()
        }
    }

    override fun onOpenSessionHistory(sessionId: String) = onOpenSession(sessionId)

    override fun fileLimitBand(): FileLimitBand = store.bootstrap.value?.second?.fileLimits ?: PlanLimits.freeBand

    /** Writes picked files into the project's folder; its tree then lists them. */
    override fun onFilesPicked(picked: List<PickedFile>) {
        val folder = binding.resolveFolder(projectId) ?: return onFolderBindingFailed()
        scope.launch {
            runCatching { importFiles(MirrorClient2(), folder, picked, fileLimitBand()) }
                .onFailure { if (it is CancellationException) throw it; log.w(it) { "picked files not written" } }
            refresh()
        }
    }

    // What the project's loaders ask of it (they name it PlanService: `plans.get` answers with the project).
    val planId: String get() = projectId

    fun accountStore(): AccountStateStore = store

    /** Whether the account this project was opened for is still the signed-in one. */
    fun accountGuard(): AccountGuard = AccountGuard { store.currentAccountId() == accountId }

    fun state(): MutableStateFlow<LoadState<ProjectDetailUi>> = project

    fun logger(): Logger = log

    fun textResolver(): StringResolver = strings

    /** The project's chats, newest first. */
    suspend fun fetchProjectChats(): List<SessionSummary> {
        val response = store.httpClient.get("/v1/sessions") { parameter("include_history", true); parameter("limit", 100) }
        return checkResponse(response, store, "project chats").body<SessionListResponse>().sessions.filter { it.planId == projectId }
    }

    /** The run state of a chat that is running; null for one that isn't. */
    suspend fun workflowStatus(summary: SessionSummary): WorkflowRpcStatusResponse? =
        if (!summary.active) null
        else callRpc<WorkflowRpcStatusResponse>(store, "workflow.status", buildJsonObject { put("session_id", summary.sessionId) })
}

/** The file [path] of the chat [sessionId] (`session.files.read`), its bytes as the client reads a file's text. */
suspend fun readSessionFile(store: AccountStateStore, sessionId: String, path: String): String =
    callRpc<ArtifactFileReadResponse>(store, "session.files.read", buildJsonObject { put("session_id", sessionId); put("path", path) }).content

/** The name the project's loaders give the project detail. */
typealias PlanService = ProjectDetailComponent

fun interface AccountGuard {
    fun isCurrentAccount(): Boolean
}
