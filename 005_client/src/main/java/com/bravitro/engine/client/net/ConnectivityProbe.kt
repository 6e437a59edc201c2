package com.bravitro.engine.client.net

import com.bravitro.engine.client.platform.onlineFlow
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.plugin
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.encodedPath
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Best-effort proof of connectivity to **one** backend host (see [install]).
 *
 *  * **Passive clearing** — every response from the monitored host marks the
 *    current [SharedCounter] value as accounted for.
 *  * **Active probe** — when a request to the monitored host is about to leave
 *    while a failure is still unaccounted for, a request to [livenessUrl] checks
 *    whether the connection answers. Up to [RETRY_COUNT] attempts, pause
 *    [RETRY_DELAY_MS] between them.
 *  * **Singleflight** — a single probe in flight at a time (client-wide).
 */
class ConnectivityProbe(
    private val livenessUrl: String,
    /**
     * Path of [livenessUrl], used by [install] to skip probing the liveness
     * request itself and for the logs. Defaults to [livenessUrl] itself, which
     * fits when the URL is the path.
     */
    private val livenessPath: String = livenessUrl,
) {
    companion object {
        /** Liveness endpoint path. */
        const val HEALTH_LIVE_PATH = "/health/live"

        /** Supabase auth health endpoint path. */
        const val AUTH_HEALTH_PATH = "/auth/v1/health"

        /** Attempts of the active probe per cycle. */
        private const val RETRY_COUNT = 2

        /** Timeout of each active probe attempt. */
        private const val TIMEOUT_MS = 3_000L

        /** Pause after each failed attempt. */
        private const val RETRY_DELAY_MS = 400L

        @JvmField
        var instances: Int = 0
    }

    /**
     * The [SharedCounter] value this probe has accounted for. Differs from the
     * current value when a failure happened since the last proof. Starts in sync
     * with the current value.
     */
    private val status = MutableStateFlow(SharedCounter.stateFlow.value)

    /** Singleflight: a single active probe in flight at a time (client-wide). */
    private val mutex = Mutex()

    /** Marks the current [SharedCounter] value as accounted for. */
    fun resetStatus() {
        status.value = SharedCounter.stateFlow.value
    }

    /** Self-skip: the request to the liveness path does not probe itself (recursion). */
    fun isLivenessPath(encodedPath: String): Boolean = encodedPath == livenessPath

    /**
     * Installs the probe into [client]'s [HttpSend] chain. Requests to [host]
     * (other than the liveness path) first run [probe]; any response from [host]
     * marks the current state as accounted for.
     */
    fun install(client: HttpClient, host: String) {
        client.plugin(HttpSend).intercept { request ->
            val monitored = request.url.host == host
            // Requests to the monitored host first make sure the connection is
            // proven; the liveness request itself is exempt.
            if (monitored && !isLivenessPath(request.url.encodedPath)) {
                probe(client)
            }
            // The request is sent even when the probe could not prove the connection; probing only
            // delays it.
            val call = execute(request)
            // A response from the monitored host proves the connection.
            if (monitored) resetStatus()
            call
        }
    }

    /**
     * If a failure is still unaccounted for, sends up to [RETRY_COUNT] liveness
     * requests (one probe at a time client-wide) until one answers within
     * [TIMEOUT_MS]. Stops early once the state is in sync or the device is offline.
     */
    suspend fun probe(client: HttpClient) {
        // Cheap check without the lock; it is repeated inside the lock because another caller may
        // have proven the connection while this one waited.
        if (status.value == SharedCounter.stateFlow.value) return
        mutex.withLock {
            // withLock and repeat are inline, so each return below leaves probe at once and still
            // releases the mutex.
            repeat(RETRY_COUNT) {
                // Snapshot taken before the request, so a success marks only this value; a failure
                // counted while the probe runs stays unaccounted for.
                val seen = SharedCounter.stateFlow.value
                // Already in sync (proven by another request) or offline: stop.
                if (status.value == seen || !onlineFlow.value) return
                try {
                    // A timeout gives null and counts as not proven. Any response that arrives in
                    // time counts as proven, whatever its status code.
                    val proven = withTimeoutOrNull(TIMEOUT_MS) {
                        val probeClient = HttpRequestBuilder()
                            .apply {
                                url(livenessUrl)
                                method = HttpMethod.Get
                            }
                        // Goes back through the same HttpSend chain; install lets it pass without
                        // probing only when its encoded path equals livenessPath, otherwise probe
                        // would wait on its own mutex.
                        HttpStatement(probeClient, client).execute()
                    } != null
                    if (proven) { status.value = seen; return }
                    LOGGER.w {
                        "connection to $livenessPath not proven after the app's return (try ${it + 1}): no answer in ${TIMEOUT_MS}ms"
                    }
                } catch (e: CancellationException) {
                    // Cancellation of the caller must propagate, not be logged as a failed try.
                    // The timeout above ends as null instead of landing here.
                    throw e
                } catch (e: Exception) {
                    // Logs only the exception class, not its message.
                    LOGGER.w {
                        "connection to $livenessPath not proven after the app's return (try ${it + 1}): ${e::class.simpleName}"
                    }
                }
                // Also runs after the last failed attempt. Worst case with the defaults is 2 ×
                // (3000 + 400) = 6800 ms before the request goes out.
                delay(RETRY_DELAY_MS)
            }
        }
    }
}
