/*
 * Holds the Chats list for the account signed in when the component was built, as a StateFlow of
 * ChatListState, and shows it in two panels: the index as main and one chat as details. A load
 * finds the Chats project, from the bootstrap, the stored id, project.recover, or plan.create,
 * then pages the sessions and caches the result in the account's state store. loadChats and
 * loadMore share reloadJob, so only one list fetch runs at a time. retryCount, retryJob,
 * lastLoadedAt and authRetry decide when a background or stale reload happens. Create, rename,
 * delete and memory calls each end in resetRetryAndLoad, and every asynchronous step drops its
 * result once the current account no longer matches accountId.
 */
package com.bravitro.engine.client.screens.chat

import co.touchlab.kermit.Logger
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.ExperimentalDecomposeApi
import com.arkivanov.decompose.childContext
import com.arkivanov.decompose.router.panels.ChildPanels
import com.arkivanov.decompose.router.panels.ChildPanelsMode
import com.arkivanov.decompose.router.panels.Panels
import com.arkivanov.decompose.router.panels.PanelsNavigation
import com.arkivanov.decompose.router.panels.childPanels
import com.arkivanov.decompose.router.panels.navigate
import com.arkivanov.decompose.router.panels.setMode
import com.arkivanov.decompose.value.Value
import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.lifecycle.coroutines.coroutineScope
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.memory.SessionMemoryRequest
import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.api.plan.ProjectDto
import com.bravitro.engine.api.plan.ProjectKind
import com.bravitro.engine.api.plan.ProjectRecoverResponse
import com.bravitro.engine.api.session.CreateSessionRequest
import com.bravitro.engine.api.session.CreateSessionResponse
import com.bravitro.engine.api.session.SessionDeleteRequest
import com.bravitro.engine.api.session.SessionListResponse
import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.client.auth.DestructiveProofs
import com.bravitro.engine.client.auth.DeviceRegistrar
import com.bravitro.engine.client.notice.NoticeFactory
import com.bravitro.engine.client.nav.ChatIndexPanel
import com.bravitro.engine.client.nav.ChatPanel
import com.bravitro.engine.client.nav.NavStateHolder
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.SessionExpiredException
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.isSignInUnreachable
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.platform.backoffDelay
import com.bravitro.engine.client.platform.io
import com.bravitro.engine.client.platform.PlatformHooks
import com.bravitro.engine.client.screens.ChatDraftSubmission
import com.bravitro.engine.client.screens.fetchProjectEntry
import com.bravitro.engine.client.storage.FolderBindingLostException
import com.bravitro.engine.client.storage.ProjectFolderBinding
import com.bravitro.engine.client.storage.ProjectStorage
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText

import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

import java.util.concurrent.CancellationException

import kotlin.random.Random
import kotlin.time.Clock

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject

// Chats destination: chat list, Chats project resolution, session create/rename/delete/memory calls
// and panel navigation.

@OptIn(ExperimentalDecomposeApi::class)
public class ChatsComponent internal constructor(
    private val componentContext: ComponentContext,
    internal val apiClient: AccountStateStore,
    private val onSignedOut: () -> Unit,
    private val persistEnabled: Boolean = true,
    internal val strings: StringResolver,
) : ComponentContext by componentContext, InstanceKeeper.Instance {
    internal val logger = Logger.withTag("ChatsTab")
    /**
     * The essenty lifecycle scope is cancelled when this component is destroyed; the SupervisorJob
     * keeps one failed launch from cancelling the other loads and collectors.
     */
    private val scope = coroutineScope(Dispatchers.Main + SupervisorJob())
    private val sessionStore: ProjectFolderBinding = apiClient.createDocumentStorage()
    /**
     * Built on the same scope and binding; loadChatsBinding passes it to resolveOrReconnect when
     * it binds the Chats folder.
     */
    private val chatStorage = ProjectStorage(scope, sessionStore)
    private val panelsNavigation = PanelsNavigation<ChatIndexPanel, ChatPanel, Nothing>()
    /**
     * Read once and never updated. Each network step compares apiClient.currentAccountId() to it,
     * and a mismatch discards the result, so this instance only ever serves this one account.
     */
    internal val accountId: String? = apiClient.currentAccountId()
    /**
     * Child context under the fixed key "new-chat-draft", exposed for the new-chat draft UI.
     */
    public val draftContext: ComponentContext =
        componentContext.childContext(key = "new-chat-draft")
    // Draft submissions handed to chat panels, keyed by session id.
    private val chatScreens = linkedMapOf<String, ChatDraftSubmission>()
    public val navState: NavStateHolder = NavStateHolder()
    /**
     * A list cached in the state store for this account shows at once; the forced init load then
     * marks it refreshing instead of blanking it to Loading.
     */
    private val chatsState =
        MutableStateFlow<ChatListState>(
            apiClient.stateStore.getChatState(accountId) ?: ChatListState.LoadingState,
        )
    public val chatsStateView: StateFlow<ChatListState> = chatsState.asStateFlow()
    private val loadingState = MutableStateFlow(false)
    public val loading: StateFlow<Boolean> = loadingState.asStateFlow()
    /**
     * Only ever incremented, by requestRefresh and bumpRefreshTicks; observers react to the
     * change, not to the value.
     */
    private val refreshTicksMutable = MutableStateFlow(0)
    public val refreshTicks: StateFlow<Int> = refreshTicksMutable.asStateFlow()

    /**
     * The index panel has no component (Unit), and a chat panel's component is its own
     * ComponentContext. The serializers let the open panels be saved and restored under
     * "chatPanels". With handleBackButton false, back presses are left to the caller.
     */
    public val childPanels: Value<ChildPanels<ChatIndexPanel, Unit, ChatPanel, ComponentContext, Nothing, Nothing>> =
        childPanels(
            source = panelsNavigation,
            serializers = ChatIndexPanel.serializer() to ChatPanel.serializer(),
            initialPanels = { defaultPanels() },
            key = "chatPanels",
            handleBackButton = false,
            mainFactory = { panel, context -> buildIndexPanel(panel, context) },
            detailsFactory = { config, context -> buildChatPanel(config, context) },
        )
    /**
     * Shared by loadChats and loadMore. Both return early while it is active, and attachScreen
     * cancels it so that a fresh load can start.
     */
    internal var reloadJob: Job? = null
    /**
     * null means no recovery is outstanding. A failed load with a generic-category error sets it
     * to that load's force flag, and while it is non-null, reloadIfStale and reloadIfUnloaded do
     * nothing.
     */
    internal var authRetry: Boolean? = null
    /**
     * Set from the Chats project in ensureChatsProject and passed to fetchProjectEntry by
     * buildState; it stays null until a project has been ensured.
     */
    private var deviceId: String? = null
    private var retryJob: Job? = null
    /**
     * The attempt index handed to backoffDelay. It is reset to 0 after a successful load and by
     * resetRetryAndLoad; capped retries stop once it reaches 3.
     */
    internal var retryCount = 0
    /**
     * Epoch milliseconds of the last load that reached buildState; 0 means no load has succeeded
     * yet, which reloadIfStale treats as stale.
     */
    private var lastLoadedAt = 0L
    /**
     * The preference read starts on first access only. The flow is exposed read-only and stays
     * false unless the read succeeds while the same account is signed in.
     */
    public val memoryEnabled: StateFlow<Boolean> by lazy {
        MutableStateFlow(false).also { flow ->
            scope.launch { loadMemoryPreference(flow) }
        }
    }

    private companion object {
        /**
         * Only the index panel, no details, so the list shows with no chat open.
         */
        fun defaultPanels(): Panels<ChatIndexPanel, ChatPanel, Nothing> =
            Panels(main = ChatIndexPanel)

        /**
         * The index panel needs no component of its own, so Unit stands in for it.
         */
        fun buildIndexPanel(panel: ChatIndexPanel, context: ComponentContext) = Unit

        /**
         * A chat panel's component is simply the context Decompose created for it.
         */
        fun buildChatPanel(panel: ChatPanel, context: ComponentContext): ComponentContext =
            context
    }

    init {
        // Forced, so a project id from the cached state is not trusted and the Chats project is
        // resolved again on start.
        loadChats(force = true, quiet = false)
        scope.launch {
            // Prunes kept drafts against each settled list. For example, with drafts for A and B
            // and a ready list holding only A, B's draft is removed.
            chatsStateView.collect { pageState ->
                // A list still refreshing holds the old rows, without a chat just started.
                val ready = (pageState as? ChatListState.ReadyState)?.takeUnless { it.isRefreshing } ?: return@collect
                val live = ready.chats.map { it.sessionId }.toSet()
                // The keys are copied first because removeScreen changes the map during the loop.
                for (id in chatScreens.keys.toList()) {
                    if (id !in live) removeScreen(id)
                }
            }
        }

        // Resuming refreshes stale rows.
        lifecycle.subscribe(
            object : Lifecycle.Callbacks {
                override fun onResume() {
                    // Same staleness and recovery rules as when the list itself opens.
                    reloadIfStale()
                }
            },
        )

        // drop(1) skips the value the flow already holds when collection starts, so only later
        // changes reload the list. The init load covers the start.
        // After the reload, a load that asked for recovery is replayed once (PendingRefreshCollector).
        scope.launch {
            // Receives this component so it can act on the outstanding recovery after each
            // generation change.
            val pending = PendingRefreshCollector(this@ChatsComponent)
            // loadChats only launches reloadJob, or returns at once if a load is running or the
            // account changed, so emit runs as soon as the load has been started.
            apiClient.generation.drop(1).collect { loadChats(force = false, quiet = false); pending.emit(it) }
        }
        // The newest rows go to the platform's chat hooks.
        scope.launch { chatsStateView.collect(SessionsCollector(this@ChatsComponent, this)) }
    }

    /**
     * Returns the removed draft, or null if none was kept for that session.
     */
    public fun removeScreen(key: String): ChatDraftSubmission? = chatScreens.remove(key)

    /** Leaving chat [key] keeps its unsent [text] until the chat opens again; a blank one drops what was kept. */
    public fun keepDraft(key: String, text: String) {
        // A second call for the same key overwrites the earlier kept text, and only the text is
        // carried over.
        if (text.isBlank()) chatScreens.remove(key) else chatScreens[key] = ChatDraftSubmission("", text, null, false, false, emptyList())
    }

    /**
     * The new-chat action (the index's button, a compose entry): a chat starts and opens; the
     * compose request waiting in [navState] is taken by the opened chat (ComposeEntryEffect).
     */
    public fun newChat() {
        // Runs attachScreen with no first message; failures other than cancellation are only
        // logged, and no error state is shown in the list.
        scope.launch {
            try {
                attachScreen(null)
            } catch (e: Exception) {
                // Rethrown so that cancelling the scope still stops this coroutine.
                if (e is CancellationException) throw e
                logger.w(e) { "could not start a chat" }
            }
        }
    }

    public fun openSessionById(sessionId: String) {
        // A chat that is not in the loaded list opens writable.
        val known = (chatsState.value as? ChatListState.ReadyState)?.chats?.firstOrNull { it.sessionId == sessionId }
        // The readOnly flag is taken from the row in a ready list; with no row, or while loading
        // or failed, the chat opens writable.
        openChatById(sessionId = sessionId, readOnly = known?.readOnly ?: false)
    }

    /** Starts a chat in the Chats project and opens its panel; [screen] is its first message, none for the home's new-chat button. */
    public suspend fun attachScreen(screen: ChatDraftSubmission?) {
        // Throws IllegalStateException with the ACCOUNT_CHANGED text when there is no account, or
        // when a different account signed in after construction.
        check(accountId != null && apiClient.currentAccountId() == accountId) { strings.resolve(UiText.ACCOUNT_CHANGED) }
        // Reuse the project the list already resolved; resolve it only when no list is loaded.
        val projectId =
            (chatsState.value as? ChatListState.ReadyState)?.projectId
                ?: resolveChatsProject(null)
        // If the signed-in account changes while the session is created, leave no handoff behind.
        val sessionId = createSession(projectId)
        // The session already exists on the server by now; on a mismatch, only the local draft
        // handoff and the navigation are skipped.
        check(apiClient.currentAccountId() == accountId) { strings.resolve(UiText.ACCOUNT_CHANGED) }
        if (screen != null) chatScreens[sessionId] = screen
        // The panel opens only after its handoff is stored.
        panelsNavigation.navigate(ChatPanel(sessionId = sessionId), null)
        // The count is reset so the new session's row loads even if earlier loads used up their
        // retries. A list job still running predates the new session, so it is replaced.
        reloadJob?.cancel()
        resetRetryAndLoad()
    }

    /** The list came on screen: what is stale (or shows an error) is listed again. */
    public fun onListOpened() {
        // Unlike requestRefresh, this does not bump refreshTicks.
        reloadIfStale()
    }

    /** The list left the screen: a waiting background retry is dropped; the next opening reloads. */
    public fun onListClosed() {
        // retryCount is not reset here, so a later scheduled retry continues counting from where
        // this one stopped.
        retryJob?.cancel()
    }

    public fun requestRefresh() {
        // The tick is bumped even when reloadIfStale then skips the load.
        refreshTicksMutable.value += 1
        reloadIfStale()
    }

    public fun bumpRefreshTicks() {
        // Notifies tick observers without reloading the list.
        refreshTicksMutable.value += 1
    }

    public fun setPanelsMode(mode: ChildPanelsMode) {
        // Main.immediate runs the change right away when the caller is already on the main thread,
        // instead of posting it for later.
        scope.launch(Dispatchers.Main.immediate) { panelsNavigation.setMode(mode) }
    }

    public fun openChat(session: SessionSummary) {
        scope.launch(Dispatchers.Main.immediate) {
            // The chat goes in as the details configuration; the second argument stays null
            // because this destination's extra panel type is Nothing.
            panelsNavigation.navigate(
                ChatPanel(
                    sessionId = session.sessionId,
                    readOnly = session.readOnly,
                ),
                null,
            )
        }
    }

    public fun openChatById(sessionId: String, readOnly: Boolean = false) {
        // Same navigation as openChat, for callers that only have an id; readOnly defaults to
        // false.
        scope.launch(Dispatchers.Main.immediate) {
            panelsNavigation.navigate(
                ChatPanel(
                    sessionId = sessionId,
                    readOnly = readOnly,
                ),
                null,
            )
        }
    }

    public fun showChatIndex() {
        // With no details configuration, the open chat closes and only the index remains.
        scope.launch(Dispatchers.Main.immediate) { panelsNavigation.navigate(null, null) }
    }

    public fun returnToChatIndex() {
        // Kept as a separate entry point with the same effect as showChatIndex.
        showChatIndex()
    }

    private fun tryHandleRecoverable(thrown: Exception): Boolean {
        // Only ApiException counts; any other type returns false, and the caller shows its own
        // error notice.
        val failure = thrown as? ApiException ?: return false
        if (!failure.isGenericCategoryError) return false
        // Reported with the third flag set; returning true tells the caller to stop without
        // setting an error of its own.
        reportRefusal(failure, apiClient, true)
        return true
    }

    public fun resetRetryAndLoad() {
        // Not forced, so a known project id is reused, and not quiet, so the list is marked
        // refreshing. If a load is already running, only the counter is reset.
        retryCount = 0
        loadChats(force = false, quiet = false)
    }

    public fun reloadIfStale() {
        // While the client is closed or a recovery is outstanding, the list is not reloaded.
        if (apiClient.isClosed() || authRetry != null) return
        val firstLoad = lastLoadedAt == 0L
        val currentState = chatsState.value
        // An error counts whether it replaced the list (FailedState) or sits on top of loaded rows
        // (refreshError).
        val hadVisibleError =
            currentState is ChatListState.FailedState ||
                (currentState as? ChatListState.ReadyState)?.refreshError != null
        // Within 30 seconds of the last load the quiet refresh is skipped, unless an error is showing.
        if (!hadVisibleError && !firstLoad && Clock.System.now().toEpochMilliseconds() - lastLoadedAt < 30_000L) return
        // Quiet, so loaded rows stay on screen without a refreshing mark.
        loadChats(force = false, quiet = true)
    }

    public fun reloadIfUnloaded() {
        // Skips the 30-second staleness test, but is blocked by a closed client or an outstanding
        // recovery just as reloadIfStale is.
        if (!apiClient.isClosed() && authRetry == null) loadChats(force = false, quiet = true)
    }

    private suspend fun loadMemoryPreference(flow: MutableStateFlow<Boolean>) {
        // The account is checked before the call and again before writing, so a preference read
        // for one account never lands in another's flow.
        if (apiClient.currentAccountId() != accountId) return
        try {
            val enabled = MemoryRequests.isChatMemoryEnabled(apiClient)
            if (apiClient.currentAccountId() == accountId) flow.value = enabled
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failed read leaves the flow at its previous value, false if nothing was read yet.
            logger.w(e) { "could not read the memory-chat preference" }
        }
    }

    /**
     * Sends the given enabled value for the session through JSON-RPC session.memory, then reloads
     * the list; its error handling follows the same order as rename and delete.
     */
    public fun setChatMemoryOff(session: SessionSummary, enabled: Boolean) {
        scope.launch {
            try {
                // Built with the default Json instance; jsonObject throws if the encoded request
                // is not a JSON object.
                val request = Json
                    .encodeToJsonElement(SessionMemoryRequest.serializer(), SessionMemoryRequest(
                        session.sessionId,
                        enabled,
                    )).jsonObject
                // The id is "rpc-" followed by a random value in [0, Long.MAX_VALUE).
                val rpcRequest = ClientJsonRpcRequest(
                    method = "session.memory",
                    params = request,
                    id = "rpc-${Random.nextLong(0L, Long.MAX_VALUE)}",
                )
                // The method name is passed again as the label for retries and error text.
                val response = dispatchWithRetry(apiClient, "session.memory", rpcRequest, true)
                // The boot id header is recorded before the status check, so it is kept even for a
                // failed status.
                apiClient.setBootId(response.headers["X-Sharpshooter-Boot"])
                // HTTP-level failures throw here; a JSON-RPC error can still come back in a body
                // that passed this check.
                checkResponse(response, apiClient, "session.memory")
                // The body is read on the io dispatcher.
                val element = withContext(io) { response.body<JsonElement>() }
                val root = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), element)
                // A JSON-RPC error in the body is turned into an ApiException: its code is looked
                // up by error code or RPC code, and error.data goes along as the payload.
                root.error?.let { err ->
                    val code = ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code)
                    // An unauthorized code tells the client that the session changed before the
                    // failure is raised.
                    if (code == ErrorCode.ERR_UNAUTHORIZED) apiClient.onSessionChanged()
                    val payload = ((element as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                    val failure =
                        ApiException(
                            code,
                            null,
                            err.code,
                            describeError(code, err.message, null, "session.memory", payload),
                            serverMessage = err.message,
                            data = payload,
                        )
                    reportRefusal(failure, apiClient)
                    // Thrown into this coroutine's own catch below, where the recoverable check or
                    // the load-error notice handles it.
                    throw failure
                }
                // The result is read but not used; the reload that follows shows the new setting.
                withContext(io) { root.result }
                // Reload so the row shows the backend's memory setting.
                resetRetryAndLoad()
            } catch (_: SessionExpiredException) {
                // An expired session signs the user out instead of showing an error.
                onSignedOut()
            } catch (cause: CancellationException) {
                throw cause
            } catch (thrown: Exception) {
                if (tryHandleRecoverable(thrown)) return@launch
                // The error lands on the list: a ready list keeps its rows with refreshError, and
                // otherwise FailedState is shown.
                setLoadError(NoticeFactory.messageFor(thrown, UiText.MEMORY_CHAT_OFF_FAILED).resolve(strings))
            }
        }
    }

    public fun renameChat(session: SessionSummary, newName: String) {
        scope.launch {
            try {
                // Any failure skips the reload and falls through to the same catch order as the
                // other session calls.
                renameSession(apiClient, session.sessionId, newName)
                // Reload the list to pick up the new title.
                resetRetryAndLoad()
            } catch (_: SessionExpiredException) {
                onSignedOut()
            } catch (cause: CancellationException) {
                throw cause
            } catch (thrown: Exception) {
                if (tryHandleRecoverable(thrown)) return@launch
                setLoadError(NoticeFactory.messageFor(thrown, UiText.CHAT_RENAME_FAILED).resolve(strings))
            }
        }
    }

    /**
     * Delete a chat for this account.
     *
     * The device is registered before the destructive call; local state is cleared only after the
     * server accepted the delete.
     */
    public fun deleteChat(session: SessionSummary) {
        scope.launch {
            try {
                // This local accountId shadows the field; the field, used below through
                // this@ChatsComponent, names the state-store entry to update.
                val accountId = apiClient.currentAccountId() ?: throw IllegalArgumentException(strings.resolve(UiText.AUTH_USER_REQUIRED))
                // A null registration stops the delete before any server call; the returned value
                // is not used otherwise.
                DeviceRegistrar.register(apiClient, logger)
                    ?: throw IllegalArgumentException(strings.resolve(UiText.CHAT_DELETE_NEEDS_DEVICE))
                // The proof is bound to the action name, the session id and the account, and is
                // sent in the DELETE body.
                val proof = DestructiveProofs.issueProof("session.delete", session.sessionId, accountId)
                val response =
                    apiClient.httpClient.delete("/v1/sessions/" + session.sessionId) {
                        contentType(ContentType.Application.Json)
                        setBody(SessionDeleteRequest(proof))
                    }
                // A failed status throws here, before any local state is touched.
                checkResponse(response, apiClient, "chat delete")
                // Local removal runs in this order: the cached session, its queued send, its kept
                // draft, then the platform log entry.
                apiClient.stateStore.removeSession(this@ChatsComponent.accountId, session.sessionId)
                // A send of the chat still saved (never taken) goes with it.
                apiClient.sendQueue.confirm(session.sessionId)
                removeScreen(session.sessionId)
                PlatformHooks.log(session.sessionId)
                (chatsState.value as? ChatListState.ReadyState)?.let { current ->
                    chatsState.value =
                        current.copy(chats = current.chats.filterNot { it.sessionId == session.sessionId })
                }
                // If the deleted chat is the open details panel, the view falls back to the index.
                val openChat = childPanels.value.details?.configuration
                if (openChat?.sessionId == session.sessionId) {
                    showChatIndex()
                }
                // Reload so the list matches the server's.
                resetRetryAndLoad()
            } catch (_: SessionExpiredException) {
                onSignedOut()
            } catch (cause: CancellationException) {
                throw cause
            } catch (thrown: Exception) {
                if (tryHandleRecoverable(thrown)) return@launch
                setLoadError(NoticeFactory.messageFor(thrown, UiText.CHAT_DELETE_FAILED).resolve(strings))
            }
        }
    }

    internal fun loadChats(force: Boolean, quiet: Boolean = false) {
        // Makes loadChats a no-op while a load or loadMore job is running, so no two fetches
        // overwrite each other's state.
        if (reloadJob?.isActive == true) return
        // Skips the load when the account changed; the state is not marked refreshing either.
        if (apiClient.currentAccountId() != accountId) return
        // A quiet load keeps what is shown; otherwise a loaded list is marked refreshing and
        // anything else shows as loading.
        val current = chatsState.value
        chatsState.value =
            when {
                // For example, a quiet load over a Ready or Failed list leaves it as it is, but a
                // quiet load while Loading keeps Loading.
                quiet && current !is ChatListState.LoadingState -> current
                // A loaded list keeps its rows, drops the old error and is marked refreshing.
                current is ChatListState.ReadyState -> current.copy(refreshError = null, isRefreshing = true)
                else -> ChatListState.LoadingState
            }
        reloadJob =
            scope.launch {
                try {
                    // This re-reads the state set just above, so a forced load still knows the
                    // rows already shown.
                    val ready = chatsState.value as? ChatListState.ReadyState
                    // A forced load ignores the known project id and resolves the project again.
                    val knownProjectId = ready?.projectId?.takeUnless { force }
                    // Without a known project, the cold-start bootstrap supplies the Chats project
                    // and its first page instead of another request.
                    val adopted = if (knownProjectId == null) apiClient.takeBootstrap(accountId) else null
                    // The bootstrap's Chats project, if present, saves the fetch inside
                    // resolveChatsProject.
                    val projectId = knownProjectId ?: resolveChatsProject(adopted?.chatsProject)
                    // The rows shown count only if they belong to the same project;
                    // collectSessions then reloads at least that many.
                    val shown = (chatsState.value as? ChatListState.ReadyState)?.takeIf { it.projectId == projectId }
                    // The bootstrap page is used only if the bootstrap project matches the one
                    // resolved, which can differ after project.recover.
                    val bootstrapPage =
                        adopted?.chats
                            ?.takeIf { adopted?.chatsProject?.id == projectId }
                            ?.let { ChatPage(it.sessions, it.nextOffset) }
                    // The bootstrap page stands alone only when nothing is shown for this project;
                    // otherwise it is the first page of a longer reload.
                    val sessionResponse =
                        if (bootstrapPage != null && shown == null) {
                            bootstrapPage
                        } else {
                            collectSessions(projectId, shown, bootstrapPage)
                        }
                    // The account may have changed during the network calls; the result is
                    // discarded, the refreshing mark cleared and lastLoadedAt left alone.
                    if (apiClient.currentAccountId() != accountId) {
                        (chatsState.value as? ChatListState.ReadyState)?.let { chatsState.value = it.copy(isRefreshing = false) }
                        return@launch
                    }
                    // Only a completed load for the same account updates lastLoadedAt and resets
                    // loading and retries.
                    lastLoadedAt = Clock.System.now().toEpochMilliseconds()
                    chatsState.value = buildState(projectId, sessionResponse.chats, sessionResponse.nextOffset)
                    loadingState.value = false
                    retryCount = 0
                } catch (_: SessionExpiredException) {
                    onSignedOut()
                } catch (cause: CancellationException) {
                    throw cause
                } catch (thrown: Exception) {
                    // Failures that arrive after an account switch are dropped without any error
                    // state.
                    if (apiClient.currentAccountId() != accountId) return@launch
                    if (thrown is ApiException && thrown.isGenericCategoryError) {
                        // The recovery runs outside this catch; remember which load asked.
                        authRetry = force
                        tryHandleRecoverable(thrown)
                        return@launch
                    }
                    logger.e(thrown) { "could not open the Chats destination" }
                    // Loading stays true only while sign-in is unreachable, and the next
                    // successful load sets it back to false.
                    loadingState.value = isSignInUnreachable(thrown)
                    setLoadError(NoticeFactory.messageFor(thrown, UiText.CHATS_LOAD_FAILED).resolve(strings))
                    // Only unreachable sign-in and retryable failures get a background retry.
                    if (isSignInUnreachable(thrown) || (thrown as? ApiException)?.isRetryable == true) {
                        // For example, unreachable sign-in passes capRetries false and retries
                        // without limit, while a retryable ApiException is capped at three
                        // retries.
                        scheduleRetry(capRetries = !isSignInUnreachable(thrown))
                    }
                }
            }
    }

    /**
     * Back off before the next passive load attempt. Capped retries stop after three attempts.
     */
    private fun scheduleRetry(capRetries: Boolean) {
        // Cancels any pending retry, so at most one is ever waiting.
        retryJob?.cancel()
        // For example, counts 0, 1 and 2 each schedule a retry; at 3 a capped retry stops.
        if (capRetries && retryCount >= 3) return
        // The delay is computed from the count before it is incremented.
        val delayMs = backoffDelay(retryCount)
        retryCount++
        // The delayed load (or an earlier one when the network comes back) is AutoRefresher's.
        retryJob = scope.launch(block = AutoRefresher(delayMs, this))
    }

    /**
     * Does nothing after an account switch, so an old failure cannot show on the new account's
     * list.
     */
    private fun setLoadError(message: String) {
        if (apiClient.currentAccountId() != accountId) return
        // When no Ready state is showing, the account's cached list is reused, so its rows stay
        // visible under the error.
        val existing = chatsState.value as? ChatListState.ReadyState ?: apiClient.stateStore.getChatState(accountId)
        // FailedState is used only when no list exists at all; otherwise the creating,
        // loading-more and refreshing flags are all cleared.
        chatsState.value = existing?.copy(
            creating = false,
            refreshError = message,
            loadingMore = false,
            isRefreshing = false,
        ) ?: ChatListState.FailedState(message)
    }

    /**
     * Builds the Ready state from one page set and caches it for the account; it depends on
     * deviceId set earlier by ensureChatsProject.
     */
    private suspend fun buildState(projectId: String, chats: List<SessionSummary>, nextOffset: Int?): ChatListState.ReadyState {
        // Without a device identity the other-device folder stays ungated.
        val otherDeviceFiles =
            fetchProjectEntry(deviceId) { logNoDeviceIdentity(it) }
        val newState =
            ChatListState.ReadyState(
                projectId = projectId,
                chats = chats,
                filesOnOtherDevice = otherDeviceFiles,
                nextOffset = nextOffset,
            )
        // The cache is written only while the same account is still signed in; the state is
        // returned either way.
        if (apiClient.currentAccountId() == accountId) apiClient.stateStore.setChats(accountId, newState)
        return newState
    }

    public fun loadMore() {
        // Needs a Ready list; a null nextOffset means the last page is already shown.
        val currentState = chatsState.value as? ChatListState.ReadyState ?: return
        val nextOffset = currentState.nextOffset ?: return
        // An older-chats request already running, or a full reload, blocks a second one.
        if (currentState.loadingMore || reloadJob?.isActive == true) return
        // loadingMore is set before launching, so a repeated tap returns at the check above.
        chatsState.value = currentState.copy(loadingMore = true, loadMoreError = null)
        reloadJob = scope.launch {
            try {
                // Uses the project and offset from the snapshot taken when the request started.
                val page = fetchChatPage(currentState.projectId, offset = nextOffset)
                if (apiClient.currentAccountId() != accountId) return@launch
                // The state is read again because a full reload may have replaced the list in the
                // meantime.
                val latest = chatsState.value as? ChatListState.ReadyState ?: return@launch
                // A page from a different project is dropped.
                if (latest.projectId != currentState.projectId) return@launch
                val seen = latest.chats.map { it.sessionId }.toHashSet()
                // Rows already shown are skipped. For example, if a new chat shifts the list by
                // one, a 30-row page at offset 30 repeats one row and appends 29.
                val appended = page.chats.filterNot { it.sessionId in seen }
                val nextState = latest.copy(
                    chats = latest.chats + appended,
                    refreshError = null,
                    nextOffset = page.nextOffset,
                    loadingMore = false,
                )
                chatsState.value = nextState
                // The grown list is cached, so a restart restores it with all its pages.
                apiClient.stateStore.setChats(accountId, nextState)
            } catch (cause: CancellationException) {
                throw cause
            } catch (thrown: Exception) {
                if (apiClient.currentAccountId() != accountId) return@launch
                // Unlike the other calls, an expired session is caught here, after the account
                // check, and signs the user out.
                if (thrown is SessionExpiredException) {
                    onSignedOut()
                    return@launch
                }
                if (tryHandleRecoverable(thrown)) return@launch
                logger.w(thrown) { "could not load older chats" }
                val latest = chatsState.value as? ChatListState.ReadyState ?: return@launch
                // The rows stay visible; only loadMoreError is set and the loading mark is
                // cleared.
                chatsState.value = latest.copy(
                    loadingMore = false,
                    loadMoreError = NoticeFactory.messageFor(thrown, UiText.CHATS_LOAD_FAILED).resolve(strings),
                )
            }
        }
    }

    /**
     * Returns the account's default Chats project, or null when it has none.
     */
    private suspend fun readChatsProject(): ProjectDto? =
        ProjectResolver.fetchDefaultProject(apiClient)

    private suspend fun ensureChatsProject(project: ProjectDto): String {
        // A project of any other kind fails with IllegalStateException.
        check(project.kind == ProjectKind.DEFAULT_CHATS)
        // Saves the device id for buildState, binds the local folder (its path is not used here)
        // and stores the id for later resolutions.
        deviceId = project.deviceId
        loadChatsBinding(project.id)
        writeStoredProjectId(project.id)
        return project.id
    }

    /**
     * The project id stored from an earlier resolution, or null if none was stored.
     */
    private fun readStoredProjectId(): String? = ProjectResolver.getStoredProjectId(apiClient)

    private fun writeStoredProjectId(projectId: String) {
        ProjectResolver.saveProjectId(apiClient, projectId)
    }

    /**
     * Resolution order: the stored id is compared with the bootstrap project, or the fetched
     * project if there is none. A different stored id goes to project.recover, and an ensured
     * project's id is returned. Only when no project results is a new one created with
     * plan.create.
     */
    private suspend fun resolveChatsProject(dto: ProjectDto?): String {
        val legacy = readStoredProjectId()
        val fetched = dto ?: readChatsProject()
        var resolved = fetched
        // A stored project id that differs from the account's Chats project is offered to
        // project.recover; the fetched project stays the fallback.
        if (legacy != null && legacy != fetched?.id) {
            resolved =
                try {
                    val params = buildJsonObject {
                        put("kind", JsonPrimitive("DEFAULT_CHATS"))
                        put("legacy_project_ids", JsonArray(listOf(JsonPrimitive(legacy))))
                    }
                    val rpcRequest = ClientJsonRpcRequest(
                        method = "project.recover",
                        params = params,
                        id = "rpc-${Random.nextLong(0L, Long.MAX_VALUE)}",
                    )
                    // Goes through the same status and JSON-RPC error handling as session.memory.
                    val response = dispatchWithRetry(apiClient, "project.recover", rpcRequest, true)
                    apiClient.setBootId(response.headers["X-Sharpshooter-Boot"])
                    checkResponse(response, apiClient, "project.recover")
                    val element = withContext(io) { response.body<JsonElement>() }
                    val root = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), element)
                    root.error?.let { err ->
                        val code = ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code)
                        if (code == ErrorCode.ERR_UNAUTHORIZED) apiClient.onSessionChanged()
                        val payload = ((element as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                        val failure =
                            ApiException(
                                code,
                                null,
                                err.code,
                                describeError(code, err.message, null, "project.recover", payload),
                                serverMessage = err.message,
                                data = payload,
                            )
                        reportRefusal(failure, apiClient)
                        throw failure
                    }
                    withContext(io) {
                        // checkNotNull throws if the response has neither an error nor a result.
                        EngineJson.json.decodeFromJsonElement(ProjectRecoverResponse.serializer(), checkNotNull(root.result))
                    }.project
                } catch (error: ApiException) {
                    // Every error other than invalid parameters propagates to the caller's load.
                    if (error.errorCode != ErrorCode.ERR_RPC_INVALID_PARAMS) throw error
                    // Invalid params: the stored id does not belong to this account.
                    logger.i { "the legacy Chats binding $legacy is not this account's \u2014 ignoring it" }
                    null
                } ?: fetched
        }
        resolved?.let {
            // A recovered or fetched project of another kind fails here.
            check(it.kind == ProjectKind.DEFAULT_CHATS)
            return ensureChatsProject(it)
        }
        // The create path binds the folder and stores the id itself rather than through
        // ensureChatsProject, so deviceId stays as it was.
        val project: PlanDto =
            try {
                val params = buildJsonObject {
                    put("title", JsonPrimitive("Chats"))
                    put("kind", JsonPrimitive("DEFAULT_CHATS"))
                }
                val rpcRequest = ClientJsonRpcRequest(
                    method = "plan.create",
                    params = params,
                    id = "rpc-${Random.nextLong(0L, Long.MAX_VALUE)}",
                )
                val response = dispatchWithRetry(apiClient, "plan.create", rpcRequest, true)
                apiClient.setBootId(response.headers["X-Sharpshooter-Boot"])
                checkResponse(response, apiClient, "plan.create")
                val element = withContext(io) { response.body<JsonElement>() }
                val root = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), element)
                root.error?.let { err ->
                    val code = ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code)
                    if (code == ErrorCode.ERR_UNAUTHORIZED) apiClient.onSessionChanged()
                    val payload = ((element as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                    val failure =
                        ApiException(
                            code,
                            null,
                            err.code,
                            describeError(code, err.message, null, "plan.create", payload),
                            serverMessage = err.message,
                            data = payload,
                        )
                    reportRefusal(failure, apiClient)
                    throw failure
                }
                withContext(io) {
                    EngineJson.json.decodeFromJsonElement(PlanDto.serializer(), checkNotNull(root.result))
                }
            } catch (exists: ApiException) {
                // When the server reports that the project exists, it is read again and ensured.
                // If the read still finds none, IllegalStateException with the
                // CHATS_PROJECT_UNRESOLVED text is thrown.
                if (exists.errorCode != ErrorCode.ERR_PROJECT_EXISTS) throw exists
                val existing = readChatsProject()
                    ?: throw IllegalStateException(strings.resolve(UiText.CHATS_PROJECT_UNRESOLVED))
                return ensureChatsProject(existing)
            }
        loadChatsBinding(project.id)
        writeStoredProjectId(project.id)
        logger.i { "created the implicit Chats project ${project.id}" }
        return project.id
    }

    private suspend fun loadChatsBinding(projectId: String): String? {
        // With persistence off, no folder is bound and sessions are created without a local
        // directory.
        if (!persistEnabled) return null
        return try {
            sessionStore.resolveOrReconnect(chatStorage, projectId)
        } catch (_: FolderBindingLostException) {
            logger.w { "the Chats folder needs reconnecting; the chat will ask for it" }
            null
        }
    }

    private suspend fun createSession(projectId: String): String {
        // The bound folder path, possibly null, goes into the create request as the local
        // directory.
        val localDir = loadChatsBinding(projectId)
        val response =
            apiClient.httpClient.post("/v1/sessions") {
                contentType(ContentType.Application.Json)
                setBody(
                    CreateSessionRequest(projectId, localDir),
                )
            }
        // A failed status throws before the body is read; the session id comes from the checked
        // response.
        val checked = checkResponse(response, apiClient, "new chat")
        return checked.body<CreateSessionResponse>().sessionId
    }

    /**
     * A null nextOffset means there are no further pages.
     */
    private data class ChatPage(val chats: List<SessionSummary>, val nextOffset: Int?)

    private suspend fun fetchChatPage(projectId: String, offset: Int = 0): ChatPage {
        val response =
            apiClient.httpClient.get("/v1/sessions") {
                parameter("project_id", projectId)
                parameter("include_history", true)
                // Pages hold at most 30 sessions and include history; offset counts sessions from
                // the start.
                parameter("limit", 30)
                parameter("offset", offset)
            }
        val checked = checkResponse(response, apiClient, "chat list")
        return withContext(io) {
            val list = checked.body<SessionListResponse>()
            ChatPage(list.sessions, list.nextOffset)
        }
    }

    private suspend fun collectSessions(
        projectId: String,
        ready: ChatListState.ReadyState?,
        firstPage: ChatPage?,
    ): ChatPage {
        // Keyed by session id in insertion order: a row repeated on a later page replaces the
        // earlier summary but keeps its first position.
        val chats = linkedMapOf<String, SessionSummary>()
        // With nothing shown the target is 0 and there is no edge row, so the first page with a
        // continuation ends the loop.
        val targetVisibleCount = ready?.chats?.size ?: 0
        val edgeSessionId = ready?.chats?.lastOrNull()?.sessionId
        // Reload pages until the rows already shown are covered again; a page without a
        // continuation ends the list.
        var offset = 0
        // A bootstrap page replaces the first request at offset 0.
        val first = firstPage ?: fetchChatPage(projectId, offset = offset)
        var response = first
        while (true) {
            // Aborts as cancellation, which loadChats rethrows instead of showing an error.
            if (apiClient.currentAccountId() != accountId) throw CancellationException("Account changed")
            response.chats.forEach { chats[it.sessionId] = it }
            // Without a continuation, every row collected so far is returned as the complete list.
            val nextOffset = response.nextOffset ?: return ChatPage(chats.values.toList(), null)
            // Guards the loop: an offset that does not grow throws IllegalStateException into
            // loadChats's error handling.
            check(nextOffset > offset) { "Chat pagination did not advance" }
            offset = nextOffset
            // Stop once the shown rows are covered: the old last row is loaded again or the
            // offset has passed the shown count.
            if (chats.size >= targetVisibleCount &&
                (edgeSessionId == null || edgeSessionId in chats || offset > targetVisibleCount)
            ) return ChatPage(chats.values.toList(), offset)
            // The next page is fetched only when the shown rows are not yet covered.
            response = fetchChatPage(projectId, offset = offset)
        }
    }

    /**
     * Passed to fetchProjectEntry in buildState; it only logs the error, and the load goes on.
     */
    private fun logNoDeviceIdentity(error: Throwable) {
        logger.w(error) { "no device identity on this platform \u2014 leaving the Chats folder ungated" }
    }
}
