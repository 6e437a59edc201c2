/*
 * Wraps component.loadSessionPageAt so a failed chat fetch degrades the screen instead of failing
 * the plan load. PlanLoadAction runs it alongside the plan fetch and copies title afterwards. Only
 * the catch branch writes title, so it stays null after a successful run.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.UnauthorizedException
import com.bravitro.engine.client.screens.state.UiState
import com.bravitro.engine.client.strings.UiString
import java.util.concurrent.CancellationException

/**
 * Loads the chat list for a plan. A failure here must not mask the plan: [runSuspended] catches it,
 * records [title] from [UiString.PROJECT_SECTION_UNAVAILABLE], and returns the current screen's chat list
 * so the plan renders with an empty chat section and a notice. Cancellation and credential errors are
 * re-thrown.
 */
internal class SessionListLoader(private val component: ProjectFolderComponent) {
    /** Set to the [UiString.PROJECT_SECTION_UNAVAILABLE] text when the chat fetch fails; null otherwise. */
    var title: String? = null

    suspend fun runSuspended(): List<SessionSummary> {
        return try {
            component.loadSessionPageAt()
        } catch (e: Exception) {
            // Cancellation and credential failures propagate; any other failure is logged and swallowed.
            if (e is CancellationException || e is UnauthorizedException ||
                (e is ApiException && e.isGenericCategoryError)
            ) throw e
            // The fallback is the chat list already on screen, so a failed refresh keeps existing
            // chats; on a first load nothing is loaded yet and the result is empty.
            component.logger.w(e) { "project chats unavailable" }
            // Keep the plan: note the failure and return the chats of the loaded state (empty if none).
            title = component.projectSource.resolve(UiString.PROJECT_SECTION_UNAVAILABLE)
            (component.planState.value as? UiState.Loaded)?.value?.sessions ?: emptyList()
        }
    }
}
