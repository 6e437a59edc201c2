/*
 * Waits once on the server for an image or audio generation job in a chat session. It turns the
 * JSON-RPC reply into the finished artifact list, a null for "not ready", or a thrown
 * RpcException. Posting with retry, quota handling and error reporting all go through RpcCalls.
 * The server's boot header is stored on the client before the body is read.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.image.ImageGenerationStatus
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.media.AudioGenerationStatus
import com.bravitro.engine.api.media.MediaArtifact
import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.api.media.MediaJob
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.net.RpcException
import com.bravitro.engine.client.platform.io
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlin.random.Random

class ChatSessionComponent {
    /** Polls for media artifacts ONE time with a bounded server-side
     *  timeout. Returns `null` if the operation is still running or the
     *  job belongs to another operation; throws [RpcException] when the
     *  server reports an error. Returns the snapshot's artifact list on
     *  Complete. */
    private val waitForArtifacts: suspend (SessionEventType, String) -> List<MediaArtifact>? =
        { eventType, operationId ->
            val params = buildJsonObject {
                // The server uses both ids to find the job, and the same operationId is checked
                // against the returned job below.
                put("session_id", sessionName)
                put("operation_id", operationId)
            }
            val client = this.client
            val method = if (eventType == SessionEventType.IMAGE_GENERATION) {
                "image.wait"
            } else {
                "audio.wait"
            }
            val req = ClientJsonRpcRequest(
                method = method,
                params = params,
                id = "rpc-${Random.nextLong(0, Long.MAX_VALUE)}",
            )
            val resp = dispatchWithRetry(client, method, req, canRefresh = true)
            client.setBootId(resp.headers["X-Sharpshooter-Boot"])
            checkResponse(resp, client, method)
            val element = withContext(io) {
                // The body is parsed into a raw JSON element first, so the error's data field can
                // still be read after decoding into the typed response.
                EngineJson.json().parseToJsonElement(resp.bodyAsText())
            }
            val parsed = EngineJson.json()
                .decodeFromJsonElement(ClientJsonRpcResponse.serializer(), element)
            val err = parsed.error
            if (err != null) {
                // Auth-state handling runs here, before the exception is thrown, so it happens
                // even if the caller catches the exception.
                if (ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code) == ErrorCode.ERR_UNAUTHORIZED) client.handleAuthStateChange()
                val code = ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code)
                // This is null when the error member is not an object or has no data field.
                val details = ((element as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                val ex = RpcException(
                    code = code,
                    httpStatus = null,
                    rawCode = err.code,
                    message = describeError(code, err.message, null, method, details),
                    rpcMessage = err.message,
                    details = details,
                )
                // Every server error goes to reportRpcError before it reaches the caller.
                reportRefusal(ex, client)
                throw ex
            }
            val job: MediaJob? = if (eventType == SessionEventType.IMAGE_GENERATION) {
                withContext(io) {
                    EngineJson.json().decodeFromJsonElement(ImageGenerationStatus.serializer(), parsed.result ?: JsonNull)
                }.job
            } else {
                withContext(io) {
                    EngineJson.json().decodeFromJsonElement(AudioGenerationStatus.serializer(), parsed.result ?: JsonNull)
                }.job
            }
            if (job != null && job.operationId == operationId && job.state == MediaGenerationState.COMPLETE) {
                job.artifacts
            } else {
                null
            }
        }

    /**
     * This only delegates to refreshFileList and returns whatever it returns.
     */
    private fun refreshProjectFiles() = refreshFileList()
}
