/*
 * Turns the `result` of a response into a typed `PlanDto` using the shared `JsonCodec`
 * configuration.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * Decode a `PlanDto` from a response `result` payload.
 *
 * Decodes the `result` JsonElement directly via `EngineJson.json()`.
 *
 * Reified inline so `EngineJson.json().decodeFromJsonElement<PlanDto>(...)` binds to
 * `PlanDto.serializer()`. Callers **must** invoke from a `suspend` context.
 */
internal object PlanDtoDecoder {
    suspend inline fun invokeTyped(response: ClientJsonRpcResponse): PlanDto =
        EngineJson.json().decodeFromJsonElement<PlanDto>(response.result ?: JsonNull)
}
