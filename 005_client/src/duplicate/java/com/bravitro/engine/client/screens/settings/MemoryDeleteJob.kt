/*
 * Deletes user memories through a JSON-RPC call and writes the outcome into the settings screen
 * state. When invoked, the job sends the request with retries, records the boot header, checks and
 * decodes the reply, and throws an ApiException on an RPC error. On success it applies the
 * caller's transform to the cached list. On any other failure it keeps the last content and shows
 * a failure notice.
 */
package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.memory.UserMemoryDto
import com.bravitro.engine.client.notice.NoticeFactory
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
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * The transform gets the current memory list only when that list is non-null, and its result
 * replaces the list after a successful call.
 */
internal class MemoryDeleteJob(
    private val params: JsonElement?,
    private val settings: PrefixedSettings,
    private val methodName: String,
    private val transform: (List<UserMemoryDto>) -> List<UserMemoryDto>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // With null params the request carries an empty JSON object and the reply is decoded
            // by MemoryDeleteDecoder; otherwise the given params are sent and
            // MemoryDeleteDecoderAlt is used.
            if (params == null) {
                val client = settings.authService
                // The id is "rpc-" plus a random value from 0 up to but not including
                // Long.MAX_VALUE, so it never has a minus sign, for example "rpc-42".
                val dispatchReq = ClientJsonRpcRequest(
                    method = methodName,
                    params = JsonObject(emptyMap()),
                    id = "rpc-${Random.nextLong(0, Long.MAX_VALUE)}",
                )
                val response = dispatchWithRetry(client, methodName, dispatchReq, true)
                // The boot id is stored before checkResponse runs, so it is recorded even when the
                // check throws.
                client.setBootId(response.headers["X-Sharpshooter-Boot"])
                checkResponse(response, client, methodName)
                val responseJson = withContext(defaultDispatcher, BodyJsonReader(response))

                val rpcResponse = EngineJson.json().decodeFromJsonElement(
                    ClientJsonRpcResponse.serializer(),
                    responseJson,
                )

                // The code is looked up from either errorCode or the RPC code. An unauthorized
                // result first tells the client the session changed, and the exception is passed
                // to reportRefusal before it is thrown.
                rpcResponse.error?.let { error ->
                    if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED)
                        client.onSessionChanged()
                    val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                    // The error data comes from the raw JSON. It is null when the body or its
                    // error member is not an object.
                    val errorDataElement = ((responseJson as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                    throw ApiException(
                        code,
                        null,
                        error.code,
                        describeError(
                            code,
                            error.message,
                            null, 
                            methodName,
                            errorDataElement
                        ),
                        errorDataCode = error.message,
                        errorData = errorDataElement,
                    ).also { reportRefusal(it, client) }
                }

                // The decoder's result is discarded. If it throws, the catch below handles it and
                // the memory list is left unchanged.
                withContext(defaultDispatcher, MemoryDeleteDecoder(rpcResponse))
            } else {
                val client = settings.authService
                val dispatchReq = ClientJsonRpcRequest(
                    method = methodName,
                    params = params,
                    id = "rpc-${Random.nextLong(0, Long.MAX_VALUE)}",
                )
                val response = dispatchWithRetry(client, methodName, dispatchReq, true)
                client.setBootId(response.headers["X-Sharpshooter-Boot"])
                checkResponse(response, client, methodName)
                val responseJson = withContext(defaultDispatcher, BodyJsonReader(response))

                val rpcResponse = EngineJson.json().decodeFromJsonElement(
                    ClientJsonRpcResponse.serializer(),
                    responseJson,
                )

                rpcResponse.error?.let { error ->
                    if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED)
                        client.onSessionChanged()
                    val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                    val errorDataElement = ((responseJson as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                    throw ApiException(
                        code,
                        null,
                        error.code,
                        describeError(
                            code,
                            error.message, null, methodName, errorDataElement,
                        ),
                        errorDataCode = error.message,
                        errorData = errorDataElement,
                    ).also { reportRefusal(it, client) }
                }

                withContext(defaultDispatcher, MemoryDeleteDecoderAlt(rpcResponse))
            }
            // A null memory list stays null and transform is not called, but isDeletingMemory is
            // cleared either way.
            settings.updateState {
                it.copy(
                    memories = it.memories?.let { memories -> transform(memories) },
                    isDeletingMemory = false,
                )
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops instead of being shown as a failed
            // delete.
            throw e
        } catch (e: Exception) {
            settings.logger.w("$methodName failed: ${e.message}")
            // The last content comes from a Content state or from inside an Error state. In any
            // other state the failure is only logged.
            val oldState = settings.state.value as? AccountState.Content
                ?: (settings.state.value as? AccountState.Error)?.content ?: return
            // The old content is kept so the list stays visible, with the deleting flag cleared
            // and the notice tagged with the device id.
            settings.state.value = AccountState.Error(
                notice = NoticeFactory.messageFor(e, UiText.MEMORY_DELETE_FAILED)
                    .withSource(settings.deviceId),
                content = oldState.copy(isDeletingMemory = false),
            )
        }
    }
}
