/*
 * Hooks into a Ktor client's send pipeline so that every failed request is rethrown after
 * conversion by rethrowIfNotCancellation.
 */
package com.bravitro.engine.client.net

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.plugin

internal object HttpClientSetup {

    /**
     * Installs an [HttpSend] interceptor that rethrows any failure as the [java.io.IOException]
     * from [rethrowIfNotCancellation], or unchanged when there is none.
     */
    fun install(client: HttpClient) {
        client.plugin(HttpSend).intercept { request ->
            try {
                // Passes the request to the next send stage and returns its call.
                execute(request)
            } catch (t: Throwable) {
                throw rethrowIfNotCancellation(t) ?: t
            }
        }
    }
}
