/*
 * Turns the `result` of a plan listing response into a typed `PlanListResponse`, using the shared
 * `JsonCodec` settings so it reads JSON the same way as the other decoders here.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.plan.PlanListResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * Decode a `PlanListResponse` from a response `result` payload.
 *
 * Reified inline so `EngineJson.json().decodeFromJsonElement<PlanListResponse>(...)`
 * binds to `PlanListResponse.serializer()` without a runtime-reflection
 * path. Callers **must** invoke from a `suspend` context.
 */
internal object PlanListResponseDecoder {
    suspend inline fun invokeTyped(response: ClientJsonRpcResponse): PlanListResponse =
        EngineJson.json().decodeFromJsonElement<PlanListResponse>(response.result ?: JsonNull)
}
