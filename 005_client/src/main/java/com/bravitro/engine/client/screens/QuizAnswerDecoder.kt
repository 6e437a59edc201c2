package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.quiz.QuizAnswerResult
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

/**
 * Decodes the result of a quiz answer response; a missing result is decoded as JSON null.
 *
 * @param rpcResponse Response containing the quiz answer result.
 */
class QuizAnswerDecoder(
    private val rpcResponse: ClientJsonRpcResponse,
) : suspend (CoroutineScope) -> QuizAnswerResult {
    override suspend fun invoke(scope: CoroutineScope): QuizAnswerResult {
        // A missing result is decoded as JsonNull, so it only succeeds if the QuizAnswerResult
        // serializer accepts null; otherwise decoding throws.
        return EngineJson.json().decodeFromJsonElement(QuizAnswerResult.serializer(), rpcResponse.result ?: JsonNull)
    }
}
