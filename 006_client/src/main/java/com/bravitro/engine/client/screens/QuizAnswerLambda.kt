/*
 * Decodes the result of a quiz answer JSON-RPC response into a QuizAnswerResult. The scope
 * argument is unused.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.quiz.QuizAnswerResult
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

@Suppress("UNUSED_PARAMETER")
private class QuizAnswerLambda(private val response: ClientJsonRpcResponse) {
    suspend fun runSuspended(scope: CoroutineScope): QuizAnswerResult {
        val json = EngineJson.json
        // A missing result becomes JsonNull, so the serializer decides whether an absent result is
        // an error.
        val resultElement = response.result ?: JsonNull
        return json.decodeFromJsonElement(QuizAnswerResult.serializer(), resultElement)
    }
}
