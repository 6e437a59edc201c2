package com.bravitro.engine.client.net

import com.bravitro.engine.api.ApiJsonHolder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement

/** Decodes the [ClientJsonRpcResponse.result] into [T] (null result → JSON null). */
@PublishedApi
internal class ResultDecoder(@PublishedApi internal val response: ClientJsonRpcResponse) {
    /** Decodes [ClientJsonRpcResponse.result] into [T] using the shared API codec. */
    public inline fun <reified T : Any> runDecode(scope: kotlinx.coroutines.CoroutineScope): T =
        ApiJsonHolder.codec.decodeFromJsonElement<T>(response.result ?: JsonNull)

}
