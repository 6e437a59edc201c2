package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.client.mirror.MirrorClient
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.storage.ProjectFolderBinding
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.verify.VerifyCoordinator
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.serialization.json.Json

/**
 * A chat session as this device's verify executor sees it: the chat's [ChatViewModel], the folder
 * bound to [folderKey] (the mirrored project), the verifier and the session's [MirrorClient].
 * Made when the chat opens; it registers the executor and takes the chat's VERIFY_REQUEST events
 * (SyncStateResetter).
 */
class ProjectSession(
    private val chat: ChatViewModel,
    private val folders: ProjectFolderBinding,
    private val folderKey: String,
    private val projectName: String? = null,
    private val verifier: VerifyCoordinator = VerifyCoordinator(),
    private val mirrorClient: MirrorClient = MirrorClient(chat.client(), folders, folderKey, chat.strings()),
) {
    val scope: CoroutineScope get() = chat.scope()
    val strings: StringResolver get() = chat.strings()

    /** The executor's park message and its retry countdown. */
    val stateFlow = MutableStateFlow(ExecutorUiState())

    private val executor = ExecutorRecord()
    private var currentJob: Job? = null

    init {
        synchronized(open) { open[chat] = this }
        // Forgotten with the chat: its scope ends when the chat's route leaves the stack.
        scope.coroutineContext[Job]?.invokeOnCompletion { synchronized(open) { open.remove(chat) } }
        registerExecutor(this)
    }

    fun isActive(): Boolean = scope.isActive
    fun getProjectPath(): String? = folders.resolveFolder(folderKey)
    fun getProjectName(): String? = projectName
    fun getSessionId(): String = chat.sessionId()
    fun getVerifier(): VerifyCoordinator = verifier
    fun getMirrorClient(): MirrorClient = mirrorClient
    fun getLogger(): Logger = chat.logger()
    fun getAccountStore(): AccountStateStore = chat.client()
    fun getJson(): Json = EngineJson.json
    fun getViewModel(): ExecutorRecord = executor
    fun getCurrentJob(): Job? = currentJob
    fun setCurrentJob(job: Job?) {
        currentJob = job
    }

    /** Hands the chat's VERIFY_REQUEST events to the executor. */
    fun onEvent(event: SessionEvent) {
        if (event.type == SessionEventType.VERIFY_REQUEST) handleVerifyRequest(this, event)
    }

    /**
     * What the executor keeps across requests: the last registration's fingerprint, the verify
     * jobs taken, the running ones, and the count of automatic retries.
     */
    class ExecutorRecord {
        private var draft: String? = null
        private var pageIndex = 0
        private val handledJobIds: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())
        private val activeJobs: MutableSet<Job> = Collections.synchronizedSet(mutableSetOf())

        fun getDraft(): String? = draft
        fun setDraft(value: String?) {
            draft = value
        }
        fun getHandledJobIds(): MutableSet<String> = handledJobIds
        fun getActiveJobs(): MutableSet<Job> = activeJobs
        fun getPageIndex(): Int = pageIndex
        fun setPageIndex(value: Int) {
            pageIndex = value
        }
    }

    data class ExecutorUiState(
        val verifierParkMessage: String? = null,
        val isReconnecting: Boolean = false,
        val retryCountDown: Int = 0,
    )

    companion object {
        private val open = HashMap<ChatViewModel, ProjectSession>()

        /** The project session made over [chat], if one was. */
        fun of(chat: ChatViewModel): ProjectSession? = synchronized(open) { open[chat] }
    }
}
