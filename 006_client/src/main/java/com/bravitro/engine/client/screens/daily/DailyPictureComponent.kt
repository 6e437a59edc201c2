package com.bravitro.engine.client.screens.daily

import co.touchlab.kermit.Logger
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.ComponentContextFactory
import com.arkivanov.essenty.backhandler.BackHandler
import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.statekeeper.StateKeeper
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.api.session.CreateSessionRequest
import com.bravitro.engine.api.session.CreateSessionResponse
import com.bravitro.engine.client.SettingsStore
import com.bravitro.engine.client.StorageKeys
import com.bravitro.engine.client.auth.DeviceRegistrar
import com.bravitro.engine.client.billing.purchase.PurchaseFlowFactory
import com.bravitro.engine.client.notice2.MediaGenerationRecord
import com.bravitro.engine.client.mirror.MirrorClient
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.platform.io
import com.bravitro.engine.client.screens.ImageGenerationController
import com.bravitro.engine.client.screens.chat.ProjectResolver
import com.bravitro.engine.client.screens.onboarding.FirstTask
import com.bravitro.engine.client.storage.ProjectStorage
import com.bravitro.engine.client.storage.FolderNotReadyException
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlin.coroutines.cancellation.CancellationException
import kotlin.random.Random

/**
 * The Daily Picture screen. A thin brain over the image-chat
 * [ImageGenerationController]: it reads the daily claim and creates the
 * dedicated chat in the account's Chats project. The prompt entry, the
 * sample-image panel and the chat itself are drawn by the screen.
 */
class DailyPictureComponent(
    private val componentContext: ComponentContext,
    private val rpcClient: AccountStateStore,
    /** Reads the billing catalog for the current daily-claim state. */
    private val billingPurchase: PurchaseFlowFactory,
    private val resources: StringResolver,
    private val strings: MediaGenerationRecord,
    /** Called when the catalog shows no daily picture left. */
    private val onNoPicture: () -> Unit = {},
) : ComponentContext {

    private val logger = Logger.withTag("DailyPicture")

    // SupervisorJob keeps one failed launch from cancelling the others; Main keeps state updates
    // on the main thread.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val settings: SettingsStore = SettingsStore("engine", rpcClient.settings)

    /** The signed-in account's id; the samples-seen flag is keyed by it. */
    private val accountKey: String? = rpcClient.currentAccountId()

    /** Once seen, the samples panel stays hidden for this account. */
    private val shownFlagKey: String? = accountKey?.let { StorageKeys.dailyPictureSamplesSeenKey(it) }

    /** The text of the kept first-task draft when it is a picture, empty otherwise. */
    val pictureName: String = FirstTask.load(settings)
        ?.takeIf { it.task == FirstTask.Picture }
        ?.displayDraft(resources)
        .orEmpty()

    /** Set once a prompt has been sent; after that the no-picture redirect no longer fires. */
    private var submitted = false

    /** Live billing and preparation state of the screen. */
    private val claimState = MutableStateFlow(
        DailyPictureState(
            showSamples = computeShowSamples(),
        ),
    )
    val uiState: StateFlow<DailyPictureState> = claimState.asStateFlow()

    /**
     * The dedicated image-chat child. This component owns its lifecycle and
     * destroys it together with itself.
     */
    private val childFlow = MutableStateFlow<ImageGenerationController?>(null)
    val childState: StateFlow<ImageGenerationController?> = childFlow.asStateFlow()

    override val lifecycle: Lifecycle get() = componentContext.lifecycle
    override val stateKeeper: StateKeeper get() = componentContext.stateKeeper
    override val instanceKeeper: InstanceKeeper get() = componentContext.instanceKeeper
    override val backHandler: BackHandler get() = componentContext.backHandler
    override val componentContextFactory: ComponentContextFactory<ComponentContext>
        get() = componentContext.componentContextFactory

    init {
        // When the context is already destroyed, the callback below would never fire, so the scope
        // is cancelled here. The loadClaim launch that follows is then cancelled before its body
        // runs.
        if (lifecycle.state == Lifecycle.State.DESTROYED) {
            childFlow.value?.onDestroy()
            scope.cancel()
        } else {
            lifecycle.subscribe(object : Lifecycle.Callbacks {
                override fun onDestroy() {
                    childFlow.value?.onDestroy()
                    scope.cancel()
                }
            })
        }
        // Started after the destroy hook is in place, so its coroutine is cancelled with the
        // component.
        loadClaim()
    }

    /**
     * The samples panel shows only when there is no kept draft and the
     * account has not seen it before.
     */
    private fun computeShowSamples(): Boolean {
        if (pictureName.isNotEmpty()) return false
        // Without an account id the flag cannot be stored, so the panel never shows.
        val key = shownFlagKey ?: return false
        // A flag never written reads as false, so a new account sees the panel.
        return !settings.getBoolean(key, false)
    }

    /**
     * Reads the billing catalog for the current daily-claim state. When nothing
     * is left and no prompt has been sent yet, [onNoPicture] fires.
     */
    fun loadClaim() {
        scope.launch {
            try {
                val catalog = billingPurchase.billing.fetchCatalog()
                claimState.update {
                    it.copy(
                        claim = catalog.dailyClaim,
                        planNames = catalog.plans.map { plan -> plan.name },
                    )
                }
                // A missing claim counts as zero, so a claim of null or left = 0 redirects and
                // left = 1 stays. Once a prompt is sent or a chat exists, a late catalog result no
                // longer pulls the user off the screen.
                if (!submitted && childFlow.value == null && (catalog.dailyClaim?.left ?: 0) <= 0) {
                    logger.i("[DAILY-PICTURE] no picture is offered now (claim=${catalog.dailyClaim}); to the plans")
                    onNoPicture()
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the scope is not logged as a catalog failure.
                throw e
            } catch (e: Exception) {
                // An unreadable catalog is not treated as an empty claim; the screen stays.
                logger.w("[DAILY-PICTURE] the claim could not be read; the server still decides", e)
            }
        }
    }

    /**
     * Confirms a prompt. The first call creates the chat, later ones send the
     * prompt to it.
     */
    fun sendPrompt(prompt: String) {
        // Blank prompts and confirms during preparation are ignored, with none of the state
        // changes below.
        if (prompt.isBlank() || uiState.value.preparing) return
        // The prompt is spent here, whatever happens next.
        submitted = true
        // The kept draft is used now; clear it.
        if (pictureName.isNotEmpty()) FirstTask.consume(settings)
        // The first confirm marks the panel as seen.
        shownFlagKey?.let { settings.putBoolean(it, true) }
        claimState.update { it.copy(showSamples = false, problem = null) }
        // A second confirm with the child already live just sends it again.
        childFlow.value?.let { it.submit(prompt); return }
        // Set synchronously, before the launch, so a second confirm arriving before the chat
        // exists is rejected by the preparing check at the top and cannot start a second
        // createChat.
        claimState.update { it.copy(preparing = true) }
        scope.launch {
            try {
                val child = createChat()
                // The child is published before preparing is cleared, so the screen never sees
                // preparing = false with no chat. On failure the child stays null, so the next
                // confirm tries createChat again, while submitted stays true.
                childFlow.value = child
                claimState.update { it.copy(preparing = false) }
                child.submit(prompt)
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the scope does not show the prepare-failed problem.
                throw e
            } catch (e: Exception) {
                logger.e("[DAILY-PICTURE] the chat for today's picture could not be made", e)
                claimState.update {
                    it.copy(
                        preparing = false,
                        problem = resources.resolve(UiString.DAILY_PICTURE_PREPARE_FAILED),
                    )
                }
            }
        }
    }

    /**
     * The account's Chats project id, creating the Chats project on first use.
     * If the server reports that it already exists, it is read once more.
     */
    private suspend fun chatsProjectId(): String {
        // An existing Chats project is used as is; creation happens only when none is found.
        ProjectResolver.fetchDefaultProject(rpcClient)?.id?.let { return it }
        return try {
            createChatsPlan()
        } catch (e: ApiException) {
            // Only ERR_PROJECT_EXISTS is recovered, when the project appeared between the first
            // read and the create. Any other error reaches the catch in sendPrompt.
            if (e.errorCode != ErrorCode.ERR_PROJECT_EXISTS) throw e
            // The recovery read.
            ProjectResolver.fetchDefaultProject(rpcClient)?.id
                ?: throw IllegalStateException("the Chats project exists but could not be read")
        }
    }

    /**
     * Creates the Chats plan over `plan.create` and returns its id.
     */
    private suspend fun createChatsPlan(): String {
        val params = buildJsonObject {
            put("title", JsonPrimitive("Chats"))
            put("kind", JsonPrimitive("DEFAULT_CHATS"))
        }
        val rpcRequest = ClientJsonRpcRequest(
            method = "plan.create",
            params = params,
            id = "rpc-${Random.nextLong(0L, Long.MAX_VALUE)}",
        )
        val httpResponse = dispatchWithRetry(rpcClient, "plan.create", rpcRequest, true)
        // Stored before the status check, so the header is kept even when checkResponse throws. It
        // becomes null when the header is absent.
        rpcClient.bootId = httpResponse.headers["X-Sharpshooter-Boot"]
        checkResponse(httpResponse, rpcClient, "plan.create")
        // The body is read off the main thread.
        val element = withContext(io) {
            httpResponse.body<JsonElement>()
        }
        val rpcResponse = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), element)
        rpcResponse.error?.let { rpcErr ->
            if (ErrorCode.findByCodeOrRpcCode(rpcErr.errorCode, rpcErr.code) == ErrorCode.ERR_UNAUTHORIZED) rpcClient.onSessionChanged()
            val errorCode = ErrorCode.findByCodeOrRpcCode(rpcErr.errorCode, rpcErr.code)
            // The error data is taken from the raw element, not from the decoded error.
            val errorData = ((element as? JsonObject)?.get("error") as? JsonObject)?.get("data")
            val exception = ApiException(
                errorCode,
                null,
                rpcErr.code,
                describeError(errorCode, rpcErr.message, null, "plan.create", errorData),
                serverMessage = rpcErr.message,
                data = errorData,
            )
            reportRefusal(exception, rpcClient)
            throw exception
        }
        return withContext(io) {
            // A missing result is decoded as JsonNull, so it fails as a serialization error rather
            // than a null id.
            EngineJson.json.decodeFromJsonElement<PlanDto>(rpcResponse.result ?: JsonNull)
        }.id
    }

    /**
     * Creates the dedicated chat: a new session in the Chats project, resuming
     * the cached session when the folder has one.
     */
    private suspend fun createChat(): ImageGenerationController {
        val projectId = chatsProjectId()
        // Saved before the session is created, so the id is kept even if the session call fails.
        ProjectResolver.saveProjectId(rpcClient, projectId)
        DeviceRegistrar.register(rpcClient, logger)
        val cache = rpcClient.createDocumentStorage()
        val cacheStore = ProjectStorage(scope, cache)
        // Only a folder that is not ready falls back to a fresh session with no resume. Any other
        // load failure aborts the chat.
        val cachedSession = try { cache.resolveOrReconnect(cacheStore, projectId) } catch (e: FolderNotReadyException) { null }
        val httpResponse = rpcClient.httpClient.post("/v1/sessions") {
            contentType(ContentType.Application.Json)
            setBody(CreateSessionRequest(projectId, cachedSession))
        }
        val created = checkResponse(httpResponse, rpcClient, "today's picture")
            .body<CreateSessionResponse>()
        val sessionId: String = created.sessionId

        logger.i("[DAILY-PICTURE] chat=$sessionId project=$projectId ready")

        return ImageGenerationController(
            rpcClient = rpcClient,
            sessionId = sessionId,
            mirror = MirrorClient(rpcClient, cache, projectId, messages = resources),
            loadView = { cache.resolveOrReconnect(cacheStore, projectId) },
            loadProjectId = { cacheStore.resolveAbsolutePath(projectId) },
            onSessionChanged = {},
            onCancel = {},
            resources = resources,
            settings = settings,
            onSelectImage = { _, _ -> },
            onAddNoteChar = {},
            generationRecord = strings,
            idleNudgeTextPrefix = "daily-picture",
            onPredictedJobCreated = {},
        )
    }
}
