/*
 * Decodes a JSON-RPC response's result into a SkillDeleteResponse with EngineJson.json() when
 * called as a suspend function taking a CoroutineScope.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.skill.SkillDeleteResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

class SkillDeleteDecoder(
    private val response: ClientJsonRpcResponse,
) : suspend (CoroutineScope) -> SkillDeleteResponse {
    /**
     * Nothing here suspends, so decoding runs on the caller's dispatcher; a null result is passed
     * on as JsonNull.
     */
    override suspend operator fun invoke(scope: CoroutineScope): SkillDeleteResponse =
        EngineJson.json().decodeFromJsonElement(
            SkillDeleteResponse.serializer(),
            response.result ?: JsonNull,
        )
}
