/*
 * Serializable hook record: only name is required, and any absent optional field decodes as null.
 */
package com.bravitro.engine.api.hook

import kotlinx.serialization.Serializable

@Serializable
data class HookDto(
    val name: String,
    val event: String? = null,
    val matcher: String? = null,
    val description: String? = null,
    val enabled: Boolean? = null,
    val circuitBreaker: String? = null,
)
