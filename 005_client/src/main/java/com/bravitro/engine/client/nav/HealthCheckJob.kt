package com.bravitro.engine.client.nav

import androidx.compose.runtime.MutableState
import com.bravitro.engine.client.EngineState.ConnectionState
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.net.AccountStateStore
import io.ktor.client.request.request
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

// Probes `/healthz`; on success goes to Home or SignIn, otherwise counts the failed check.
internal class HealthCheckJob(
    private val root: EngineRootComponent,
    private val auth: AuthState.SignedIn?,
    private val store: AccountStateStore,
    private val connection: MutableState<ConnectionState>,
    private val online: MutableState<Boolean>,
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        // Any exception from the request other than cancellation, including network failure, counts
        // as unreachable rather than propagating.
        val reachable = runCatching {
            store.run {
                httpClient.request("/healthz") { method = HttpMethod.Get }.status.isSuccess()
            }
        }.onFailure { if (it is CancellationException) throw it }.getOrDefault(false)
        if (reachable) {
            // A null auth means not signed in, so the reset goes to SignIn.
            root.resetTo(routes = if (auth != null) Routes.Home else Routes.SignIn)
        } else {
            // ConnectionState is copied with failedChecks incremented, so observers of the state
            // see a new value.
            connection.value = connection.value.copy(failedChecks = connection.value.failedChecks + 1)
        }
        // Cleared whether or not the probe succeeded.
        online.value = false
    }
}
