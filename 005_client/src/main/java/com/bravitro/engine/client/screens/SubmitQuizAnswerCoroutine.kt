/*
 * Submits quiz answers as a JSON-RPC call and turns the reply into a QuizAnswerResult, as a
 * suspend function of a CoroutineScope. The request carries the session id, the chosen answer, the
 * current answers, the first question's quiz id and the forceStart flag. It is sent with retry and
 * then checked at the HTTP level. The body is parsed on the default dispatcher, and a JSON-RPC
 * error becomes an ApiException; otherwise QuizAnswerDecoder builds the result.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.quiz.QuizAnswerRequest
import com.bravitro.engine.api.quiz.QuizAnswerResult
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.BodyJsonReader
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.platform.defaultDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlin.random.Random

/**
 * Sends the quiz answers as a "workflow.resume" JSON-RPC call and decodes the result.
 * An RPC error is reported and thrown as [ApiException].
 */
internal class SubmitQuizAnswerCoroutine(
    private val session: ProjectSession,
    private val answer: String,
    private val currentAnswers: Map<String, String>,
    private val quizState: QuizOverlayState,
    private val forceStart: Boolean,
) : suspend (CoroutineScope) -> QuizAnswerResult {
    override suspend fun invoke(scope: CoroutineScope): QuizAnswerResult {
        val accountStore = session.getAccountStore()
        val methodName = "workflow.resume"
        // The chosen answer is sent as phaseId, and quizId is null when the quiz state holds no
        // questions.
        val params = EngineJson.json().encodeToJsonElement(
            QuizAnswerRequest.serializer(),
            QuizAnswerRequest(sessionId = session.getSessionId(), phaseId = answer, answers = currentAnswers, quizId = quizState.questions.firstOrNull()?.quizId, automatic = forceStart)
        )
        // The id is "rpc-" plus a random non-negative long below Long.MAX_VALUE, for example
        // "rpc-42".
        val rpcRequest = ClientJsonRpcRequest(method = methodName, params = params, id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE))
        val response = dispatchWithRetry(accountStore, methodName, rpcRequest, true)
        // The boot id is stored from the response header before the status check, so it is
        // recorded even when checkResponse throws.
        accountStore.setBootId(response.headers["X-Sharpshooter-Boot"])
        checkResponse(response, accountStore, methodName)
        val resultElement = withContext(defaultDispatcher, BodyJsonReader(response))
        val parsed = EngineJson.json().decodeFromJsonElement(ClientJsonRpcResponse.serializer(), resultElement)
        parsed.error?.let { err ->
            val resultCode = ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code)
            // Only an unauthorized error tells the account store that the session changed, and
            // this happens before the exception is built and thrown.
            if (resultCode == ErrorCode.ERR_UNAUTHORIZED) {
                accountStore.onSessionChanged()
            }
            // Takes error.data straight from the raw body, and stays null when the body or its
            // error member is not a JSON object.
            val errData = (resultElement as? JsonObject)?.get("error")?.let { (it as? JsonObject)?.get("data") }
            val description = describeError(resultCode, err.message, null, methodName, errData)
            val apiErr = ApiException(resultCode, null, rpcCode = err.code, message = description, serverMessage = err.message, data = errData)
            reportRefusal(apiErr, accountStore)
            throw apiErr
        }
        return withContext(defaultDispatcher, QuizAnswerDecoder(parsed))
    }
}
