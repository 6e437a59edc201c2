/*
 * The Chats tab's list, written from its callers (chats/ and nav/ of this folder, declared nowhere):
 * the account's Chats project and its chats, a new chat started, chats renamed, deleted and with memory
 * switched off over the daemon's calls. The 005 ChatsComponent is the same screen under that folder's names.
 */
package com.bravitro.engine.client.screens.chats

import co.touchlab.kermit.Logger
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.arkivanov.essenty.lifecycle.coroutines.coroutineScope
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.memory.SessionMemoryRequest
import com.bravitro.engine.api.memory.SessionMemoryResponse
import com.bravitro.engine.api.session.CreateSessionRequest
import com.bravitro.engine.api.session.CreateSessionResponse
import com.bravitro.engine.api.session.SessionDeleteRequest
import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.client.auth.DestructiveProofs
import com.bravitro.engine.client.auth.DeviceRegistrar
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.callRpc
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.platform.defaultDispatcher
import com.bravitro.engine.client.screens.chat.ProjectResolver
import com.bravitro.engine.client.screens.chat.renameSession
import com.bravitro.engine.client.strings.DefaultStrings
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
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** One page of the chat list and the offset of the next, if any. */
internal data class ChatPage(val chats: List<SessionSummary>, val nextOffset: Int?)

class ChatScreenComponent(
    componentContext: ComponentContext,
    val networkClient: AccountStateStore,
    val settings: StringResolver = DefaultStrings,
) : ComponentContext by componentContext, InstanceKeeper.Instance {
    val logger = Logger.withTag("ChatScreen")
    private val scope = coroutineScope(defaultDispatcher + SupervisorJob())
    private val loads = Mutex()

    /** The account whose Chats folder this list shows. */
    val folderId: String? = networkClient.currentAccountId()
    private val mutableState = MutableStateFlow<ChatPanelState>(ChatPanelState.Loading)
    val stateFlow: StateFlow<ChatPanelState> = mutableState.asStateFlow()

    /** The list load in flight, if any. */
    var job: Job? = null
    var retryCount = 0

    init {
        refreshIfIdle()
    }

    /** Lists the chats again unless a load is already running. */
    fun refreshIfIdle() {
        if (job?.isActive == true) return
        job = scope.launch { load() }
    }

    fun renameChat(session: SessionSummary, newName: String) =
        act(UiText.CHAT_RENAME_FAILED) { renameSession(networkClient, session.sessionId, newName) }

    /**
     * Starts a chat in the list's Chats project and hands its id to [onCreated] (the 005
     * ChatsComponent's createSession); the new-chat button shows progress meanwhile.
     */
    fun newChat(onCreated: (String) -> Unit) {
        val shown = mutableState.value as? ChatPanelState.Ready ?: return
        if (shown.creating) return
        mutableState.value = shown.copy(creating = true)
        act(UiText.CHAT_START_FAILED) {
            val response = networkClient.httpClient.post("/v1/sessions") {
                contentType(ContentType.Application.Json)
                setBody(CreateSessionRequest(shown.projectId))
            }
            checkResponse(response, networkClient, "new chat")
            onCreated(response.body<CreateSessionResponse>().sessionId)
        }
    }

    /**
     * Deletes a chat with a proof from this device, registered for the account signed in now; a
     * device that cannot register deletes nothing (the 005 ChatsComponent's delete).
     */
    fun deleteChat(session: SessionSummary) =
        act(UiText.CHAT_DELETE_FAILED) {
            val accountId = networkClient.currentAccountId() ?: throw IllegalArgumentException(settings(UiText.AUTH_USER_REQUIRED))
            DeviceRegistrar.register(networkClient, logger)
                ?: throw IllegalArgumentException(settings(UiText.CHAT_DELETE_NEEDS_DEVICE))
            val proof = DestructiveProofs.issueProof("session.delete", session.sessionId, accountId)
            val response = networkClient.httpClient.delete("/v1/sessions/" + session.sessionId) {
                contentType(ContentType.Application.Json)
                setBody(SessionDeleteRequest(proof))
            }
            checkResponse(response, networkClient, "chat delete")
        }

    fun setChatMemoryOff(session: SessionSummary, off: Boolean) =
        act(UiText.MEMORY_CHAT_OFF_FAILED) {
            val params = EngineJson.json.encodeToJsonElement(SessionMemoryRequest.serializer(), SessionMemoryRequest(session.sessionId, off))
            callRpc<SessionMemoryResponse>(networkClient, "session.memory", params)
        }

    /**
     * Appends the next page while the server reports one (the 005 ChatsComponent's paging): rows
     * already listed are skipped, a page for a list reloaded meanwhile is dropped, and a failure
     * shows beside the rows.
     */
    fun loadMore() {
        val shown = mutableState.value as? ChatPanelState.Ready ?: return
        val offset = shown.nextOffset ?: return
        if (shown.loadingMore) return
        mutableState.value = shown.copy(loadingMore = true, loadMoreError = null)
        // Under the list's lock, so paging and a reload never run together.
        scope.launch {
            loads.withLock {
                try {
                    val page = fetchPage(shown.projectId, offset)
                    val latest = mutableState.value as? ChatPanelState.Ready ?: return@withLock
                    if (networkClient.currentAccountId() != folderId || latest.projectId != shown.projectId || latest.nextOffset != offset) return@withLock
                    val seen = latest.chats.map { it.sessionId }.toHashSet()
                    mutableState.value = latest.copy(
                        chats = latest.chats + page.chats.filterNot { it.sessionId in seen },
                        nextOffset = page.nextOffset,
                        loadingMore = false,
                    )
                } catch (cause: CancellationException) {
                    throw cause
                } catch (thrown: Exception) {
                    logger.w(thrown) { "could not load older chats" }
                    val latest = mutableState.value as? ChatPanelState.Ready ?: return@withLock
                    mutableState.value = latest.copy(loadingMore = false, loadMoreError = thrown.message ?: settings(UiText.CHATS_LOAD_FAILED))
                }
            }
        }
    }

    /** Runs one change on the server, then lists the chats again so the rows show the server's values. */
    private fun act(failure: UiText, change: suspend () -> Unit) {
        scope.launch {
            try {
                change()
            } catch (cause: CancellationException) {
                throw cause
            } catch (thrown: Exception) {
                logger.w(thrown) { "chat change failed" }
                showError(thrown.message ?: settings(failure))
                return@launch
            }
            load()
        }
    }

    private suspend fun load() = loads.withLock {
        val shown = mutableState.value as? ChatPanelState.Ready
        if (shown != null) mutableState.value = shown.copy(isRefreshing = true, refreshError = null)
        try {
            val projectId = shown?.projectId
                ?: ProjectResolver.resolveProjectId(networkClient)
                ?: error(settings(UiText.CHATS_PROJECT_UNRESOLVED))
            val page = fetchPage(projectId, offset = 0)
            // A sign-in switch during the calls leaves the other account's rows unshown.
            if (networkClient.currentAccountId() != folderId) {
                (mutableState.value as? ChatPanelState.Ready)?.let { mutableState.value = it.copy(isRefreshing = false) }
                return@withLock
            }
            mutableState.value = ChatPanelState.Ready(projectId, page.chats, nextOffset = page.nextOffset)
            retryCount = 0
        } catch (cause: CancellationException) {
            throw cause
        } catch (thrown: Exception) {
            logger.w(thrown) { "could not list the chats" }
            retryCount++
            showError(thrown.message ?: settings(UiText.CHATS_LOAD_FAILED))
        }
    }

    private suspend fun fetchPage(projectId: String, offset: Int): ChatPage {
        val response = networkClient.httpClient.get("/v1/sessions") {
            parameter("project_id", projectId)
            parameter("include_history", true)
            parameter("limit", 30)
            parameter("offset", offset)
        }
        checkResponse(response, networkClient, "chat list")
        return FetchSessionsPage(response).runFetch(scope)
    }

    /** A loaded list keeps its rows and shows the error above them; otherwise the panel fails. */
    private fun showError(message: String) {
        val shown = mutableState.value as? ChatPanelState.Ready
        mutableState.value = shown?.copy(creating = false, isRefreshing = false, refreshError = message) ?: ChatPanelState.Failed(message)
    }
}
