package com.bravitro.engine.client.net

import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import kotlinx.serialization.json.JsonElement

/** Reads the response body as a [JsonElement]. */
@PublishedApi
internal class HeaderCheckBlock(private val response: HttpResponse) {
    /** Reads the response body as a non-null [JsonElement]. */
    public suspend fun runBodyRead(scope: kotlinx.coroutines.CoroutineScope): JsonElement =
        response.call.body<JsonElement>()

}
