package com.bravitro.engine.client.net

import com.bravitro.engine.api.json.EngineJson
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * Decodes the [response]'s result as [T]. `result` is nullable (absent on error);
 * a missing/null result is decoded as JSON null.
 */
@Suppress("FunctionName")
inline fun <reified T> ResultDecoder(
    response: ClientJsonRpcResponse,
): suspend CoroutineScope.() -> T = {
    val element = response.result ?: JsonNull
    EngineJson.json.decodeFromJsonElement<T>(element)
}
