/*
 * Holds one Turnstile challenge and a deferred that settles it with a token or a failure; only the
 * first settling call through complete, fail or submit takes effect. The page and done URLs and
 * the allowed origins all derive from pageUrl.
 */
package com.bravitro.engine.client.auth

import io.ktor.http.encodeURLParameter
import kotlinx.coroutines.CompletableDeferred

class TurnstileToken(
    val siteKey: String,
    val action: String,
    val pageUrl: String,
) {
    private val tokenDeferred = CompletableDeferred<String>()
    val deferred: CompletableDeferred<String> get() = tokenDeferred

    fun url(returnTarget: String): String {
        return buildString {
            append(pageUrl)
            append("?sitekey=").append(siteKey.encodeParam())
            append("&action=").append(action.encodeParam())
            append("&return=").append(returnTarget.encodeParam())
        }
    }

    /**
     * A pageUrl ending in /turnstile loses that suffix; otherwise it is used unchanged.
     */
    private val baseUrl: String get() = pageUrl.removeSuffix("/turnstile")

    fun isAllowedOrigin(origin: String): Boolean {
        if (origin == "about:blank" || origin == "about:srcdoc") return true
        // Requiring a slash after the prefix keeps an origin that merely extends an allowed host
        // name from matching.
        return listOf(baseUrl, ChallengesOrigin).any { allowed ->
            origin == allowed || origin.startsWith("$allowed/")
        }
    }

    val doneUrl: String get() = "$baseUrl/turnstile-done"

    fun complete(token: String) {
        tokenDeferred.complete(token)
    }

    fun fail(reason: String) {
        tokenDeferred.completeExceptionally(TurnstileException(reason))
    }

    /** Fails with [callbackId] if it is a plain short code, else with a fixed placeholder. */
    fun submit(callbackId: String?) {
        // Anything null, empty, over 32 characters or containing other characters is replaced.
        val id = callbackId?.takeIf { ACTION_PATTERN.matches(it) } ?: "unreadable"
        fail("Turnstile: $id")
    }

    private companion object {
        const val ChallengesOrigin = "https://challenges.cloudflare.com"

        val ACTION_PATTERN = Regex("^[A-Za-z0-9_-]{1,32}$")
    }
}

private fun String.encodeParam(): String = encodeURLParameter()
