package com.bravitro.engine.api.error

import kotlinx.serialization.Serializable

/**
 * JSON-RPC style error object.
 */
@Serializable
data class RpcErrorBody(
    val code: Int,
    val message: String,
    /** Our custom error code. */
    val errorCode: String? = null
)
