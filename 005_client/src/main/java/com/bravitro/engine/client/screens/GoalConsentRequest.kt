/*
 * Sends a goal-consent command for the current chat session and applies the server's answer to the
 * chat state. The class is a suspend function object that a caller invokes with a coroutine scope.
 * It builds a JSON-RPC request from `sessionFlow` values and dispatches it with retry. It then
 * decodes the body and turns any RPC error into a thrown `ApiException`. An accepted reply updates
 * the session flow directly, and a refused one goes through `ChatStateUpdater`. `inFlight` is
 * reset to false on every exit path.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.workflow.GoalProgress
import com.bravitro.engine.api.workflow.GoalState
import com.bravitro.engine.api.workflow.WorkflowModifiers
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.BodyJsonReader
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.platform.defaultDispatcher
import com.bravitro.engine.client.strings.UiText
import java.util.concurrent.CancellationException
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Posts a `command.execute` request that gives consent for the current goal.
 * On acceptance the goal progress is marked as continuing; otherwise the reply
 * is applied like a normal command response.
 *
 * @param chat Owning [ChatViewModel].
 * @param progress Progress that is copied with the continuing state on accept.
 */
internal class GoalConsentRequest(
    private val chat: ChatViewModel,
    private val progress: GoalProgress,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val client = chat.authedClient()
            val command = "command.execute"
            // The request id is `rpc-` plus a random long in the range 0 until `Long.MAX_VALUE`,
            // so it never carries a minus sign.
            val request = buildJsonObject {
                // The command sent earlier in the session is reused, and `defaultName` applies
                // only when none was sent.
                val name = chat.sessionFlow.value.sentCommand ?: chat.defaultName.value
                put("name", name)
                // A missing request text is sent as an empty prompt rather than omitted.
                put("prompt", chat.sessionFlow.value.requestText.orEmpty())
                put("session_id", chat.sessionId())
                put("goal", "consent")
                // The session's effective effort wins, and the default effort fills in only when
                // it is null.
                putModifiers(
                    WorkflowModifiers(effort = chat.sessionFlow.value.effectiveEffort() ?: chat.defaultEffort.value),
                )
            }.let { body ->
                ClientJsonRpcRequest(
                    method = command,
                    params = body,
                    id = "rpc-${Random.nextLong(0, Long.MAX_VALUE)}",
                )
            }
            val envelope = dispatchWithRetry(client, command, request, canRefresh = true)
            // The boot header is stored before `checkResponse` runs, so it is kept even if the
            // check rejects the envelope.
            client.setBootId(envelope.headers["X-Sharpshooter-Boot"])
            checkResponse(envelope, client, command)
            // Reading and parsing the body runs on `defaultDispatcher`, off the caller's context.
            val raw: JsonElement = withContext(defaultDispatcher, BodyJsonReader(envelope))
            val decoded = EngineJson.json().decodeFromJsonElement(ClientJsonRpcResponse.serializer(), raw)
            // This branch always ends in a throw, so the code after it runs only when `error` is
            // null.
            decoded.error?.let { error ->
                if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                    // An unauthorized code notifies the client that the session changed before the
                    // failure is raised.
                    client.onSessionChanged()
                }
                val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                // Optional "data" payload of the raw "error" object.
                val data = ((raw as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                // The error arrived inside the RPC body, so no HTTP status is attached; the RPC
                // code, server message and raw data are kept.
                val failure = ApiException(
                    errorCode = code,
                    httpStatus = null,
                    rpcCode = error.code,
                    message = describeError(
                        code,
                        error.message,
                        null,
                        command,
                        data,
                    ),
                    serverMessage = error.message,
                    data = data,
                )
                // The failure is reported and then thrown into the catch below, where
                // `handleError` gets its turn.
                reportRefusal(failure, client)
                throw failure
            }
            val response: CommandExecuteResponse =
                withContext(defaultDispatcher, CommandResponseDecoder(decoded))
            chat.logger().i { "goal consent accepted=${response.isAccepted} position=${response.queuePosition}" }
            if (response.isAccepted) {
                // Accepted: clear the pending state and mark the goal as continuing.
                chat.clearPending()
                // The copy keeps every other progress field and only sets state, so the
                // counts already shown stay the same.
                chat.sessionFlow.update {
                    // The queue position from the reply replaces the stored one in the same atomic
                    // update.
                    it.copy(
                        goalProgress = progress.copy(state = GoalState.CONTINUING),
                        queuePosition = response.queuePosition,
                    )
                }
            } else {
                // Not accepted: apply the reply like a normal command response.
                ChatStateUpdater.applyResponse(chat, response.status, response.result, response.error)
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so that a cancelled coroutine is not shown as a chat error.
            if (e is CancellationException) throw e
            // A generic start-failure message is shown only when `handleError` returns false.
            if (!chat.handleError(e)) {
                chat.reportError(e, UiText.CHAT_START_FAILED)
            }
        } finally {
            // Runs on success, failure and cancellation alike.
            chat.inFlight.value = false
        }
    }
}
