/*
 * Adds an HttpSend interceptor that counts a failure on the caller's PendingRequest for requests
 * to one host whose path fails the filter, then sends every request unchanged.
 */
package com.bravitro.engine.client.net

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.plugin
import io.ktor.http.encodedPath
import kotlinx.coroutines.currentCoroutineContext

/** Reports requests to [host] whose encoded path [filter] rejects to the [PendingRequest] of the calling context. */
fun HttpClient.installSendInterceptor(host: String, filter: (String) -> Boolean) {
    plugin(HttpSend).intercept { request ->
        if (request.url.host == host && !filter(request.url.encodedPath)) {
            // Nothing is counted when the calling coroutine context carries no PendingRequest.
            currentCoroutineContext()[PendingRequest]?.incrementFailures()
        }
        execute(request)
    }
}
