/*
 * Serializable request pairing a transcript with OpenPoint items and screen state; only transcript
 * has no default, so it must always be supplied.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ConversationReadRequest(
    val transcript: String,
    val newLines: Int = 0,
    val points: List<OpenPoint> = emptyList(),
    val screenOpen: Boolean = false,
    val screenText: String? = null,
    val language: String? = null,
)
