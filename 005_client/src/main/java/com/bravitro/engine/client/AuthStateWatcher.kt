package com.bravitro.engine.client

import com.bravitro.engine.client.auth.AuthState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

// Collects auth-state transitions: resets the UI state on the logout edge and triggers a fetch on the login edge.
internal class AuthStateWatcher(
    private val flow: StateFlow<AuthState>,
    private val controller: EngineController,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Starts false, so an Authenticated first emission counts as a login edge and an
        // unauthenticated one does nothing.
        var loggedIn = false
        flow.collect { authState ->
            val isLoggedIn = authState is AuthState.SignedIn
            val loginTransition = !loggedIn && isLoggedIn

            // Logout edge: drop the last loaded state and go back to the loading route.
            if (loggedIn && !isLoggedIn) {
                controller.logger.d { "auth transition → logout: clearing EngineUiState for flavor=${controller.flavorSpec.id}" }
                controller.lastLoaded = null
                controller.isLoaded = false
                // Cancelling the pending backoff retry keeps a scheduled fetch from firing after
                // logout.
                controller.retryJob?.cancel()
                controller.mutableState.value = EngineState.Loading
                controller.handleLogout()
            }

            // Login edge: fetch unless already loaded into a ready state.
            if (loginTransition && (!controller.isLoaded || controller.mutableState.value !is EngineState.Ready)) {
                // Skipped when already loaded and in a ready state, so a repeated login edge does
                // not refetch.
                controller.triggerFetch()
            }
            // Updated after both checks so each edge is computed against the previous emission.
            loggedIn = isLoggedIn
        }
    }
}
