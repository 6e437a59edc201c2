/*
 * Turns a failed `plan.list` call into an error state on the component's `plansState`, which the
 * plans list observes.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.client.net.messageForStatus
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.screens.state.UiState

/**
 * Publishes a `plan.list` failure to the plans state, falling back to a
 * generic message when the exception carries none.
 */
internal object PlanListErrorReporter {
    suspend inline fun invokeTyped(
        component: ProjectsListComponent,
        exception: ApiException,
    ) {
        component.plansState.value = UiState.Error(
            message = exception.message?.takeIf { it.isNotBlank() } ?: messageForStatus(402, "plan.list"),
            false,
        )
    }
}
