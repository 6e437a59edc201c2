/*
 * Builds the All Files list for one account by listing its plans over JSON-RPC, paging through its
 * chat history and scanning the tracked files in each linked local folder. refresh starts
 * loadChats on a background dispatcher and publishes its result through state, which is also
 * cached per account. loadChats queues folders from plans and then from each page of sessions, and
 * publishes a partial list after every batch. The account id is captured at construction and
 * checked after every await, so results from another account are never shown.
 */
package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.lifecycle.coroutines.coroutineScope
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.artifacts.ArtifactPaths
import com.bravitro.engine.api.git.FileTreeNode
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.api.plan.PlanListResponse
import com.bravitro.engine.api.plan.ProjectKind
import com.bravitro.engine.api.session.SessionListResponse
import com.bravitro.engine.client.notice.NoticeFactory
import com.bravitro.engine.client.mirror.GitMirrorSource
import com.bravitro.engine.client.mirror.MirrorClient2
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.BodyJsonReader
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.SessionExpiredException
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.platform.defaultDispatcher
import com.bravitro.engine.client.screens.state.formatRelativeTime
import com.bravitro.engine.client.storage.ProjectFolderBinding
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.HttpStatusCode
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
import kotlinx.serialization.json.JsonObject
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.random.Random
import kotlin.time.Clock

/**
 * Assembles the All Files list from the account's plan folders and the
 * folders of its chats, read from the mirror.
 *
 * The list is cached per account so reopening the drawer starts from the
 * last result, and a failed refresh keeps whatever was shown last rather
 * than blanking it.
 */
class DefaultAllFilesComponent(
    componentContext: ComponentContext,
    private val client: AccountStateStore,
    private val onBack: () -> Unit,
    private val onFolderSelected: (folder: String) -> Unit,
    private val onFileOpen: (absolutePath: String, fileName: String) -> Unit,
    private val onChatOpen: (
        sessionId: String,
        readOnly: Boolean,
        subtitle: String?,
        chatsFolder: String?,
    ) -> Unit,
    private val strings: StringResolver,
) : AllFilesController, ComponentContext by componentContext, InstanceKeeper.Instance {

    private val logger = Logger.withTag("AllFiles")

    /**
     * The scope is tied to the component's lifecycle, and SupervisorJob keeps one failed load from
     * cancelling later loads.
     */
    private val scope = coroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * This id is fixed for the component's life. Every later check compares the store's current
     * account to it, so work is dropped after an account switch.
     */
    private val accountId: String? = client.currentAccountId()
    private val storage: ProjectFolderBinding = client.createDocumentStorage()

    /**
     * Starting from the cached list lets the screen show the last result at once. Loading is used
     * only when nothing is cached for this account.
     */
    private val _state = MutableStateFlow<ScreenState>(
        client.allFilesCache().read(accountId) ?: ScreenState.Loading,
    )

    override val state: StateFlow<ScreenState> = _state.asStateFlow()

    /**
     * This holds the running load, so refresh can ignore calls while a load is still active.
     */
    private var loadJob: Job? = null

    init {
        refresh()

        // Each resume triggers another refresh unless the store reports a sign-out. Calls that
        // land during a running load return early.
        lifecycle.subscribe(
            object : Lifecycle.Callbacks {
                override fun onResume() {
                    if (!client.isSignedOut()) {
                        refresh()
                    }
                }
            },
        )
    }

    override fun refresh() {
        // The active check makes concurrent calls collapse into one load. The account check stops
        // a component built for an earlier account from loading.
        if (loadJob?.isActive == true) return
        if (client.currentAccountId() != accountId) return

        loadJob = scope.launch {
            val previous = _state.value as? ScreenState.Ready
            // A shown list stays visible with a refreshing flag and its old error cleared. Only
            // when there is no list does the screen fall back to Loading.
            _state.value = previous?.copy(isRefreshing = true, refreshError = null) ?: ScreenState.Loading

            try {
                // ScreenLoadLambda receives this component and runs on defaultDispatcher. Its
                // result is a full Ready state that replaces the screen.
                val loaded = withContext(defaultDispatcher, ScreenLoadLambda(this@DefaultAllFilesComponent))
                // Rechecked after the await because the account may have changed during the load.
                // In that case nothing is published or cached.
                if (client.currentAccountId() != accountId) {
                    return@launch
                }
                _state.value = loaded
                client.allFilesCache().write(accountId, loaded)
            } catch (cancelled: CancellationException) {
                // Rethrown so cancellation ends the coroutine rather than being shown as a load
                // error. This includes the account-change cancellations thrown inside loadChats.
                throw cancelled
            } catch (expired: SessionExpiredException) {
                if (client.currentAccountId() != accountId) return@launch
                // An expired session always replaces the list with a sign-in message, even if a
                // list was shown.
                _state.value = ScreenState.Failed(
                    NoticeFactory.messageFor(expired, UiText.SIGN_IN_AGAIN)
                        .resolve(strings),
                )
            } catch (throwable: Exception) {
                if (client.currentAccountId() != accountId) {
                    return@launch
                }
                logger.e(throwable) { "all files could not be listed" }
                val message = NoticeFactory.messageFor(
                    throwable,
                    UiText.ALL_FILES_LOAD_FAILED,
                ).resolve(strings)

                // A 403 or a missing entitlement drops the last list instead
                // of keeping it with a refresh error.
                val entitlementGone = (throwable as? ApiException)?.let {
                    it.httpStatus == HttpStatusCode.Forbidden.value || it.isEntitlementUnavailable
                } ?: false
                // _state.value here may be a partial list published mid-scan, so a failed refresh
                // can keep those partial entries with the error attached.
                _state.value = when {
                    entitlementGone -> ScreenState.Failed(message)
                    else -> {
                        (_state.value as? ScreenState.Ready)
                            ?.copy(isRefreshing = false, refreshError = message)
                            ?: ScreenState.Failed(message)
                    }
                }
            }
        }
    }

    override fun selectFolder(folder: String) {
        onFolderSelected(folder)
    }

    override fun clearSelection() {
        onBack()
    }

    override fun openFile(entry: AllFilesEntry) {
        onFileOpen(entry.absolutePath, entry.name)
    }

    override fun openEntry(entry: AllFilesEntry) {
        // With no Ready state the list is empty, and pickChat decides from the entry alone.
        val entries = (_state.value as? ScreenState.Ready)?.entries ?: emptyList()
        val chat = pickChat(entries, entry)
        // When no chat is picked, the entry is opened as a plain file.
        if (chat == null) {
            openFile(entry)
            return
        }
        // For entries in the chats folder, the chat's own title is the subtitle and no chats
        // folder is passed. Otherwise the project title is the subtitle and the project id fills
        // the chatsFolder argument.
        if (entry.inChats) {
            onChatOpen(chat.sessionId, chat.readOnly, chat.title, null)
        } else {
            onChatOpen(chat.sessionId, chat.readOnly, entry.projectTitle, entry.projectId)
        }
    }

    /** Fetches the account's plans once, then every page of the session history. */
    internal suspend fun loadChats(): ScreenState.Ready {
        val method = "plan.list"
        val params: JsonElement = JsonObject(emptyMap())
        // The random id only has to be unique among requests. The plan list takes no parameters.
        val request = ClientJsonRpcRequest(
            method = method,
            params = params,
            id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
        )
        val response = dispatchWithRetry(client, method, request, true)
        // The boot header is recorded before checkResponse, so it is kept even when the response
        // is then rejected.
        client.setBootId(response.headers["X-Sharpshooter-Boot"])
        checkResponse(response, client, method)
        val body = withContext(defaultDispatcher, BodyJsonReader(response))
        val rpc = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), body)
        // A JSON-RPC error arrives in a body that otherwise passed checkResponse. An unauthorized
        // code also notifies the store of a session change before the exception is thrown.
        rpc.error?.let { error ->
            if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                client.onSessionChanged()
            }
            val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
            // The error's data is read from the raw body, so fields not modelled by
            // ClientJsonRpcResponse still reach the exception.
            val data = ((body as? JsonObject)?.get("error") as? JsonObject)?.get("data")
            throw ApiException(
                code,
                null,
                error.code,
                describeError(code, error.message, null, method, data),
                serverMessage = error.message,
                data = data,
            ).also { reportRefusal(it, client) }
        }
        val planList: PlanListResponse = withContext(defaultDispatcher, PlanListDecoder(rpc))

        val mirror = MirrorClient2()
        val source = GitMirrorSource(mirror)

        val entries = mutableListOf<AllFilesEntry>()
        val notices = mutableListOf<String>()

        // Plans whose folder does not resolve in local storage are skipped. Plan folders carry no
        // chat, and only the default chats project is marked inChats.
        val folders = planList.plans.mapNotNull { plan ->
            storage.resolveFolder(plan.id)?.let { folder ->
                ScannedFolder(
                    plan.id,
                    planTitle(plan),
                    folder,
                    null,
                    plan.projectKind == ProjectKind.DEFAULT_CHATS,
                )
            }
        }.toMutableList()

        // Maps keyed by session id: titles, relative creation dates and chats. seenFolders holds
        // every folder directory already scanned.
        val fileNames = HashMap<String, String>()
        val sessionDates = HashMap<String, String>()
        val sessionsById = HashMap<String, AllFilesChat>()
        val seenFolders = HashSet<String>()

        // Name for an entry without a title, built from the chat's date.
        fun untitled(key: String, isPicture: Boolean): String =
            strings.resolve(
                if (isPicture) UiText.ALL_FILES_PICTURE_NAME else UiText.ALL_FILES_AUDIO_NAME,
                sessionDates[key] ?: "",
            ).trim()

        // Entries are deduplicated by absolute path, keeping the first, before chats are attached.
        // Sorting uses Locale.ROOT lowercasing so the order does not depend on the device
        // language, with the project title breaking ties between equal names.
        fun build(found: List<AllFilesEntry>): List<AllFilesEntry> =
            prepareEntries(attachChats(found.distinctBy { it.absolutePath }, sessionsById), fileNames, ::untitled)
                .sortedWith(compareBy({ it.name.lowercase(Locale.ROOT) }, { it.projectTitle }))

        // Reads every folder not scanned yet, publishes what was found so far
        // and empties the queue.
        suspend fun scanFolders() {
            // seenFolders.add returns true only the first time a directory is seen. A folder
            // reached through both a plan and a session is therefore scanned once per load.
            for ((projectId, projectTitle, folder, chat, inChats) in folders.filter { seenFolders.add(it.dir) }) {
                if (client.currentAccountId() != accountId) {
                    // Thrown as a cancellation so refresh's catch rethrows it instead of showing
                    // an error.
                    throw CancellationException("Account changed")
                }

                suspend fun collectFiles(nodes: List<FileTreeNode>) {
                    for (node in nodes) {
                        when (node) {
                            is FileTreeNode.File -> {
                                if (ArtifactPaths.isTrackedFile(node.path)) {
                                    // The file name is the part after the last slash, so
                                    // "docs/a/report.md" gives "report.md". The stored path stays
                                    // relative to the folder.
                                    val absolutePath = mirror.joinPaths(folder, node.path)
                                    entries.add(
                                        AllFilesEntry(
                                            node.path.substringAfterLast('/'),
                                            node.path,
                                            absolutePath,
                                            runCatching { mirror.readText(absolutePath)?.sizeBytes }
                                                .onFailure {
                                                    // A failed size read leaves the size null. A
                                                    // CancellationException is only rethrown by
                                                    // ensureActive when the coroutine itself is
                                                    // cancelled.
                                                    if (it is CancellationException) coroutineContext.ensureActive()
                                                }
                                                .getOrNull(),
                                            projectId,
                                            projectTitle,
                                            chat,
                                            inChats,
                                        ),
                                    )
                                }
                            }
                            is FileTreeNode.Dir -> collectFiles(node.children)
                        }
                    }
                }

                try {
                    // Missing folders are skipped without a notice.
                    if (!source.exists(folder)) continue
                    val listing = source.listFolder(folder)
                    collectFiles(listing.root)
                    if (listing.degradedReason != null) {
                        // A degraded listing still contributes its files. The reason becomes a
                        // notice prefixed with the project title.
                        listing.degradedReason?.let { notices.add("$projectTitle: $it") }
                    }
                } catch (cancelled: CancellationException) {
                    throw cancelled
                } catch (throwable: Exception) {
                    // One unreadable folder adds a notice and the scan moves on to the next
                    // folder.
                    logger.w(throwable) { "folder for $projectId could not be read" }
                    notices.add(
                        strings.resolve(
                            UiText.ALL_FILES_FOLDER_UNREADABLE,
                            projectTitle,
                        ),
                    )
                }
            }

            withContext(Dispatchers.Main) {
                if (client.currentAccountId() != accountId) return@withContext
                // The list already on screen is merged in, so the cached or previous entries stay
                // visible until the final result. build removes the duplicates by path.
                val current = (_state.value as? ScreenState.Ready)?.entries ?: emptyList()
                // Nothing is published while both lists are empty, which keeps Loading or a
                // previous state in place. The returned final Ready leaves out the flag passed
                // here.
                if (entries.isNotEmpty() || current.isNotEmpty()) {
                    _state.value = ScreenState.Ready(
                        build(entries + current),
                        notices.toList(),
                        true,
                    )
                }
            }
            // Emptying the queue leaves only the next page's session folders for the next scan.
            // seenFolders still keeps the directories already read.
            folders.clear()
        }

        scanFolders()

        var offset = 0
        while (true) {
            // Each page asks for up to 100 sessions with history, starting at offset.
            val page: SessionListResponse = client.httpClient.get("/v1/sessions") {
                parameter("include_history", true)
                parameter("limit", 100)
                parameter("offset", offset)
            }.let { checkResponse(it, client, "load chat files") }.body()
            if (client.currentAccountId() != accountId) {
                throw CancellationException("Account changed")
            }

            for (session in page.sessions) {
                val key = session.sessionId
                // Blank titles are not stored, so untitled entries fall back to a name built from
                // the date.
                session.title?.takeIf { it.isNotBlank() }?.let { fileNames[key] = it }

                // The relative date is measured against the clock at the moment this session is
                // processed.
                formatRelativeTime(
                    session.createdAt,
                    Clock.System.now().toEpochMilliseconds(),
                    strings,
                ).let { sessionDates[key] = it }

                val chat = AllFilesChat(
                    session.sessionId,
                    session.title?.takeIf { it.isNotBlank() },
                    session.readOnly,
                    session.lastActivity,
                )
                sessionsById[key] = chat

                // Sessions without a plan or without a local folder keyed by their session id
                // still count as chats. They just add no folder to scan.
                val planId = session.planId ?: continue
                val folder = storage.resolveFolder(session.sessionId) ?: continue
                val plan = planList.plans.firstOrNull { it.id == planId }
                folders.add(
                    ScannedFolder(
                        planId,
                        plan?.let { planTitle(it) } ?: session.title?.takeIf { it.isNotBlank() } ?: strings.resolve(UiText.CHAT),
                        folder,
                        chat,
                        plan?.projectKind == ProjectKind.DEFAULT_CHATS,
                    ),
                )
            }

            scanFolders()

            // Only entries found in this load are returned, so files no longer present drop out
            // once the refresh completes.
            val next = page.nextOffset ?: return ScreenState.Ready(build(entries), notices)
            // A page that does not advance would loop forever. For example, offset 100 with
            // nextOffset 100 fails here, and refresh reports it as a load error.
            check(next > offset) { "File history pagination did not advance" }
            offset = next
        }
    }

    /**
     * Plans of the default chats kind show the localized chats label rather than their stored
     * title.
     */
    private fun planTitle(plan: PlanDto) =
        if (plan.projectKind == ProjectKind.DEFAULT_CHATS) strings.resolve(UiText.CHATS) else plan.title
}
