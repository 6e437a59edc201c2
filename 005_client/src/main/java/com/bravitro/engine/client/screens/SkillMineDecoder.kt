/*
 * Converts one JSON-RPC response's result into a SkillMineResponse using EngineJson.json(),
 * packaged as a suspend function of CoroutineScope for coroutine builders.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.skill.SkillMineResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

class SkillMineDecoder(
    private val response: ClientJsonRpcResponse,
) : suspend (CoroutineScope) -> SkillMineResponse {
    /**
     * Decoding never suspends; an absent result reaches the SkillMineResponse serializer as
     * JsonNull rather than being skipped.
     */
    override suspend operator fun invoke(scope: CoroutineScope): SkillMineResponse =
        EngineJson.json().decodeFromJsonElement(
            SkillMineResponse.serializer(),
            response.result ?: JsonNull,
        )
}
