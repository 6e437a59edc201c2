/*
 * Sends a goal consent to the server as a JSON-RPC command.execute call and applies the reply to
 * the chat session's state. runSuspended builds the request parameters from the chat's mutable
 * state and flows, sends the request, checks its status and parses the body. A JSON-RPC error is
 * turned into an ApiException, and the method's own catch routes it to network or UI error
 * handling. A successful reply either marks the goal progress as continuing or goes to
 * handleCommandResponse. The busy flag is cleared on every path.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.workflow.CommandExecuteResponse
import com.bravitro.engine.api.workflow.GoalProgress
import com.bravitro.engine.api.workflow.GoalState
import com.bravitro.engine.api.workflow.WorkflowModifiers
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.checkRpcStatus
import com.bravitro.engine.client.net.formatRpcErrorMessage
import com.bravitro.engine.client.net.reportRpcError
import com.bravitro.engine.client.net.sendRpcRequest
import com.bravitro.engine.client.platform.io
import com.bravitro.engine.client.strings.UiString
import io.ktor.client.statement.bodyAsText
import java.util.concurrent.CancellationException
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// Sends the goal consent as a command.execute call and updates the chat state with the server's answer.
@Suppress("UNUSED_PARAMETER")
private class GoalConsentLambda(
    private val chat: ChatSessionComponent,
    private val progress: GoalProgress,
) {
    /**
     * The scope parameter is not used. Every outcome ends in a state change or an error report, so
     * nothing is returned.
     */
    suspend fun runSuspended(scope: CoroutineScope) {
                try {
                    val client = chat.client
                    val method = "command.execute"
                    val request = ClientJsonRpcRequest(
                        method = method,
                        params = buildJsonObject {
                            // The command that was actually sent takes priority. When sentCommand
                            // is null, the current value of commandNameFlow is used instead.
                            put(
                                "name",
                                chat.mutableState.value.sentCommand
                                    ?: chat.commandNameFlow.value,
                            )
                            // A null requestText is sent as an empty prompt, so the key is always
                            // present.
                            put(
                                "prompt",
                                chat.mutableState.value.requestText.orEmpty(),
                            )
                            put("session_id", chat.sessionName)
                            put("goal", "consent")
                            // The effort level resolved from the composer state wins. The effort
                            // flow's value is only used when that resolution yields null.
                            ModifierWriter.write(
                                this,
                                WorkflowModifiers(
                                    effortLevel = ComposerStatus
                                        .resolveEffortLevel(chat.mutableState.value)
                                        ?: chat.effortLevelFlow.value,
                                ),
                            )
                        },
                        id = "rpc-${Random.nextLong(0L, Long.MAX_VALUE)}",
                    )
                    // The boot header is handed to the client before the status check, so it is
                    // recorded even for a failing response.
                    val httpResponse = sendRpcRequest(client, method, request, true)
                    client.updateBootId(httpResponse.headers["X-Sharpshooter-Boot"])
                    httpResponse.checkRpcStatus(client, method)
                    // The body text is read and parsed on the IO dispatcher. The raw tree is kept
                    // so the error data can be pulled out unchanged below.
                    val body = withContext(io) {
                        EngineJson.json.parseToJsonElement(httpResponse.bodyAsText())
                    }
                    val rpcResponse = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), body)
                    rpcResponse.error?.let { error ->
                        if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                            // An unauthorized error invalidates the client session before the
                            // exception is thrown.
                            client.invalidateSession()
                        }
                        val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                        // The raw "error.data" object is passed on as-is for the error details.
                        val data = ((body as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                        // The exception is reported through reportRpcError first and then thrown.
                        // It lands in this method's own catch below.
                        throw ApiException(
                            code,
                            null,
                            error.code,
                            formatRpcErrorMessage(code, error.message, null, method, data),
                            serverMessage = error.message,
                            data = data,
                        ).also { it.reportRpcError(client) }
                    }
                    // A missing result is decoded as JsonNull. Any decoding failure falls into the
                    // catch like other errors.
                    val accepted = withContext(io) {
                        val json = EngineJson.json
                        json.decodeFromJsonElement(
                            CommandExecuteResponse.serializer(),
                            rpcResponse.result ?: JsonNull,
                        )
                    }
                    chat.logger.i { "goal consent accepted=${accepted.isAccepted} position=${accepted.queuePosition}" }
                    // On acceptance, notifications are cleared and runCut becomes the given
                    // progress in the CONTINUING state, together with the returned queue position.
                    if (accepted.isAccepted) {
                        chat.clearNotifications()
                        chat.mutableState.update {
                            it.copy(
                                runCut = progress.copy(state = GoalState.CONTINUING),
                                queuePosition = accepted.queuePosition,
                            )
                        }
                    } else {
                        // A reply that was not accepted is left to the shared command-response
                        // handling.
                        handleCommandResponse(chat, accepted)
                    }
                } catch (e: Exception) {
                    // Cancellation is rethrown so the coroutine still cancels instead of being
                    // reported as a failure.
                    if (e is CancellationException) throw e
                    // When handleNetworkError returns false, the error is shown with the
                    // chat-start-failed message.
                    if (!chat.handleNetworkError(e)) {
                        chat.reportError(e, UiString.CHAT_START_FAILED)
                    }
                } finally {
                    // The busy flag is cleared in finally, so it resets after success, errors and
                    // cancellation alike.
                    chat.mutableBusy.value = false
                }
            
    }
}
