package com.bravitro.engine.client.screens

import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.messageForStatus
import com.bravitro.engine.client.screens.state.LoadState
import kotlinx.coroutines.CoroutineScope

/**
 * Puts the component's plan list into a non-retryable error state, using the
 * error's message when it is not blank and the 402 message for `plan.list`
 * otherwise.
 */
internal class PlanErrorUpdater(
    private val component: ProjectsListComponent,
    private val error: ApiException,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Retrying cannot help here, so retryable is false; a blank or null message falls back to the
     * 402 text for plan.list.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Assigning the flow value replaces any loaded plan list, so observers switch straight
        // from content to this error.
        component.plansFlow.value = LoadState.Error(
            message = error.message?.takeIf { it.isNotBlank() }
                ?: messageForStatus(
                    402,
                    "plan.list",
                ),
            retryable = false,
        )
    }
}
