/*
 * Fetches the outcome of one image or audio generation operation of the current session over
 * JSON-RPC. invoke builds the session and operation parameters, picks the wait method from the
 * event type, sends it through callRpc, and parses the response on the io context with the
 * matching status parser. callRpc sends the request with retries, records the boot header, checks
 * the HTTP response, decodes the JSON-RPC body and turns an RPC error into a thrown ApiException.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.media.MediaArtifact
import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.api.media.MediaGenerationJob
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.BodyJsonReader
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.platform.io
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlin.random.Random

/**
 * Waits for an image or audio generation operation of the current session and
 * returns its artifacts once the job has completed, or null otherwise.
 */
internal class MediaArtifactsWaiter(
    private val viewModel: ChatViewModel,
) : suspend (SessionEventType, String) -> List<MediaArtifact>? {

    /**
     * No exception is caught here, so any exception from callRpc or the parsers reaches the caller
     * instead of becoming a null result.
     */
    override suspend fun invoke(eventType: SessionEventType, operationId: String): List<MediaArtifact>? {
        val params = buildJsonObject {
            put("session_id", viewModel.sessionId())
            put("operation_id", operationId)
        }

        // Any event type other than IMAGE_GENERATION takes the audio path.
        val job: MediaGenerationJob? = if (eventType == SessionEventType.IMAGE_GENERATION) {
            val response = callRpc("image.wait", params)
            withContext(io, ImageGenerationStatusParser(response)).job
        } else {
            val response = callRpc("audio.wait", params)
            withContext(io, AudioGenerationStatusParser(response)).job
        }

        // Only a completed job for this very operation yields artifacts.
        return job
            ?.takeIf { it.operationId == operationId && it.state == MediaGenerationState.COMPLETE }
            ?.artifacts
    }

    /** Sends one JSON-RPC call and returns the decoded response, throwing on an RPC error. */
    private suspend fun callRpc(method: String, params: JsonObject): ClientJsonRpcResponse {
        val transport = viewModel.client()
        // The id is "rpc-" plus a random non-negative long, for example "rpc-4821", so separate
        // calls rarely share an id.
        val request = ClientJsonRpcRequest(
            method = method,
            params = params,
            id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
        )

        val httpResponse = dispatchWithRetry(transport, method, request, true)
        // The boot header is stored on the transport before checkResponse runs, so a rejected
        // response still updates it.
        transport.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
        checkResponse(httpResponse, transport, method)

        // The body is read on the io context and decoded only after the HTTP checks have passed.
        val body = withContext(io, BodyJsonReader(httpResponse))
        val rpcResponse = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), body)

        val error = rpcResponse.error
        if (error != null) {
            // An unauthorized error notifies the transport of a session change before the
            // exception is thrown.
            if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                transport.onSessionChanged()
            }
            val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
            // The data field is read from the raw body and is null when the body is not an object
            // or has no error object.
            val data = ((body as? JsonObject)?.get("error") as? JsonObject)?.get("data")
            val exception = ApiException(
                code,
                null,
                error.code,
                describeError(code, error.message, null, method, data),
                serverMessage = error.message,
                data = data,
            )
            reportRefusal(exception, transport)
            throw exception
        }
        return rpcResponse
    }
}
