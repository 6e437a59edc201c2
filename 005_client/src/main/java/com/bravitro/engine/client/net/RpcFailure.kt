package com.bravitro.engine.client.net

import com.bravitro.engine.api.error.RpcErrorBody
import kotlinx.serialization.json.JsonElement

/**
 * A decoded JSON-RPC server error: the structured [body], the server's
 * [serverErrorId] if any, and the optional error [data].
 */
@PublishedApi
internal class RpcFailure(
    val body: RpcErrorBody,
    val serverErrorId: String?,
    val data: JsonElement? = null,
)
