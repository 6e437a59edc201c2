package com.bravitro.engine.client.render.assist

import androidx.compose.runtime.internal.StabilityInferred

import com.arkivanov.decompose.DecomposeSettings
import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.client.nav.HomeTabsComponent
import com.bravitro.engine.client.render.component.ComponentFactory
import com.bravitro.engine.client.screens.AllFilesChat
import com.bravitro.engine.client.screens.AllFilesController
import com.bravitro.engine.client.screens.AllFilesEntry
import com.bravitro.engine.client.screens.DuplicateProjectPrompt
import com.bravitro.engine.client.screens.PlanScreenContract
import com.bravitro.engine.client.screens.ProjectDetailViewModel
import com.bravitro.engine.client.screens.ScreenState
import com.bravitro.engine.client.screens.chat.ChatListState
import com.bravitro.engine.client.screens.chat.SessionState
import com.bravitro.engine.client.screens.settings.AccountScreen
import com.bravitro.engine.client.screens.settings.AccountScreenActions
import com.bravitro.engine.client.screens.settings.UserKeyUiState
import com.bravitro.engine.client.screens.state.LoadState

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.persistentMapOf
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Sample data for render mode: a ready chat list (multiline titles, a placeholder title, pinned
 * rows and an archived session), fixed account, all-files, project and plan components whose
 * actions do nothing, a home-tab component and a [DecomposeSettings] setup.
 */
@StabilityInferred(parameters = 1)
internal object SampleData {

    /** The six-session review list. */
    val reviewSession: ChatListState.ReadyState = ChatListState.ReadyState(
        projectId = "review",
        chats = listOf(
            createSession("chat-1", "Note to my landlord about the heater", archived = false, pinned = true),
            createSession("chat-2", "Three days in Lisbon in March for two adults, with a day trip to Sintra", archived = true, pinned = true),
            createSession("chat-3", "How to store basil", archived = false, pinned = false),
            createSession("chat-4", "Divorce: splitting a joint savings account", archived = false, pinned = false),
            createSession("chat-5", null, archived = false, pinned = false),
            createSession("chat-6", "Cover letter for the architect's office in Porto", archived = false, pinned = false),
        ),
    )

    /**
     * Every sample session starts at the same creation time and shares SAMPLE_TIMESTAMP as its
     * last activity, so row order comes from list position rather than from time. An archived
     * session is a read-only one; the session summary holds no pin, so [pinned] shows nothing.
     */
    private fun createSession(id: String, title: String?, archived: Boolean, @Suppress("UNUSED_PARAMETER") pinned: Boolean): SessionSummary = SessionSummary(
        sessionId = id,
        createdAt = "2026-11-08T09:00:00Z",
        lastActivity = SAMPLE_TIMESTAMP,
        title = title,
        readOnly = archived,
    )

    /** Account actions over a fixed display key and fingerprint; every action is a no-op. */
    val sessionComponent: AccountScreen = object : AccountScreen, AccountScreenActions {
        // Emits a non-null state at once, so the screen renders the key view rather than whatever
        // it shows while the state is still null.
        override val state: StateFlow<UserKeyUiState> = MutableStateFlow(
            UserKeyUiState(
                kid = "9f2c41d07ab35e68",
                maskedKid = "9f2c ···· ···· 5e68",
            ),
        )
        // Back, copy and copied do nothing, so pressing them in render mode leaves the state
        // unchanged.
        override fun onBack() = Unit
        override fun onCopy() = Unit
        override fun onCopied() = Unit
        override fun refresh() = Unit
        override fun deleteAccount() = Unit
        override fun dismissError() = Unit
    }

    /** All-files seam with fixed entries in the Chats group and two other groups, plus one
     *  error row; every action is a no-op. */
    val allFilesComponent: AllFilesController = object : AllFilesController {
        // A single fixed ReadyState: refresh never re-emits, so the entries and the one error row
        // stay exactly as listed.
        override val state: StateFlow<ScreenState> = MutableStateFlow(
            ScreenState.Ready(
                entries = listOf(
                    createEntry(
                        "Note to my landlord about the heater.md",
                        4_812L,
                        "Chats",
                        createChat("chat-1", "Note to my landlord about the heater"),
                        inChatFolders = true,
                    ),
                    createEntry(
                        "heater-photo.jpeg",
                        1_734_112L,
                        "Chats",
                        createChat("chat-1", "Note to my landlord about the heater"),
                        inChatFolders = true,
                    ),
                    createEntry(
                        "Three days in Lisbon in March for two adults.pdf",
                        286_004L,
                        "Chats",
                        createChat("chat-2", null),
                        inChatFolders = true,
                    ),
                    createEntry(
                        "lease-2024.pdf",
                        912_330L,
                        "Flat in Arroios",
                        createChat("chat-7", "What the lease says about repairs"),
                        inChatFolders = false,
                    ),
                    createEntry(
                        "cover-letter.docx",
                        38_220L,
                        "Job search",
                        null,
                        inChatFolders = false,
                    ),
                    createEntry(
                        "notes.txt",
                        null,
                        "Job search",
                        null,
                        inChatFolders = false,
                    ),
                ),
                notices = listOf("Garden plan: its folder could not be read on this device."),
            ),
        )
        // No-op actions: opening a file or entry or selecting a folder never changes observeState.
        override fun refresh() = Unit
        override fun openFile(entry: AllFilesEntry) = Unit
        override fun openEntry(entry: AllFilesEntry) = Unit
        override fun selectFolder(path: String) = Unit
        override fun clearSelection() = Unit
    }

    /**
     * Chats built here are never archived and share SAMPLE_TIMESTAMP; a null title is passed
     * through unchanged.
     */
    private fun createChat(id: String, title: String?): AllFilesChat = AllFilesChat(
        sessionId = id,
        title = title,
        readOnly = false,
        lastActivity = SAMPLE_TIMESTAMP,
    )

    /**
     * The file name doubles as nativePath, and displayPath is built as "/review/<folder>/<name>",
     * e.g. "/review/Chats/heater-photo.jpeg". Only entries created with inChatFolders = true are
     * marked viewable, and a null size stays null.
     */
    private fun createEntry(
        name: String,
        size: Long?,
        folder: String,
        chat: AllFilesChat?,
        inChatFolders: Boolean,
    ): AllFilesEntry = AllFilesEntry(
        name = name,
        path = name,
        absolutePath = "/review/$folder/$name",
        sizeBytes = size,
        projectId = folder,
        projectTitle = folder,
        chat = chat,
        inChats = inChatFolders,
    )

    /** Project detail over the [reviewSession] chats. */
    val projectComponent: ProjectDetailViewModel = SampleProjectComponent()

    /** Installs the Decompose settings used in render mode. */
    fun installDecomposeSettings() {
        // Turns off Decompose's main-thread check for every component created after this call, so
        // render mode can build components off the main thread.
        DecomposeSettings.settings = DecomposeSettings(mainThreadCheckEnabled = false)
    }

    /**
     * Each call builds a new HomeTabsComponent on a fresh context from ComponentFactory, so callers do
     * not share tab state.
     */
    fun createHomeTabs(): HomeTabsComponent = HomeTabsComponent(ComponentFactory.createComponentContext())

    /**
     * Shared by sessions, chats and plans so every sample row shows the same last-activity time.
     */
    private const val SAMPLE_TIMESTAMP = "2026-11-08T10:30:00Z"

    /**
     * The project id reuses the plan id, and created and last-activity times are both
     * SAMPLE_TIMESTAMP; folder defaults to null (a plan holds no material folder).
     */
    private fun createPlan(id: String, name: String, @Suppress("UNUSED_PARAMETER") folder: String? = null): PlanDto = PlanDto(
        id = id,
        projectId = id,
        title = name,
        createdAt = SAMPLE_TIMESTAMP,
        lastActivityAt = SAMPLE_TIMESTAMP,
    )

    /**
     * Offline and not refreshing, with no duplicate prompt, no busy state and no error, so only
     * the loaded plan list and its status badge decide what is drawn.
     */
    val planListComponent: PlanScreenContract = object : PlanScreenContract {
        override val isOffline: Boolean = true
        override val plans: StateFlow<LoadState<ImmutableList<PlanDto>>> = MutableStateFlow(
            LoadState.Content(
                persistentListOf(
                    createPlan("p1", "Flat in Arroios"),
                    createPlan("p2", "Job search: architecture offices in Porto and Lisbon, spring 2027"),
                    createPlan("p3", "Garden plan"),
                ),
            ),
        )
        // Only "p2" has an entry, so exactly one plan row shows a status.
        override val modelInfoMap: StateFlow<ImmutableMap<String, SessionState>> = MutableStateFlow(
            persistentMapOf("p2" to SessionState.WAITING_ON_YOU),
        )
        override val projectState: StateFlow<DuplicateProjectPrompt?> = MutableStateFlow(null)
        override val busyFlag: StateFlow<Boolean> = MutableStateFlow(false)
        override val errorMessage: StateFlow<String?> = MutableStateFlow(null)
        override val isRefreshing: Boolean = false

        fun retryLoad() = Unit
        override fun onRefresh() = Unit
        override fun removeItem(key: String) = Unit
        override fun onCreateDuplicateConfirmed() = Unit
        fun onSendToPlanning(itemId: String) = Unit
        override fun onCreateErrorDismissed() = Unit
        fun onRenameItem(itemId: String, newDescription: String) = Unit
        override fun onDuplicateDismissed() = Unit
        override fun selectFolder(path: String) = Unit
        override fun onBack() = Unit
        override fun createProject(name: String, location: String) = Unit

        // Returns "Documents/<id>" for any id, known or not, e.g. "Documents/p1".
        override fun defaultLocationLabel(key: String): String = "Documents/$key"
    }
}
