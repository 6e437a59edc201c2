/*
 * Runs one backend reachability probe as a suspend lambda and turns the result into either a
 * navigation step or a retry signal. Which route it picks depends only on whether a signed-in
 * session was passed in. The in-flight flag is reset at the end, so a caller that sets it before
 * launching can avoid overlapping probes.
 */
package com.bravitro.engine.client.nav

import androidx.compose.runtime.MutableState
import com.bravitro.engine.client.ScreenState
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.net.AccountStateStore
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.cancellation.CancellationException

/**
 * Probes the backend's `/healthz` endpoint. When it answers with a success status, navigates to
 * Home (signed in) or SignIn; otherwise bumps the [ScreenState.ChatPanelState] counter. In both
 * cases the in-flight [flag] is cleared afterwards.
 */
internal class HealthCheckSession(
    private val navigator: Navigator,
    private val session: AuthState.SignedIn?,
    private val speech: AccountStateStore,
    private val chatPanelState: MutableState<ScreenState.ChatPanelState>,
    private val flag: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    suspend fun runSuspend(scope: CoroutineScope) {
        // Any failure (including obtaining the client) counts as unhealthy.
        val healthy =
            runCatching {
                    val client = speech.httpClient
                    // Only a 2xx status counts as healthy; any other status, or anything thrown,
                    // yields false.
                    client.get("/healthz").status.isSuccess()
                }
                .onFailure {
                    if (it is CancellationException) {
                        setFlagValue(flag, false)
                        throw it
                    }
                }
                .getOrDefault(false)
        // When the probe yields false, no route is pushed and the counter goes up by one, for
        // example from 2 to 3.
        if (healthy) {
            navigator.pushRoute(if (session != null) Routes.Home else Routes.SignIn)
        } else {
            // Unhealthy: bump the counter.
            writeSelection(
                chatPanelState,
                readSelection(chatPanelState).copy(counter = readSelection(chatPanelState).counter + 1),
            )
        }
        setFlagValue(flag, false)
    }

    override suspend fun invoke(p1: CoroutineScope) = runSuspend(p1)
}
