/*
 * Serializable reflexion entry: a required key and optional timestamp string.
 */
package com.bravitro.engine.api.reflexion

import kotlinx.serialization.Serializable

@Serializable
data class ReflexionItem(
    val key: String,
    val timestamp: String? = null,
)
