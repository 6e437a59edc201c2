/*
 * Submits quiz answers as one JSON-RPC "workflow.resume" call and returns the decoded
 * QuizAnswerResult. runSuspend builds the request from the constructor values, posts it, records
 * the boot header and checks the HTTP status. It then parses the body and checks its error field.
 * On an RPC error it reports the error and throws an ApiException; otherwise it decodes the
 * result.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.quiz.QuizAnswerRequest
import com.bravitro.engine.api.quiz.QuizAnswerResult
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.checkRpcStatus
import com.bravitro.engine.client.net.describeRpcError
import com.bravitro.engine.client.net.postRpc
import com.bravitro.engine.client.net.report
import com.bravitro.engine.client.net.rpcJson
import io.ktor.client.statement.bodyAsText
import kotlin.random.Random
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject

internal class QuizAnswerSubmitCoroutine(
    val session: ClientSession,
    val key: String,
    val values: Map<String, String>,
    val quiz: QuizOverlayState,
    val advisory: Boolean,
) {
    /**
     * Sends the quiz answer as a "workflow.resume" JSON-RPC call and decodes
     * the typed result, turning an RPC error body into an [ApiException].
     */
    suspend fun runSuspend(): QuizAnswerResult {
        val client = session.httpClient
        val method = "workflow.resume"
        // Only the first question's quizId is sent; with no questions the quizId is null.
        val params = rpcJson.encodeToJsonElement(
            QuizAnswerRequest.serializer(),
            QuizAnswerRequest(
                session.sessionName,
                key,
                values,
                quiz.questions.firstOrNull()?.quizId,
                advisory,
            ),
        )
        val request = ClientJsonRpcRequest(
            method = method,
            params = params,
            id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
        )
        val httpResponse = postRpc(client, method, request, true)
        // This runs before checkRpcStatus, so the boot id is recorded even when the status check
        // rejects the response.
        client.updateBootId(httpResponse.headers["X-Sharpshooter-Boot"])
        httpResponse.checkRpcStatus(client, method)
        // The body is read and parsed on the IO context, and the parsed tree is kept for reading
        // error data later.
        val body = withContext(io) {
            rpcJson.parseToJsonElement(httpResponse.bodyAsText())
        }
        val response = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), body)
        response.error?.let { error ->
            if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                // On an unauthorized error, onUnauthorized runs before the error is reported and
                // thrown.
                client.onUnauthorized()
            }
            val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
            // The raw "error.data" payload is carried along untyped.
            val data = ((body as? JsonObject)?.get("error") as? JsonObject)?.get("data")
            val exception = ApiException(
                code,
                null,
                error.code,
                describeRpcError(code, error.message, null, method, data),
                serverMessage = error.message,
                data = data,
            )
            exception.report(client)
            throw exception
        }
        return withContext(io) {
            // A missing result is decoded from JsonNull instead of failing before decoding.
            EngineJson.json.decodeFromJsonElement(QuizAnswerResult.serializer(), response.result ?: JsonNull)
        }
    }
}
