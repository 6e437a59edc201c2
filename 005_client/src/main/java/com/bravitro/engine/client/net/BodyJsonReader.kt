/*
 * Wraps an HttpResponse as a suspending function of a CoroutineScope that reads the response body
 * as a JsonElement.
 */
package com.bravitro.engine.client.net

import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonElement

/**
 * Reads the [response] body as a [JsonElement].
 */
class BodyJsonReader(
    private val response: HttpResponse,
) : suspend (CoroutineScope) -> JsonElement {
    /**
     * The scope argument is not used; the body is read through the response's call.
     */
    override suspend fun invoke(scope: CoroutineScope): JsonElement =
        response.call.body<JsonElement>()
}
