/*
 * Carries an enhanced solution with its directive, model name, timestamp and optional explanation,
 * language and content type.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

/**
 * The three nullable fields default to null, so decoding succeeds without them, while the other
 * fields are required.
 */
@Serializable
data class CodeEnhancementResponse(
    val enhancedSolution: String,
    val explanation: String? = null,
    val directive: String,
    val modelUsed: String,
    val timestamp: String,
    val language: String? = null,
    val contentType: String? = null
)
