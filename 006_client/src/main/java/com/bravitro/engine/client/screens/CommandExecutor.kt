/*
 * Sends a chat command to the engine as a JSON-RPC command.execute call and decodes the reply into
 * a CommandExecuteResponse. The payload is built once and stored in the shared PendingSend, so a
 * later invoke sends the same payload and send id. Each call attaches the input, dispatches with a
 * fresh request id and records the boot id. An error in the envelope becomes an ApiException,
 * which is reported and then thrown.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.workflow.CommandExecuteResponse
import com.bravitro.engine.api.workflow.SourceFileSelection
import com.bravitro.engine.api.workflow.WorkflowModifiers
import com.bravitro.engine.api.command.ChatCommand
import com.bravitro.engine.client.hints.PendingHint
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.platform.defaultDispatcher
import io.ktor.client.call.body
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlin.jvm.internal.Ref
import kotlin.random.Random

@Suppress("LongParameterList")
internal class CommandExecutor(
    private val chat: ChatViewModel,
    private val ref: Ref.ObjectRef<String?>,
    private val pending: PendingSend,
    private val hintProvider: PendingHint?,
    private val command: String,
    private val prompt: String,
    private val selection: SourceFileSelection,
    private val intentConfirmed: Boolean,
    private val deepen: Boolean,
    private val writeFlag: Boolean,
    private val modifiers: WorkflowModifiers,
) {
    @Suppress("LongMethod")
    suspend operator fun invoke(input: String): CommandExecuteResponse {
        chat.markSendAttempt(ref.element)
        // The hint is awaited only when a new payload will be built, because a stored payload
        // already carries the hint in its modifiers.
        val hint = when {
            pending.payload == null -> hintProvider?.awaitHint()
            else -> null
        }
        // A payload stored by an earlier call is reused as is.
        val payload = pending.payload ?: buildJsonObject {
            // Only "r" is rewritten, to the GO command's wire name; any other command is sent
            // exactly as typed.
            put("name", if (command == "r") ChatCommand.GO.wire else command)
            put("prompt", prompt)
            put("args", prompt)
            put("source_files", Json.encodeToJsonElement(SourceFileSelection.serializer(), selection))
            put("session_id", chat.sessionId())
            put("send_id", pending.sendId)
            // These two flags are sent only when true; a false value leaves the key out rather
            // than sending false.
            if (intentConfirmed) put("intent_confirmed", true)
            if (deepen) put("deepen", true)
            chat.writeFlags(this, writeFlag)
            putModifiers(modifiers.copy(localHint = hint))
        }.also { pending.payload = it }

        val client = chat.client()
        val method = "command.execute"
        val body = IdGenerator.attach(payload, input)
        // The bounds keep the number between zero and Long.MAX_VALUE, so the id never holds a
        // minus sign, e.g. "rpc-42".
        val id = "rpc-${Random.nextLong(0L, Long.MAX_VALUE)}"
        val request = ClientJsonRpcRequest(method = method, params = body, id = id)
        val resp = dispatchWithRetry(client, method, request, canRefresh = true)
        // The boot id is stored before checkResponse runs, so it is recorded even when that check
        // throws.
        client.setBootId(resp.headers["X-Sharpshooter-Boot"])
        checkResponse(resp, client, method)
        val element = withContext(defaultDispatcher) { resp.body<JsonElement>() }
        val envelope = EngineJson.json().decodeFromJsonElement(ClientJsonRpcResponse.serializer(), element)
        envelope.error?.let { error ->
            val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
            // An unauthorized error tells the client that the session changed before the exception
            // is raised.
            if (code == ErrorCode.ERR_UNAUTHORIZED) {
                client.onSessionChanged()
            }
            // The error data is read from the raw element rather than the decoded envelope, and is
            // used both in the message and in the exception.
            val body = ((element as? JsonObject)?.get("error") as? JsonObject)?.get("data")
            val rpcException = ApiException(
                errorCode = code,
                httpStatus = null,
                rpcCode = error.code,
                message = describeError(code, error.message, null, method, body),
                serverMessage = error.message,
                data = body,
            )
            reportRefusal(rpcException, client)
            throw rpcException
        }
        // A missing result is passed on as JsonNull instead of null.
        return withContext(defaultDispatcher) {
            EngineJson.json().decodeFromJsonElement(
                CommandExecuteResponse.serializer(),
                envelope.result ?: JsonNull,
            )
        }
    }
}
