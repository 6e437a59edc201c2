/*
 * Fetches the founding programme's places over plain HTTP and decodes the JSON body, so callers
 * get either a typed state or an exception.
 */
package com.bravitro.engine.client.billing.founding

import com.bravitro.engine.api.founding.FoundingProgrammeState
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.client.net.AccountStateStore
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse

/**
 * `GET /v1/founding/places` via the [AccountStateStore]'s HTTP client.
 * Returns the decoded [FoundingProgrammeState] on 2xx; throws on any other
 * status.
 */
internal class FoundingPlacesFetch(private val client: AccountStateStore) {
    suspend operator fun invoke(): FoundingProgrammeState {
        // The leading slash is trimmed, so the request uses the relative path v1/founding/places.
        val response: HttpResponse =
            client.httpClient.get("/v1/founding/places".trimStart('/'))
        // Any status outside 200..299 throws IllegalStateException here, and the body is never
        // read; for example, a 404 gives the message "status 404".
        check(response.status.value in 200..299) {"status ${response.status.value}"}
        return EngineJson.json().decodeFromString(FoundingProgrammeState.serializer(), response.call.body())
    }
}
