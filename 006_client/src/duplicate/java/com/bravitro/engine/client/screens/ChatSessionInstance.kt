/*
 * Lists the supported files kept in local folders of the signed-in account's projects and chats,
 * and turns taps in that list into navigation callbacks. A refresh launches one job that fetches
 * the plan list over JSON-RPC, then pages through the chat history. After the plans and after each
 * page, the job scans the newly known folders through the mirror. Partial results go into the
 * state flow as they are found, and the finished list is cached per account. At every step the job
 * checks that the signed-in account still matches the one captured at construction; when it does
 * not, the job stops without publishing.
 */
package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.lifecycle.coroutines.coroutineScope
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.git.GitEntry
import com.bravitro.engine.api.library.FileTypeFilter
import com.bravitro.engine.api.library.SessionKeys
import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.api.plan.PlanListResponse
import com.bravitro.engine.api.plan.ProjectKind
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.session.SessionListResponse
import com.bravitro.engine.client.mirror.MirrorClient
import com.bravitro.engine.client.mirror.MirrorRegistry
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.SessionExpiredException
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.ensureSuccess
import com.bravitro.engine.client.net.postRpc
import com.bravitro.engine.client.net.report
import com.bravitro.engine.client.net.rpcErrorMessage
import com.bravitro.engine.client.screens.state.formatIsoTimestamp
import com.bravitro.engine.client.storage.FolderStore
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.notice2.ErrorMapper
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlin.coroutines.coroutineContext
import kotlin.random.Random

/**
 * Component behind the All Files list: loads the files of every readable project and chat
 * folder of the signed-in account and hands navigation to the host.
 */
public class ChatSessionInstance(
    context: ComponentContext,
    private val sessionStore: AccountStateStore,
    private val onBack: () -> Unit,
    private val onOpenFolder: (projectId: String) -> Unit,
    private val onOpenFile: (absolutePath: String, fileName: String) -> Unit,
    private val onOpenChat: (sessionId: String, readOnly: Boolean, projectTitle: String?, projectId: String?) -> Unit,
    private val strings: StringResolver,
) : AllFilesViewModel, ComponentContext by context, InstanceKeeper.Instance {

    private val logger = Logger.withTag("AllFiles")
    /**
     * The coroutine scope ends with this component's lifecycle, and the SupervisorJob keeps one
     * failed load from cancelling the scope for later refreshes.
     */
    private val scope = coroutineScope(Dispatchers.Main + SupervisorJob())

    // The account this view models; checked before publishing.
    private val accountId = sessionStore.currentAccountId()

    /**
     * keyFor maps a plan or session id to its local folder key and returns null when there is
     * none, which excludes that item from scanning.
     */
    private val pathMapper: FolderStore = sessionStore.getStateStore()
    /**
     * The state starts from the last result cached for this account, so a recreated screen shows
     * old entries at once instead of Loading.
     */
    private val stateFlow = MutableStateFlow<AllFilesUiState>(
        sessionStore.getEffortLevelFlow().get(accountId) ?: AllFilesUiState.Loading,
    )
    override val state: StateFlow<AllFilesUiState> = stateFlow.asStateFlow()

    private var loadJob: Job? = null

    init {
        refresh()
        lifecycle.subscribe(object : Lifecycle.Callbacks {
            override fun onResume() { if (!sessionStore.isConnected()) refresh() }
        })
    }

    override fun refresh() {
        // Only one load runs at a time; refresh calls made while it is active are dropped, not
        // queued.
        if (loadJob?.isActive == true) return
        // Don't load for an account other than the one this view models.
        if (sessionStore.currentAccountId() != accountId) return
        loadJob = scope.launch {
            try {
                val current = stateFlow.value
                // A Ready state keeps its entries and only gains the loading flag with its failure
                // cleared, so the list stays visible during a reload; any other state becomes
                // Loading.
                stateFlow.value = (current as? AllFilesUiState.Ready)?.copy(loading = true, loadFailure = null)
                    ?: AllFilesUiState.Loading
                val result = withContext(Dispatchers.Main) { loadChats() }
                // Never publish another account's data into this view.
                if (sessionStore.currentAccountId() != accountId) return@launch
                stateFlow.value = result
                sessionStore.getEffortLevelFlow().put(accountId, result)
            } catch (e: CancellationException) {
                // Cancellation is rethrown untouched, including the "Account changed" cancellation
                // raised inside loadChats, so that case ends the job without changing the state.
                throw e
            } catch (e: SessionExpiredException) {
                if (sessionStore.currentAccountId() != accountId) return@launch
                stateFlow.value = AllFilesUiState.Failed(
                    ErrorMapper.textForError(e, UiString.SIGN_IN_AGAIN).resolve(strings),
                )
            } catch (e: Exception) {
                handleLoadFailure(e)
            }
        }
    }

    private fun handleLoadFailure(e: Throwable) {
        if (sessionStore.currentAccountId() != accountId) return
        logger.e(e) { "all files could not be listed" }
        val message = ErrorMapper.textForError(e, UiString.ALL_FILES_LOAD_FAILED).resolve(strings)
        // A 403 or credential error replaces even a Ready list with Failed, so the old account
        // data is hidden; other errors keep the shown entries and attach the message as
        // loadFailure.
        val authenticationFailure = e is ApiException &&
            (e.httpStatus == 403 || e.isGenericCategoryError)
        stateFlow.value = when {
            authenticationFailure -> AllFilesUiState.Failed(message)
            stateFlow.value is AllFilesUiState.Ready ->
                (stateFlow.value as AllFilesUiState.Ready).copy(loading = false, loadFailure = message)
            else -> AllFilesUiState.Failed(message)
        }
    }

    private fun planTitle(dto: PlanDto) =
        if (dto.projectKind == ProjectKind.DEFAULT_CHATS) strings.resolve(UiString.CHATS) else dto.title

    /**
     * Builds the library list from the plan list and every page of the chat history. Each
     * chat row resolves a title through plan title, then chat title, then [UiString.CHAT], and
     * its folder is scanned after its page has been read.
     */
    private suspend fun loadChats(): AllFilesUiState.Ready {
        val method = "plan.list"
        val params: JsonElement = JsonObject(emptyMap())
        val request = ClientJsonRpcRequest(
            method = method,
            params = params,
            id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
        )
        val httpResponse = dispatchWithRetry(sessionStore, method, request, true)
        // The boot header is recorded before ensureSuccess runs, so it is captured even when the
        // call fails.
        sessionStore.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
        httpResponse.ensureSuccess(sessionStore, method)
        val body = withContext(Dispatchers.Main) { httpResponse.body<JsonElement>() }
        val rpcResponse = EngineJson.json().decodeFromJsonElement(ClientJsonRpcResponse.serializer(), body)
        // A JSON-RPC error in a successful HTTP reply is turned into an ApiException, which
        // refresh handles through handleLoadFailure. An unauthorized code also signs the store out
        // first. The error's data member is read from the raw body, because it is passed to the
        // exception as it stands.
        rpcResponse.error?.let { error ->
            if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                sessionStore.signOut()
            }
            val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
            val data = ((body as? JsonObject)?.get("error") as? JsonObject)?.get("data")
            throw ApiException(
                code,
                null,
                error.code,
                rpcErrorMessage(code, error.message, null, method, data),
                serverMessage = error.message,
                data = data,
            ).also { it.report(sessionStore) }
        }
        val planList = withContext(Dispatchers.Main) {
            // A missing result is decoded from JsonNull, so the decoder, not this code, decides
            // how an empty reply fails.
            EngineJson.json().decodeFromJsonElement(PlanListResponse.serializer(), rpcResponse.result ?: JsonNull)
        }
        val mirrorClient = MirrorClient()
        val mirror = MirrorRegistry(mirrorClient)
        val ready = mutableListOf<AllFilesEntry>()
        val notices = mutableListOf<String>()

        // Every plan that has a local folder is scanned; chat folders are added page by page below.
        val folders = planList.plans.mapNotNull { plan ->
            pathMapper.keyFor(plan.id)?.let { key ->
                ScannedFolder(
                    projectId = plan.id,
                    title = planTitle(plan),
                    dir = key,
                    chat = null,
                    notes = plan.projectKind == ProjectKind.DEFAULT_CHATS,
                )
            }
        }.toMutableList()

        // These maps are keyed by SessionKeys.sessionKey and gather chat data across all pages for
        // sortEntries to attach chats and name untitled files.
        val chatsByFolderKey = HashMap<String, AllFilesChat>()
        val chatTitles = HashMap<String, String>()
        val chatCreated = HashMap<String, String>()
        val seenFolders = HashSet<String>()

        // The plan folders are scanned and published before the first history page is requested,
        // so project files appear early.
        syncChatFiles(folders, mirror, notices, seenFolders, mirrorClient, ready, chatsByFolderKey, chatTitles, chatCreated)

        // Pages are requested 100 at a time from offset 0 until the reply has no nextOffset.
        var nextOffset: Int? = 0
        while (nextOffset != null) {
            val offset = nextOffset
            val response = sessionStore.httpClient.get("/v1/sessions") {
                parameter("include_history", true)
                parameter("limit", 100)
                parameter("offset", offset)
            }.ensureSuccess(sessionStore, "load chat files")
            val page = response.body<SessionListResponse>()
            // Throwing cancellation here stops the load quietly when the account changed while the
            // page was fetched.
            if (sessionStore.currentAccountId() != accountId) throw CancellationException("Account changed")

            page.sessions.forEach { summary ->
                val key = SessionKeys.sessionKey(summary.sessionId)
                summary.title?.takeIf { it.isNotBlank() }?.let { chatTitles[key] = it }
                formatIsoTimestamp(summary.createdAt, strings)?.let { chatCreated[key] = it }
                val chat = AllFilesChat(
                    summary.sessionId,
                    summary.title?.takeIf { it.isNotBlank() },
                    summary.readOnly,
                    summary.lastActivity,
                )
                chatsByFolderKey[key] = chat
                // A session with no plan id, or with no local folder, adds only its title,
                // creation time and chat; it gets no folder to scan.
                val planId = summary.planId ?: return@forEach
                val dir = pathMapper.keyFor(summary.sessionId) ?: return@forEach
                val plan = planList.plans.firstOrNull { it.id == planId }
                folders += ScannedFolder(
                    projectId = planId,
                    title = plan?.let(::planTitle) ?: summary.title?.takeIf { it.isNotBlank() } ?: strings.resolve(UiString.CHAT),
                    dir = dir,
                    chat = chat,
                    notes = plan?.projectKind == ProjectKind.DEFAULT_CHATS,
                )
            }

            syncChatFiles(folders, mirror, notices, seenFolders, mirrorClient, ready, chatsByFolderKey, chatTitles, chatCreated)

            // The check makes a non-advancing offset fail the load, for example offset 100 with
            // nextOffset 100. That IllegalStateException reaches handleLoadFailure rather than
            // looping forever.
            nextOffset = page.nextOffset?.also { next ->
                check(next > offset) { "File history pagination did not advance" }
            }
        }

        val sorted = sortEntries(chatsByFolderKey, chatTitles, chatCreated, ready)
        return AllFilesUiState.Ready(sorted, notices)
    }

    /**
     * Reads every not yet scanned folder into [ready], publishes the files found so far and
     * consumes [folders].
     */
    private suspend fun syncChatFiles(
        folders: MutableList<ScannedFolder>,
        mirror: MirrorRegistry,
        notices: MutableList<String>,
        seenFolders: HashSet<String>,
        mirrorClient: MirrorClient,
        ready: MutableList<AllFilesEntry>,
        chatsByFolderKey: HashMap<String, AllFilesChat>,
        chatTitles: HashMap<String, String>,
        chatCreated: HashMap<String, String>,
    ) {
        // seenFolders.add returns false for a directory that has been scanned before, so two
        // sessions or pages that point at the same folder scan it only once.
        val scannable = folders.filter { seenFolders.add(it.dir) }
        // The destructuring follows the ScannedFolder constructor order: projectId, title, dir,
        // chat, notes.
        for ((projectId, title, dir, chat, notes) in scannable) {
            if (sessionStore.currentAccountId() != accountId) throw CancellationException("Account changed")
            try {
                // A folder that the mirror does not have is skipped without any notice.
                if (!mirror.hasFolder(dir)) continue
                val listing = mirror.listFolder(dir)
                readFiles(mirrorClient, dir, ready, projectId, title, chat, notes, listing.entries)
                if (listing.hasWarning) {
                    listing.warning?.let { notices.add("$title: $it") }
                }
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (e: Exception) {
                // Keep the readable project list visible; disclose this partial failure after load.
                logger.w(e) { "folder for $projectId could not be read" }
                // One unreadable folder adds a notice and the scan goes on, so the load still
                // finishes with the other folders.
                notices += strings.resolve(UiString.ALL_FILES_FOLDER_UNREADABLE, title)
            }
        }
        withContext(Dispatchers.Main) {
            // Discard an in-flight sync if the signed-in account changed mid-run.
            if (sessionStore.currentAccountId() != accountId) return@withContext
            // Entries already on screen are merged with everything collected in this run;
            // sortEntries removes the duplicate paths that this merge creates.
            val current = (stateFlow.value as? AllFilesUiState.Ready)?.entries ?: emptyList()
            // When nothing has been found and nothing is shown, the state is left as it is, so an
            // empty first pass does not replace Loading with an empty Ready.
            if (ready.isNotEmpty() || current.isNotEmpty()) {
                stateFlow.value = AllFilesUiState.Ready(
                    sortEntries(chatsByFolderKey, chatTitles, chatCreated, ready + current),
                    notices.toList(),
                    loading = true,
                )
            }
        }
        // Clearing the list lets loadChats append only the folders of the next page before the
        // next call.
        folders.clear()
    }

    private suspend fun readFiles(
        mirrorClient: MirrorClient,
        dir: String,
        entries: MutableList<AllFilesEntry>,
        projectId: String,
        projectTitle: String,
        chat: AllFilesChat?,
        inChats: Boolean,
        nodes: List<GitEntry>,
    ) {
        // Directories are walked recursively against the same base dir, and only supported leaf
        // entries are listed. A node name such as "docs/a.txt" is shown as "a.txt" and keeps its
        // full name as the relative path.
        for (node in nodes) when (node) {
            is GitEntry.GitDirectory ->
                readFiles(mirrorClient, dir, entries, projectId, projectTitle, chat, inChats, node.children)
            is GitEntry.GitBranch -> if (FileTypeFilter.isSupported(node.name)) {
                val absolutePath = mirrorClient.resolvePath(dir, node.name)
                // A file whose size can't be read is still listed, without a size.
                val size = runCatching { mirrorClient.stat(absolutePath)?.size }
                    .onFailure { if (it is CancellationException) coroutineContext.ensureActive() }
                    .getOrNull()
                entries += AllFilesEntry(
                    node.name.substringAfterLast('/'),
                    node.name,
                    absolutePath,
                    size,
                    projectId,
                    projectTitle,
                    chat,
                    inChats,
                )
            }
        }
    }

    /**
     * Entries are made unique by absolute path, given their chats, and given names where they have
     * none; they are then ordered by lower-case name, with project title breaking ties.
     */
    private fun sortEntries(
        chatsByFolderKey: HashMap<String, AllFilesChat>,
        chatTitles: HashMap<String, String>,
        chatCreated: HashMap<String, String>,
        entries: List<AllFilesEntry>,
    ): List<AllFilesEntry> {
        // Name for an untitled picture or recording, built from its chat's creation time.
        fun untitled(key: String, picture: Boolean): String =
            strings.resolve(
                if (picture) UiString.ALL_FILES_PICTURE_NAME else UiString.ALL_FILES_AUDIO_NAME,
                chatCreated[key] ?: "",
            ).trim()

        return BannerSection.nameUntitled(
            BannerSection.attachChats(entries.distinctBy { it.absolutePath }, chatsByFolderKey),
            chatTitles,
            ::untitled,
        ).sortedWith(compareBy({ nameSortKey(it) }, { projectSortKey(it) }))
    }

    override fun openFolder(projectId: String) = onOpenFolder(projectId)

    override fun goBack() = onBack()

    override fun openFile(entry: AllFilesEntry) =
        onOpenFile(entry.absolutePath, entry.name)

    /**
     * Opens the chat that owns the file; a file without a chat is opened on its own.
     */
    override fun openEntry(entry: AllFilesEntry) {
        // The chat is looked up in the currently published list, so an entry from a replaced state
        // may find no chat and open as a plain file.
        val entries = (stateFlow.value as? AllFilesUiState.Ready)?.entries ?: emptyList()
        val chat = BannerSection.findChatFor(entries, entry)

        if (chat == null) {
            openFile(entry)
            return
        }

        // Files from the default chats folder open the chat under the chat's own title with no
        // project; other files open it inside their project.
        if (entry.inChats) {
            onOpenChat(chat.sessionId, chat.readOnly, chat.title, null)
        } else {
            onOpenChat(chat.sessionId, chat.readOnly, entry.projectTitle, entry.projectId)
        }
    }

    private companion object {
        /**
         * Lower-casing makes name order ignore case, so "apple" sorts before "Banana".
         */
        fun nameSortKey(entry: AllFilesEntry) = entry.name.lowercase()
        fun projectSortKey(entry: AllFilesEntry) = entry.projectTitle
    }
}
