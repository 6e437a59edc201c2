package com.bravitro.engine.client.net

import com.bravitro.engine.api.error.RpcErrorBody
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** The JSON-RPC 2.0 envelope the daemon answers `POST /v1/rpc` with: a [result] or an [error]. */
@Serializable
data class ClientJsonRpcResponse(
    val jsonrpc: String = "2.0",
    val id: JsonElement? = null,
    val result: JsonElement? = null,
    val error: RpcErrorBody? = null,
)
