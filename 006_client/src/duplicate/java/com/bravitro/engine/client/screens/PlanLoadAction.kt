/*
 * Loads the all-files ready state by delegating to the held chat.
 *
 * Loads what the plan screen needs in one structured-concurrency pass and leaves the results in
 * public fields for the caller to read after runSuspended returns. The plan and chat fetches start
 * together as children of one coroutineScope, so a throwing child cancels its sibling and fails
 * the whole call. SessionListLoader absorbs ordinary chat failures, so only the plan fetch,
 * cancellation or credential errors escape. The lateinit fields throw if read before a run has
 * completed.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.client.screens.state.UiState
import java.util.concurrent.CancellationException
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Fetches the plan record and the chat list concurrently, publishes a provisional plan state, then records
 * the first writable chat and the files of the loaded state. The chat list is fault-isolated: a failure
 * leaves the plan screen up with an empty chat section and a notice in [title].
 */
internal class PlanLoadAction(
    private val component: ProjectFolderComponent,
    private val chat: PlanArtifactChat,
) {
    /** Loads the all-files ready state by delegating to the held chat. */
    suspend operator fun invoke(): AllFilesUiState.Ready = chat.loadChatsOf()

    lateinit var plan: PlanDto
    lateinit var sessions: List<SessionSummary>
    var latestSessionId: String? = null
    lateinit var files: List<String>

    /** Set when the chat list could not be loaded; null otherwise. */
    var title: String? = null

    suspend fun runSuspended() = coroutineScope {
        // Kept in a local so its title can be copied once the chat fetch finishes.
        val sessionLoader = SessionListLoader(component)
        val planFetch = async { PlanFetcher(component).run() }
        val sessionFetch = async { sessionLoader.runSuspended() }
        // The plan is awaited first because the account check and the provisional state need it;
        // the chat fetch keeps running meanwhile.
        plan = planFetch.await()
        // The account may have changed while the plan fetch was suspended; abandon rather than publish
        // a stale plan.
        if (!component.accountGuard.isCurrent()) throw CancellationException("Account changed")

        // Unless a loaded state is already shown, publish the plan header with an empty list before
        // awaiting the chat list.
        if (component.planState.value !is UiState.Loaded) {
            // Marked as refreshing because the chat list has not arrived yet, and its list starts
            // empty.
            component.planState.value = UiState.Loaded(
                PlanScreenState(
                    plan.id,
                    plan.title,
                    persistentListOf(),
                    isRefreshing = true,
                    isLoading = false,
                    repoUrl = plan.repoUrl,
                ),
            )
        }

        // If the chat fetch failed, this holds the loaded state's chats or an empty list rather
        // than throwing.
        sessions = sessionFetch.await()
        title = sessionLoader.title
        // The first chat that is not read-only; null when there is none.
        latestSessionId = sessions.firstOrNull { !it.readOnly }?.sessionId
        // Files of the currently loaded state; empty when nothing is loaded.
        files = (component.planState.value as? UiState.Loaded)?.value?.files.orEmpty()
    }
}
