/*
 * Serializable log record whose three string fields have no defaults, so decoding requires all of
 * them.
 */
package com.bravitro.engine.api.status

import kotlinx.serialization.Serializable

@Serializable
data class HealerLogDto(val skillName: String, val action: String, val timestamp: String)
