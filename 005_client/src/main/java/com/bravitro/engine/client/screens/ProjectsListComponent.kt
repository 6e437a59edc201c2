/*
 * Lists the user's plans, creates new ones and deletes them through JSON-RPC calls, exposing every
 * result as a StateFlow for the screen. Every RPC follows the same path: a request with a random
 * id goes through dispatchWithRetry, the boot header is recorded, the envelope is checked, and the
 * body is read and decoded on defaultDispatcher. Any `error` object is then turned into an
 * ApiException and passed to reportRefusal before it is thrown. Create and delete both end by
 * calling onRefresh, which reloads the list. A lifecycle resume callback triggers reloads,
 * throttled to one per 30 seconds after a successful load.
 */
package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.lifecycle.coroutines.coroutineScope
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.api.plan.ProjectDeleteRequest
import com.bravitro.engine.api.plan.ProjectKind
import com.bravitro.engine.api.session.SessionListResponse
import com.bravitro.engine.client.auth.DestructiveProofs
import com.bravitro.engine.client.auth.DeviceRegistrar
import com.bravitro.engine.client.notice.NoticeFactory
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.mirror.GitTracker
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.BodyJsonReader
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.net.SessionExpiredException
import com.bravitro.engine.client.platform.defaultDispatcher
import com.bravitro.engine.client.screens.chat.SessionState
import com.bravitro.engine.client.screens.chat.aggregateStatus
import com.bravitro.engine.client.screens.state.LoadState
import com.bravitro.engine.client.screens.state.isNonRetryableError
import com.bravitro.engine.client.storage.ProjectStorage
import io.ktor.client.call.body
import io.ktor.client.request.get
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap
import kotlinx.collections.immutable.persistentMapOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toImmutableMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlin.coroutines.cancellation.CancellationException
import kotlin.random.Random
import kotlin.time.Clock

/**
 * Plans (projects) list and create flow.
 */
class ProjectsListComponent(
    componentContext: ComponentContext,
    private val connection: AccountStateStore,
    private val onOpenProject: (String) -> Unit,
    private val onDismiss: () -> Unit,
    private val onBack: () -> Unit = {},
    /**
     * Whether projects can be created on this host.
     */
    private val canCreate: Boolean = true,
    /**
     * Whether destructive project actions are available. Defaults to [canCreate].
     */
    private val canDelete: Boolean = canCreate,
    /**
     * Resolves message IDs to user-visible text.
     */
    private val strings: StringResolver,
) : ComponentContext by componentContext, InstanceKeeper.Instance, com.bravitro.engine.client.screens.PlanScreenContract {
    /** Coroutine scope for list loading and RPC calls. */
    private val scope = coroutineScope(Dispatchers.Main + SupervisorJob())
    /** Document storage used to bind project folders. */
    private val storageRepo = connection.createDocumentStorage()
    /** Creates default project folders for this list. */
    private val storageLayer = ProjectStorage(scope, storageRepo)
    /** Active one-shot plan loader (null when idle). */
    private var refreshJob: Job? = null

    // Starts as Loading, so the screen shows progress until the first resume-triggered load
    // finishes. loadPlans writes it, and so does PlanErrorUpdater, which receives this component
    // for payment-required errors.
    internal val plansFlow = MutableStateFlow<LoadState<ImmutableList<PlanDto>>>(LoadState.Loading)
    /** Project list load state. */
    override val plans: StateFlow<LoadState<ImmutableList<PlanDto>>> = plansFlow.asStateFlow()

    /**
     * Per-project run marks, keyed by plan id.
     */
    private val _modelInfoMap = MutableStateFlow<ImmutableMap<String, SessionState>>(persistentMapOf())
    // Replaced only after a load that yields at least one project. A load that ends Empty leaves
    // the previous marks in place.
    override val modelInfoMap: StateFlow<ImmutableMap<String, SessionState>> = _modelInfoMap.asStateFlow()

    /** Non-null while the duplicate-project prompt is shown. */
    private val _projectState = MutableStateFlow<com.bravitro.engine.client.screens.DuplicateProjectPrompt?>(null)
    // Set only when plan.create fails with ERR_PROJECT_EXISTS. It keeps the title and folder of
    // that attempt so the confirmation can resend them unchanged.
    override val projectState: StateFlow<com.bravitro.engine.client.screens.DuplicateProjectPrompt?> = _projectState.asStateFlow()

    /** True while a project-create RPC is in flight; disables the create button. */
    private val _busy = MutableStateFlow(false)
    // Also acts as a re-entry guard: a createPlan call made while this is true is dropped, not
    // queued. It is cleared in createPlan's finally block.
    override val busyFlag: StateFlow<Boolean> = _busy.asStateFlow()

    /** Transient inline error shown under the header; `null` when no error. */
    private val _error = MutableStateFlow<String?>(null)
    // Written by create and delete failures and cleared at the start of each create or on
    // dismissal. List-load failures go to plansFlow instead.
    override val errorMessage: StateFlow<String?> = _error.asStateFlow()

    /** Wall-clock epoch-millis of the last successful [loadPlans]. */
    private var _lastRefreshTime = 0L

    private val logger = Logger.withTag("ProjectsList")

    override val isRefreshing: Boolean get() = canCreate

    override val isOffline: Boolean get() = canDelete

    // This resume callback is the only automatic load trigger. On the first resume
    // _lastRefreshTime is still 0 and plansFlow is Loading, so a load always starts.
    init {
        lifecycle.subscribe(object : Lifecycle.Callbacks {
            override fun onResume() {
                // A non-retryable error state is not reloaded on resume.
                if (plansFlow.value.isNonRetryableError()) return
                // This timestamp is updated only by successful loads, so after a failure the
                // 30-second window still counts from the last success. Example: a success at 10
                // 000 ms and a resume at 35 000 gives 25 000 < 30 000, so the load is skipped; a
                // resume at 41 000 reloads.
                val lastRefresh = _lastRefreshTime
                // Skip the reload while the last successful load is under 30 seconds old.
                if (lastRefresh != 0L &&
                    Clock.System.now().toEpochMilliseconds() - lastRefresh < 30_000L
                ) {
                    return
                }
                // The reload can still be a no-op, because loadPlans returns early once the
                // connection is closed.
                onRefresh()
            }
        })
    }

    override fun onDestroy() {
    }

    // The label is the resolved STORAGE_APP_DOCUMENTS_LOCATION text, formatted with the given id.
    override fun defaultLocationLabel(conversationId: String): String {
        return strings.format(UiText.STORAGE_APP_DOCUMENTS_LOCATION, conversationId)
    }

    override fun onRefresh() = loadPlans()

    // Only navigates; no folder is bound or created here.
    override fun selectFolder(conversationId: String) = onOpenProject(conversationId)

    override fun onBack() {
        onBack.invoke()
    }

    // The first attempt never sets allow_duplicate. The server's duplicate refusal is what leads
    // to the prompt and to onCreateDuplicateConfirmed.
    override fun createProject(title: String, projectDir: String) {
        createPlan(title, projectDir, allowDuplicate = false)
    }

    /**
     * Retries creation with the duplicate prompt's naming inputs and
     * `allow_duplicate=true`.
     */
    override fun onCreateDuplicateConfirmed() {
        // If the prompt was already dismissed this returns without sending anything. Clearing it
        // before the retry closes the dialog while the request runs.
        val prompt = _projectState.value ?: return
        _projectState.value = null
        createPlan(prompt.pendingName, prompt.pendingFolderPath, allowDuplicate = true)
    }

    override fun onDuplicateDismissed() {
        _projectState.value = null
    }

    override fun onCreateErrorDismissed() {
        _error.value = null
    }

    /**
     * Deletes a project by id via `project.delete`, attaching a
     * destructive-action proof.
     */
    override fun removeItem(conversationId: String) {
        // Unlike create, delete has no busy guard, so several deletes can run at once. Each one
        // ends with its own refresh.
        scope.launch {
            try {
                // A missing account or device id throws IllegalArgumentException. The generic
                // catch below shows its resolved text as the inline error and then refreshes.
                val accountId = connection.currentAccountId()
                    ?: throw IllegalArgumentException(strings.resolve(UiText.PROJECT_DELETE_NEEDS_USER))
                val deviceId = fetchDeviceId()
                    ?: throw IllegalArgumentException(strings.resolve(UiText.PROJECT_DELETE_NEEDS_DEVICE))
                // The proof is tied to the action name, the deleted project's id and the current
                // account id.
                val proof = DestructiveProofs.issueProof(
                    action = "project.delete",
                    subjectId = conversationId,
                    accountId = accountId,
                )
                // The id is "rpc-" plus a random long from 0 up to but excluding Long.MAX_VALUE,
                // so it never carries a minus sign.
                val rpcRequest = ClientJsonRpcRequest(
                    method = "project.delete",
                    params = Json.Default.encodeToJsonElement(
                        ProjectDeleteRequest.serializer(),
                        ProjectDeleteRequest(conversationId, proof),
                    ).jsonObject,
                    id = "rpc-" + Random.Default.nextLong(0, Long.MAX_VALUE),
                )
                val hc = dispatchWithRetry(connection, "project.delete", rpcRequest, true)
                // Capture the boot id before the generic envelope check.
                connection.setBootId(hc.headers["X-Sharpshooter-Boot"])
                checkResponse(hc, connection, "project.delete", sendsCurrentState = false)
                val responseJson = withContext(defaultDispatcher, BodyJsonReader(hc))
                val rpcResponse = EngineJson.json().decodeFromJsonElement(
                    ClientJsonRpcResponse.serializer(),
                    responseJson,
                )
                // The HTTP envelope check can pass while the RPC still carries an error object.
                // That case is handled here.
                val errBody = rpcResponse.error
                if (errBody != null) {
                    // An unauthorized error is reported to the connection.
                    if (ErrorCode.findByCodeOrRpcCode(errBody.errorCode, errBody.code) == ErrorCode.ERR_UNAUTHORIZED) {
                        connection.onSessionChanged()
                    }
                    val err = errBody
                    // The code is resolved from either the string errorCode or the numeric RPC
                    // code.
                    val ecode = ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code)
                    // `error.data` is read from the raw JSON, not the decoded response. It is null
                    // when the body is not an object or has no error data.
                    val errorData = ((responseJson as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                    val failure = ApiException(
                        errorCode = ecode,
                        rpcCode = err.code,
                        httpStatus = null,
                        message = describeError(
                            code = ecode,
                            message = err.message,
                            httpStatus = null,
                            method = "project.delete",
                            data = errorData,
                        ),
                        serverMessage = err.message,
                        data = errorData,
                    )
                    reportRefusal(failure, connection)
                    // Delete has no ApiException catch, so this lands in the generic catch. There
                    // the describeError message, if not blank, becomes the inline error.
                    throw failure
                }
                // The decoded result is discarded; a decoding failure still throws into the
                // generic catch.
                withContext(defaultDispatcher, ProjectDeleteDecoder(rpcResponse))
                onRefresh()
            } catch (e: SessionExpiredException) {
                // An expired session is handed to onDismiss instead of an inline error.
                onDismiss()
            } catch (e: CancellationException) {
                // CancellationException is itself an Exception, so this clause must come before
                // the generic catch. Otherwise a cancelled delete would show an error and trigger
                // a refresh.
                throw e
            } catch (e: Exception) {
                // Surface the real server/parse failure rather than a generic
                // message, then re-list so the UI reflects server truth either way.
                val detail = e.message?.takeIf { it.isNotBlank() } ?: strings.resolve(UiText.PROJECT_DELETE_FAILED)
                _error.value = detail
                onRefresh()
            }
        }
    }

    private fun createPlan(titleInput: String, projectDirInput: String, allowDuplicate: Boolean) {
        // Checked and set on the calling thread before launching, so a quick double tap creates
        // only one plan.
        if (_busy.value) return
        _busy.value = true
        // Clears any earlier error so a stale message doesn't stay visible during the new attempt.
        _error.value = null
        scope.launch {
            try {
                // A missing device id does not fail creation; the field is just left out.
                val deviceId = fetchDeviceId()
                val params = kotlinx.serialization.json.buildJsonObject {
                    put("title", kotlinx.serialization.json.JsonPrimitive(titleInput))
                    // A blank folder sends no project_dir, and allow_duplicate is sent only when
                    // true. Example: title "A" with a blank folder and no device id sends just
                    // {"title":"A"}.
                    if (projectDirInput.isNotBlank()) {
                        put("project_dir", kotlinx.serialization.json.JsonPrimitive(projectDirInput))
                    }
                    if (allowDuplicate) {
                        put("allow_duplicate", kotlinx.serialization.json.JsonPrimitive(true))
                    }
                    if (deviceId != null) put("device_id", kotlinx.serialization.json.JsonPrimitive(deviceId))
                }
                val rpcRequest = ClientJsonRpcRequest(
                    method = "plan.create",
                    params = params,
                    id = "rpc-" + Random.Default.nextLong(0, Long.MAX_VALUE),
                )
                // Same pipeline as list and delete: dispatch, boot header, envelope check, then an
                // off-main body read and decode.
                val hc = dispatchWithRetry(connection, "plan.create", rpcRequest, true)
                // Capture the boot id before the generic envelope check.
                connection.setBootId(hc.headers["X-Sharpshooter-Boot"])
                checkResponse(hc, connection, "plan.create", sendsCurrentState = false)
                val planJsonEl = withContext(defaultDispatcher, BodyJsonReader(hc))
                val rpcResponse = EngineJson.json()
                    .decodeFromJsonElement(
                        ClientJsonRpcResponse.serializer(),
                        planJsonEl,
                    )
                val errBody = rpcResponse.error
                if (errBody != null) {
                    if (ErrorCode.findByCodeOrRpcCode(errBody.errorCode, errBody.code) == ErrorCode.ERR_UNAUTHORIZED) {
                        connection.onSessionChanged()
                    }
                    val err = errBody
                    val ecode = ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code)
                    val errorData = ((planJsonEl as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                    val failure = ApiException(
                        errorCode = ecode,
                        rpcCode = err.code,
                        httpStatus = null,
                        message = describeError(
                            code = ecode,
                            message = err.message,
                            httpStatus = null,
                            method = "plan.create",
                            data = errorData,
                        ),
                        serverMessage = err.message,
                        data = errorData,
                    )
                    reportRefusal(failure, connection)
                    throw failure
                }
                // PlanDecoder yields the created plan; only its id is used below.
                val plan = withContext(defaultDispatcher, PlanDecoder(rpcResponse))
                val planId = plan.id
                // Without a picked folder, a default one is created only when
                // destructive project actions are available.
                val resolvedDir = if (projectDirInput.isNotBlank() || !canDelete) {
                    projectDirInput
                } else {
                    storageLayer.createDirectory(planId)
                }
                // A blank result from createDirectory also skips binding and mirror sync.
                if (resolvedDir.isNotBlank()) {
                    storageRepo.bindFolder(planId, resolvedDir)
                    syncMirror(resolvedDir)
                }
                // onRefresh launches its own job, so the project opens without waiting for the
                // list reload.
                onRefresh()
                onOpenProject(planId)
            } catch (e: SessionExpiredException) {
                // An expired session is handed to onDismiss instead of a create error.
                onDismiss()
            } catch (e: ApiException) {
                // A duplicate becomes the prompt, filled with the original inputs and the resolved
                // PROJECT_EXISTS_FOR_FOLDER notice. Every other API error becomes the inline
                // error, built from the exception or PROJECT_CREATE_FAILED.
                if (e.errorCode == ErrorCode.ERR_PROJECT_EXISTS) {
                    _projectState.value = com.bravitro.engine.client.screens.DuplicateProjectPrompt(
                        null,
                        null,
                        titleInput,
                        projectDirInput,
                        NoticeFactory.messageFor(
                            e,
                            UiText.PROJECT_EXISTS_FOR_FOLDER,
                        ).resolve(strings),
                    )
                } else {
                    _error.value = NoticeFactory.messageFor(
                        e,
                        UiText.PROJECT_CREATE_FAILED,
                    ).resolve(strings)
                }
            } catch (e: CancellationException) {
                // Rethrown before the generic catch so cancellation is not reported as a create
                // failure; finally still clears busy.
                throw e
            } catch (e: Exception) {
                // Only unexpected failures are logged with the title. API errors above are already
                // passed to reportRefusal.
                logger.e(e) { "project create failed for '$titleInput'" }
                _error.value = strings.resolve(UiText.PROJECT_CREATE_FAILED)
            } finally {
                // Runs on every exit, including session expiry and cancellation, so the create
                // button is always re-enabled.
                _busy.value = false
            }
        }
    }

    private fun syncMirror(projectDir: String) {
        // Tracking is started in this component's scope with the canCreate flag and the shared
        // logger.
        GitTracker.track(scope, projectDir, canCreate, logger)
    }

    // Asks DeviceRegistrar on every call; null means no device id is available.
    private suspend fun fetchDeviceId(): String? =
        DeviceRegistrar
            .register(connection, logger)

    /**
     * Fetches the session list and derives one run mark per plan.
     */
    private suspend fun loadPlanStatuses(): ImmutableMap<String, SessionState> {
        // Unlike the plan calls, this uses a plain REST GET to /v1/sessions and reads the typed
        // body directly.
        return try {
            val hc =
                connection.httpClient.get("/v1/sessions")
            val checked = checkResponse(hc, connection, "project run marks", sendsCurrentState = false)
            // Sessions with no planId are dropped, the rest are grouped per plan, and plans whose
            // aggregateStatus is null get no entry. Example: sessions A(p1), B(p1), C(no plan)
            // give one group p1:[A,B] and an entry only if aggregateStatus([A,B]) is non-null.
            checked.body<SessionListResponse>().sessions
                .filter { it.planId != null }
                .groupBy { it.planId!! }
                .mapNotNull { (planId, sessions) ->
                    aggregateStatus(sessions)?.let { status -> planId to status }
                }.toMap()
                .toImmutableMap()
        } catch (e: Exception) {
            // catch(Exception) also catches cancellation, so it is rethrown here to let a newer
            // load stop this one.
            if (e is CancellationException) throw e
            // Run marks are optional: a failure leaves the rows without marks.
            logger.w(e) { "project run marks unavailable; rows show none" }
            persistentMapOf()
        }
    }

    private fun loadPlans() {
        // Any call once isClosed() is true returns here, so nothing is
        // cancelled or started and the current list state is kept.
        if (connection.isClosed()) return
        // Cancelling the previous job means only the newest load writes its result, so overlapping
        // refreshes from create, delete and resume do not race.
        refreshJob?.cancel()
        refreshJob =
            scope.launch {
                // While content is already shown it stays on screen during the refresh. Loading
                // replaces only Empty, Error or Loading.
                if (plansFlow.value !is LoadState.Content) {
                    plansFlow.value = LoadState.Loading
                }
                try {
                    val rpcRequest = ClientJsonRpcRequest(
                        method = "plan.list",
                        params = JsonObject(emptyMap()),
                        id = "rpc-" + Random.Default.nextLong(0, Long.MAX_VALUE),
                    )
                    val hc = dispatchWithRetry(connection, "plan.list", rpcRequest, true)
                    // Capture the boot id before the generic envelope check.
                    connection.setBootId(hc.headers["X-Sharpshooter-Boot"])
                    checkResponse(hc, connection, "plan.list", sendsCurrentState = false)
                    val planListJsonEl = withContext(defaultDispatcher, BodyJsonReader(hc))
                    val rpcResponse = EngineJson.json()
                        .decodeFromJsonElement(
                            ClientJsonRpcResponse.serializer(),
                            planListJsonEl,
                        )
                    val errBody = rpcResponse.error
                    if (errBody != null) {
                        // An unauthorized error is reported to the connection.
                        if (ErrorCode.findByCodeOrRpcCode(errBody.errorCode, errBody.code) == ErrorCode.ERR_UNAUTHORIZED) {
                            connection.onSessionChanged()
                        }
                        val err = errBody
                        val ecode = ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code)
                        val errorData = ((planListJsonEl as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                        val failure = ApiException(
                            errorCode = ecode,
                            rpcCode = err.code,
                            httpStatus = null,
                            message = describeError(
                                code = ecode,
                                message = err.message,
                                httpStatus = null,
                                method = "plan.list",
                                data = errorData,
                            ),
                            serverMessage = err.message,
                            data = errorData,
                        )
                        reportRefusal(failure, connection)
                        throw failure
                    }
                    val response = withContext(defaultDispatcher, PlanListDecoder(rpcResponse))
                    // Stamped once the list has decoded, before filtering, so even a load that
                    // ends Empty restarts the 30-second resume throttle.
                    _lastRefreshTime = Clock.System.now().toEpochMilliseconds()
                    // DEFAULT_CHATS plans are never listed, so a server reply holding only that
                    // plan ends as Empty.
                    val projects = response.plans
                        .filter { it.projectKind != ProjectKind.DEFAULT_CHATS }
                        .sortedWith(PlanActivityComparator())
                        .toImmutableList()
                    plansFlow.value =
                        if (projects.isEmpty()) {
                            LoadState.Empty
                        } else {
                            LoadState.Content(projects)
                        }
                    // Run marks are best-effort and never fail the list load.
                    if (projects.isNotEmpty()) {
                        // Runs inside the same job, so a newer loadPlans cancels a pending
                        // run-mark fetch as well.
                        _modelInfoMap.value = loadPlanStatuses()
                    }
                } catch (e: SessionExpiredException) {
                    // An expired session is handed to onDismiss instead of a retryable error.
                    onDismiss()
                } catch (e: ApiException) {
                    // NonCancellable lets the payment-required update finish even if a newer
                    // refresh cancels this job mid-update.
                    if (e.isPaymentRequired) {
                        withContext(NonCancellable, PlanErrorUpdater(this@ProjectsListComponent, e))
                    } else {
                        logger.e(e) { "project list load failed" }
                        // Non-payment API errors show the generic load text as a retryable error,
                        // so a later resume reloads.
                        plansFlow.value = LoadState.Error(
                            message = strings.resolve(UiText.PROJECTS_LOAD_FAILED),
                            retryable = true,
                        )
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // Any other failure, such as a network or decoding error, ends the same way as
                    // a non-payment API error.
                    logger.e(e) { "project list load failed" }
                    plansFlow.value = LoadState.Error(
                        message = strings.resolve(UiText.PROJECTS_LOAD_FAILED),
                        retryable = true,
                    )
                }
            }
    }

    private companion object {
        val PROJECT_EXISTS_RPC_CODE: Int = ErrorCode.ERR_PROJECT_EXISTS.rpcCode
    }
}
