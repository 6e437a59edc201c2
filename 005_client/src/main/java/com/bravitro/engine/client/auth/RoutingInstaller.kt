package com.bravitro.engine.client.auth

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.withCharset
import io.ktor.server.application.Application
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Routing
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import kotlinx.coroutines.CompletableDeferred

private class RoutingInstaller(
    private val deferred: CompletableDeferred<String>,
    private val auth: PlatformAuth,
) {
    /** Installs the sign-in callback route on this application. */
    suspend fun Application.runInstall() {
        routing {
            installRoutes(deferred, auth, this)
        }
    }
}

/**
 * Registers the `GET /` callback route. `deferred` is completed with the
 * authorization `code`, or exceptionally when the provider reports an
 * `error`; a request carrying neither is answered with 400.
 */
private fun installRoutes(
    deferred: CompletableDeferred<String>,
    auth: PlatformAuth,
    routing: Routing,
) {
    routing.get("/") {
        val error = call.parameters["error"]
        val code = call.parameters["code"]
        when {
            error != null -> {
                // The 400 is sent before the deferred fails, so the waiting side resumes only
                // after the browser has its answer.
                call.respond(HttpStatusCode.BadRequest)
                // A missing description becomes empty, and trim drops the trailing space that
                // would leave.
                val description = call.parameters["error_description"].orEmpty()
                deferred.completeExceptionally(
                    IllegalStateException("browser sign-in refused by the provider: $error $description".trim()),
                )
            }

            // The deferred stays pending here, so a request with neither parameter does not end
            // the wait.
            code == null -> {
                call.respond(HttpStatusCode.BadRequest)
            }

            else -> {
                call.respondText(
                    auth.buildReturnPage(),
                    ContentType.Text.Html.withCharset(Charsets.UTF_8),
                )
                // Completed only after the return page has been sent.
                deferred.complete(code)
            }
        }
    }
}
