package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.image.ImageGenerationRequest
import com.bravitro.engine.api.image.ImageGenerationStatus
import com.bravitro.engine.api.image.RefusalReason
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.parsePictureRefusal
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.platform.defaultDispatcher
import com.russhwolf.settings.Settings
import io.ktor.client.call.body
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlin.random.Random

class ImageGenerationController(
    private val tokenProvider: suspend () -> String,
    private val client: AccountStateStore,
    private val sessionId: String,
    private val onClose: () -> Unit,
    private val onError: (String) -> Unit,
    settings: Settings,
    private val timeoutMillis: Long,
) : InstanceKeeper.Instance {
    private val settings: Settings = settings
    /**
     * With encodeDefaults, fields left at their defaults are still written into the request
     * params.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val draftFields: MutableMap<String, String> = mutableMapOf()

    private companion object

    // Starts an image job; when the server refuses because a reference is missing,
    // the references are sent again and the start is retried once.
    private suspend fun start(request: ImageGenerationRequest): ImageGenerationStatus {
        // Params are encoded once, before the try, so the retry sends the same body.
        val params = json.encodeToJsonElement(ImageGenerationRequest.serializer(), request).jsonObject
        try {
            val method = "image.start"
            val rpcRequest = ClientJsonRpcRequest(
                method = method,
                params = params,
                id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
            )
            val httpResponse = dispatchWithRetry(client, method, rpcRequest, true)
            // The boot header is recorded before the status check, so it is kept even when the
            // call fails.
            client.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
            checkResponse(httpResponse, client, method)
            val raw = withContext(defaultDispatcher) {
                httpResponse.body<JsonElement>()
            }
            val response = EngineJson.instance().decodeFromJsonElement(ClientJsonRpcResponse.serializer(), raw)
            // A JSON-RPC error can arrive in a successful HTTP response, so the body is checked
            // separately.
            response.error?.let { body ->
                if (ErrorCode.findByCodeOrRpcCode(body.errorCode, body.code) == ErrorCode.ERR_UNAUTHORIZED) {
                    client.onSessionChanged()
                }
                val code = ErrorCode.findByCodeOrRpcCode(body.errorCode, body.code)
                // Error data is read from the raw JSON and carried on the exception, because the
                // refusal check in the catch block reads it from there.
                val data = ((raw as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                throw ApiException(
                    code, null, body.code,
                    describeError(code, body.message, null, method, data),
                    serverMessage = body.message,
                    data = data,
                ).also { reportRefusal(it, client) }
            }
            return withContext(defaultDispatcher) {
                EngineJson.instance().decodeFromJsonElement(ImageGenerationStatus.serializer(), response.result ?: JsonNull)
            }
        } catch (ex: ApiException) {
            val refusal = parsePictureRefusal(ex.data)
            // Only a refusal whose reason is MISSING_REFERENCE is retried; any other error,
            // including one with no refusal data, is rethrown unchanged.
            if (refusal?.known != RefusalReason.MISSING_REFERENCE) {
                throw ex
            }
            requireSignedIn()
            draftFields.clear()
            val resent = syncReferenceValues(request.references)
            Logger.withTag("ImageJob").w {
                "[IMAGE] session=$sessionId start found a reference missing; " + if (resent > 0) {
                    "sent $resent again, starting once more"
                } else "none to send again"
            }
            // With nothing sent again, a second start would meet the same refusal, so the first
            // error is rethrown.
            if (resent == 0) {
                throw ex
            }
            // Sign-in is checked again because the reference sync suspends in between.
            requireSignedIn()
            // This second call sits outside any try, so its errors reach the caller and the start
            // runs at most twice.
            val method = "image.start"
            val rpcRequest = ClientJsonRpcRequest(
                method = method,
                params = params,
                id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
            )
            val httpResponse = dispatchWithRetry(client, method, rpcRequest, true)
            client.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
            checkResponse(httpResponse, client, method)
            val raw = withContext(defaultDispatcher) {
                httpResponse.body<JsonElement>()
            }
            val response = EngineJson.instance().decodeFromJsonElement(ClientJsonRpcResponse.serializer(), raw)
            response.error?.let { body ->
                if (ErrorCode.findByCodeOrRpcCode(body.errorCode, body.code) == ErrorCode.ERR_UNAUTHORIZED) {
                    client.onSessionChanged()
                }
                val code = ErrorCode.findByCodeOrRpcCode(body.errorCode, body.code)
                val data = ((raw as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                throw ApiException(
                    code, null, body.code,
                    describeError(code, body.message, null, method, data),
                    serverMessage = body.message,
                    data = data,
                ).also { reportRefusal(it, client) }
            }
            return withContext(defaultDispatcher) {
                EngineJson.instance().decodeFromJsonElement(ImageGenerationStatus.serializer(), response.result ?: JsonNull)
            }
        }
    }
}
