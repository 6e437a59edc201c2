/*
 * Shows the user's projects and handles creating and deleting them, with every server call going
 * through the private JSON-RPC helper rpc. The plans, runMarks, pendingDelete, busy and error
 * state flows are the screen's whole output, and every action updates them from coroutines in one
 * lifecycle-bound scope. Loading lists the plans, drops the default-chats kind, sorts them, and
 * then adds run marks from one sessions fetch. Create and delete both reload the list afterwards,
 * and an expired session is always handed to onProjectsChanged instead of being shown as an error.
 */
package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.lifecycle.coroutines.coroutineScope
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.json.JsonCodec
import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.api.plan.PlanListResponse
import com.bravitro.engine.api.plan.ProjectDeleteRequest
import com.bravitro.engine.api.plan.ProjectKind
import com.bravitro.engine.api.session.SessionListResponse
import com.bravitro.engine.client.auth.ActionProofIssuer
import com.bravitro.engine.client.auth.DeviceRegistrar
import com.bravitro.engine.client.notice2.ErrorMapper
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.mirror.Mirror
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.RpcCalls
import com.bravitro.engine.client.net.RpcException
import com.bravitro.engine.client.net.SessionExpiredException
import com.bravitro.engine.client.net.SpeechTokenClient
import com.bravitro.engine.client.platform.PlatformDispatchers
import com.bravitro.engine.client.screens.chats.ChatRow
import com.bravitro.engine.client.screens.chats.ChatStatus
import com.bravitro.engine.client.screens.state.ScreenStateHelper
import com.bravitro.engine.client.screens.state.UiState
import com.bravitro.engine.client.storage.CacheStore
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap
import kotlinx.collections.immutable.persistentMapOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toImmutableMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlin.time.Clock
import kotlin.random.Random

/**
 * Projects list: loads the user's plans (projects) via the `plan.list` RPC,
 * on resume and on refresh. Selecting a plan opens it.
 */
class ProjectsListComponent(
    componentContext: ComponentContext,
    private val apiClient: SpeechTokenClient,
    private val onOpenProject: (String) -> Unit,
    private val onProjectsChanged: () -> Unit,
    private val onBack: () -> Unit = {},
    override val createAllowed: Boolean = true,
    override val deleteAllowed: Boolean = createAllowed,
    private val strings: StringResolver,
) : ComponentContext by componentContext, InstanceKeeper.Instance, ProjectsListContent {

    // Essenty's coroutineScope cancels this scope when the lifecycle is destroyed, and
    // SupervisorJob keeps one failed launch from cancelling the others.
    private val scope: CoroutineScope = coroutineScope(Dispatchers.Main + SupervisorJob())
    // Per-project folder selection.
    private val settingsStore = apiClient.createCache()

    // Per-project folder persistence + app-default auto-assignment.
    private val projectStore = CacheStore(scope, settingsStore)

    // Only loadProjects assigns this, so only list refreshes supersede each other; create and
    // delete jobs are never cancelled here.
    private var refreshJob: Job? = null

    // Starts as Loading, so the first resume always reaches the load path.
    private val _plans = MutableStateFlow<UiState<ImmutableList<PlanDto>>>(UiState.Loading)
    override val plans: StateFlow<UiState<ImmutableList<PlanDto>>> = _plans.asStateFlow()
    /** Run-status marks per project id, from `GET /v1/sessions`. */
    private val _runMarks = MutableStateFlow<ImmutableMap<String, ChatStatus>>(persistentMapOf())
    override val runMarks: StateFlow<ImmutableMap<String, ChatStatus>> = _runMarks.asStateFlow()

    // Holds the title, folder and message of a create the server rejected as an existing project;
    // confirmDuplicateCreate replays it with allow_duplicate.
    private val _pendingDelete = MutableStateFlow<ProjectFormState?>(null)
    override val pendingDelete: StateFlow<ProjectFormState?> = _pendingDelete.asStateFlow()

    // True while a create is in flight; startCreate ignores new requests until its finally block
    // clears it.
    private val _busy = MutableStateFlow(false)
    override val busy: StateFlow<Boolean> = _busy.asStateFlow()

    // Last create/delete failure. Cleared on dismiss and on the next create attempt.
    private val _error = MutableStateFlow<String?>(null)
    override val error: StateFlow<String?> = _error.asStateFlow()

    // Zero means no load has succeeded yet, which disables the staleness skip in onResume.
    private var lastRefreshMillis: Long = 0L

    private val logger = Logger.withTag("ProjectsList")

    init {
        // Refresh on resume if more than 30 s stale.
        lifecycle.subscribe(object : Lifecycle.Callbacks {
            // Once plans are Loaded, resuming never reloads; refreshProjects is the only way to
            // update a loaded list.
            override fun onResume() {
                if (ScreenStateHelper.isLoaded(_plans.value)) return
                val last = lastRefreshMillis
                // The staleness window only applies when the state is not Loaded. For example, a
                // failed refresh at 1_020_000 ms after a success at 1_000_000 ms leaves Error, and
                // a resume at 1_025_000 ms is 25 s after the success, so it skips.
                if (last != 0L && Clock.System.now().toEpochMilliseconds() - last < 30_000L) return
                loadProjects()
            }
        })
    }

    // Returns without loading once the client is closed, which leaves the current state unchanged.
    private fun loadProjects() {
        if (apiClient.isClosed()) return
        // Cancel a prior in-flight refresh.
        refreshJob?.cancel()
        refreshJob = scope.launch {
            // A refresh keeps the loaded list visible, while Error or Empty switches back to the
            // Loading spinner.
            if (_plans.value !is UiState.Loaded) {
                _plans.value = UiState.Loading
            }
            try {
                val response = rpc("plan.list", JsonObject(emptyMap()), PlanListResponse.serializer())
                // The timestamp is set only after a successful call, so failures never start the
                // 30 s skip window.
                lastRefreshMillis = Clock.System.now().toEpochMilliseconds()
                val sorted = response.plans
                    .filter { it.projectKind != ProjectKind.DEFAULT_CHATS }
                    .sortedWith(PlanActivityComparator()).toImmutableList()
                // If the server returns only default-chats plans, the screen shows Empty.
                _plans.value = if (sorted.isEmpty()) UiState.Empty else UiState.Loaded(sorted)
                // Overlay "who's working/waiting": one `/v1/sessions` fetch, group by plan id.
                if (sorted.isNotEmpty()) _runMarks.value = fetchRunMarks()
            } catch (e: SessionExpiredException) {
                // Handled by the caller instead of an error state; the plans state stays as it
                // was, often Loading.
                onProjectsChanged()
            } catch (e: RpcException) {
                if (e.isCredentialError()) {
                    // NonCancellable lets the callback run to the end even if a newer refresh
                    // cancels this job at the same moment.
                    withContext(NonCancellable) { onProjectsChanged() }
                    return@launch
                }
                logger.e(e) { "project list load failed" }
                _plans.value = UiState.Error(strings.resolve(UiString.PROJECTS_LOAD_FAILED), retryable = true)
            } catch (e: CancellationException) {
                // This must come before the generic catch so that a superseded refresh ends
                // silently instead of showing the load-failed error.
                throw e
            } catch (e: Exception) {
                logger.e(e) { "project list load failed" }
                _plans.value = UiState.Error(strings.resolve(UiString.PROJECTS_LOAD_FAILED), retryable = true)
            }
        }
    }

    // Skips the resume staleness checks and cancels any refresh already running.
    override fun refreshProjects() = loadProjects()

    override fun openProject(projectId: String) = onOpenProject(projectId)

    override fun navigateBack() = onBack()

    override fun createProject(title: String, projectDir: String) {
        startCreate(title = title, projectDir = projectDir, allowDuplicate = false)
    }

    override fun confirmDuplicateCreate() {
        // Does nothing unless a duplicate prompt is pending; it clears the prompt first so the
        // dialog closes before the retry starts.
        val pending = _pendingDelete.value ?: return
        _pendingDelete.value = null
        startCreate(
            title = pending.title,
            projectDir = pending.projectDir,
            allowDuplicate = true,
        )
    }

    // allowDuplicate is true only on the confirmation path, so the first attempt always lets the
    // server reject an existing project.
    private fun startCreate(title: String, projectDir: String, allowDuplicate: Boolean) {
        if (_busy.value) return
        _busy.value = true
        _error.value = null
        scope.launch {
            try {
                // A null id simply leaves device_id out of the request; it does not abort the
                // create.
                val device = fetchDeviceId()
                val params = JsonObject(
                    buildMap<String, JsonElement> {
                        put("title", JsonPrimitive(title))
                        // A blank folder is not sent, and the server receives the title alone.
                        if (projectDir.isNotBlank()) put("project_dir", JsonPrimitive(projectDir))
                        if (allowDuplicate) put("allow_duplicate", JsonPrimitive(true))
                        device?.let { put("device_id", JsonPrimitive(it)) }
                    },
                )
                val plan = rpc("plan.create", params, PlanDto.serializer())

                // Blank folder: fall back to the store's default folder when enabled.
                val effectiveDir = if (projectDir.isBlank() && deleteAllowed) {
                    projectStore.dirFor(plan.id)
                } else {
                    projectDir
                }
                if (effectiveDir.isNotBlank()) {
                    settingsStore.setFolder(plan.id, effectiveDir)
                    startMirror(effectiveDir)
                }

                // loadProjects only launches a job, so the project opens without waiting for the
                // refreshed list.
                loadProjects()
                onOpenProject(plan.id)
            } catch (e: SessionExpiredException) {
                onProjectsChanged()
            } catch (e: RpcException) {
                if (e.errorCode == ErrorCode.ERR_PROJECT_EXISTS) {
                    // An existing-project error becomes a confirmation prompt rather than a plain
                    // error, keeping the inputs for the replay.
                    _pendingDelete.value = ProjectFormState(
                        null,
                        null,
                        title,
                        projectDir,
                        ErrorMapper.textForError(e, UiString.PROJECT_EXISTS_FOR_FOLDER).resolve(strings),
                    )
                } else {
                    _error.value = ErrorMapper.textForError(e, UiString.PROJECT_CREATE_FAILED).resolve(strings)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                logger.e(e) { "project create failed for '$title'" }
                _error.value = strings.resolve(UiString.PROJECT_CREATE_FAILED)
            } finally {
                // Runs on every path, including cancellation, so busy can never stay stuck at
                // true.
                _busy.value = false
            }
        }
    }

    override fun deleteProject(projectId: String) {
        scope.launch {
            try {
                // The checks below throw IllegalArgumentException with already-resolved text, and
                // the catch block shows that text directly.
                val userId = apiClient.getAccountId()
                    ?: throw IllegalArgumentException(strings.resolve(UiString.PROJECT_DELETE_NEEDS_USER))
                // Only needs to know the device is registered; the id itself is not part of the
                // delete request.
                fetchDeviceId()
                    ?: throw IllegalArgumentException(strings.resolve(UiString.PROJECT_DELETE_NEEDS_DEVICE))
                // The proof binds the action name, project id and account id, and is sent inside
                // ProjectDeleteRequest.
                val proof = ActionProofIssuer.issueProof("project.delete", projectId, userId)
                val params = Json.encodeToJsonElement(
                    ProjectDeleteRequest.serializer(),
                    ProjectDeleteRequest(projectId, proof),
                ).jsonObject
                rpc("project.delete", params, JsonElement.serializer())
                loadProjects()
            } catch (e: SessionExpiredException) {
                onProjectsChanged()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A blank or missing message falls back to the generic delete-failed text; the
                // list is then reloaded to match the server.
                _error.value = e.message?.takeIf { it.isNotBlank() }
                    ?: strings.resolve(UiString.PROJECT_DELETE_FAILED)
                loadProjects()
            }
        }
    }

    override fun dismissPendingDelete() {
        _pendingDelete.value = null
    }

    override fun dismissError() {
        _error.value = null
    }

    // Returns null when registration yields no id; create then goes on without it, while delete
    // stops.
    private suspend fun fetchDeviceId(): String? = DeviceRegistrar.registerDevice(apiClient, logger)

    private suspend fun <T> rpc(method: String, params: JsonElement, resultSerializer: DeserializationStrategy<T>): T {
        // The request id is a random non-negative Long below Long.MAX_VALUE with an rpc- prefix.
        val req = ClientJsonRpcRequest(method = method, params = params, requestId = "rpc-${Random.nextLong(0, Long.MAX_VALUE)}")
        val response = RpcCalls.callRpc(apiClient, method, req, auth = true)
        // The boot header is stored before the status check, so it is recorded even when
        // checkResponse throws.
        apiClient.setBootId(response.headers["X-Sharpshooter-Boot"])
        RpcCalls.checkResponse(response, apiClient, method)
        // Reading and parsing the body run in PlatformDispatchers.context rather than the Main
        // dispatcher of scope.
        val element = withContext(PlatformDispatchers.context) { JsonCodec.json.parseToJsonElement(response.bodyAsText()) }
        val rpcResponse = JsonCodec.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), element)
        rpcResponse.error?.let {
            val errCode = ErrorCode.fromCode(it.errorCode, it.code)
            // An unauthorized code updates the client's auth state before the exception is built
            // and thrown.
            if (errCode == ErrorCode.ERR_UNAUTHORIZED) apiClient.handleAuthStateChange()
            // The raw error.data member comes from the parsed tree and is null if error or data is
            // missing or is not an object.
            val data = ((element as? JsonObject)?.get("error") as? JsonObject)?.get("data")
            val ex = RpcException(errCode, null, it.code, retryAfterSeconds = RpcCalls.retryAfterOf(errCode, it.message, null, method, data), serverMessage = it.message, data = data)
            RpcCalls.applyError(ex, apiClient)
            throw ex
        }
        return withContext(PlatformDispatchers.context) {
            // Decoding the result also runs in PlatformDispatchers.context, and any serialization
            // failure reaches the caller's generic catch.
            JsonCodec.json.decodeFromJsonElement(resultSerializer, rpcResponse.result)
        }
    }

    private fun startMirror(dir: String) {
        // createAllowed is passed through unchanged for each newly created folder.
        Mirror.start(scope, dir, createAllowed, logger)
    }

    override fun formatDocumentsPath(path: String) = strings.resolve(UiString.STORAGE_APP_DOCUMENTS_LOCATION, path)
    // No cleanup is needed here, because the lifecycle-bound scope is cancelled on its own.
    override fun onDestroy() = Unit

    /** Which projects have workers running or waiting, for the row mark. One
     *  `/v1/sessions` fetch, grouped by `plan_id` and reduced by
     *  [ChatRow.overallStatus]. Failures leave every mark empty. */
    private suspend fun fetchRunMarks(): ImmutableMap<String, ChatStatus> =
        try {
            // One GET per successful non-empty list load, with no retry.
            val response = HttpStatement(
                HttpRequestBuilder().apply { url("/v1/sessions"); method = HttpMethod.Get },
                apiClient.httpClient,
            ).execute()
            val checked = RpcCalls.checkResponse(response, apiClient, "project run marks")
            val sessions = checked.call.body<SessionListResponse>().sessions
            // Sessions without a plan id are dropped, and plans whose sessions reduce to a null
            // status get no entry. For example, two sessions on plan p1 and one with no plan give
            // a single p1 entry.
            sessions
                .filter { it.planId != null }
                .groupBy { it.planId!! }
                .mapNotNull { (planId, plansSessions) ->
                    ChatRow.overallStatus(plansSessions)?.let { planId to it }
                }
                .toMap()
                .toImmutableMap()
        } catch (e: Exception) {
            // The generic catch would otherwise swallow cancellation, so it is rethrown to stop a
            // superseded refresh.
            if (e is CancellationException) throw e
            logger.w(e) { "project run marks unavailable; rows show none" }
            persistentMapOf()
        }

    private companion object {
        // JSON-RPC code of ERR_PROJECT_EXISTS.
        val projectExistsRpcCode: Int = ErrorCode.ERR_PROJECT_EXISTS.rpcCode
    }
}
