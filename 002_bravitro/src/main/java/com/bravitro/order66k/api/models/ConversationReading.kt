/*
 * Serializable record pairing a ReadDecision with three required flags and optional point,
 * ownVoice, notes and codeTask fields.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

/**
 * Decoding fails when decision, complete, relatesToScreen or newSubject is absent; any other
 * missing field takes its default.
 */
@Serializable
data class ConversationReading(
    val decision: ReadDecision,
    val point: Int? = null,
    val complete: Boolean,
    val relatesToScreen: Boolean,
    val newSubject: Boolean,
    val ownVoice: String? = null,
    val notes: List<String> = emptyList(),
    val codeTask: Boolean = false
)
