/*
 * Serializable JSON-RPC request whose version and params default to "2.0" and an empty object;
 * callers must supply method and id.
 */
package com.bravitro.engine.client.net

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

@Serializable
data class ClientJsonRpcRequest(
    val jsonrpc: String = "2.0",
    val method: String,
    val params: JsonElement = JsonObject(emptyMap()),
    val id: String,
)
