/*
 * Serializable hook list plus count; missing keys decode as an empty list and zero.
 */
package com.bravitro.engine.api.hook

import kotlinx.serialization.Serializable

@Serializable
data class HooksListResponse(
    val hooks: List<HookDto> = emptyList(),
    val count: Int = 0,
)
