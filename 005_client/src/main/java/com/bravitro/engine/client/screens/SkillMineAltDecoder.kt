/*
 * Decodes the result of a JSON-RPC response into a SkillMineResponse via EngineJson.json(), taking
 * the same steps as SkillMineDecoder.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.skill.SkillMineResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

class SkillMineAltDecoder(
    private val response: ClientJsonRpcResponse,
) : suspend (CoroutineScope) -> SkillMineResponse {
    /**
     * The scope argument is unused; only response.result is read, and a null result is passed to
     * the serializer as JsonNull.
     */
    override suspend operator fun invoke(scope: CoroutineScope): SkillMineResponse =
        EngineJson.json().decodeFromJsonElement(
            SkillMineResponse.serializer(),
            response.result ?: JsonNull,
        )
}
