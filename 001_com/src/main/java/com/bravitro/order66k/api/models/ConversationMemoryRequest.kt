/*
 * Carries a transcript for serialization; the other three fields are optional and default to null.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ConversationMemoryRequest(
  val transcript: String,
  val newLines: Int? = null,
  val subject: String? = null,
  val language: String? = null,
)
