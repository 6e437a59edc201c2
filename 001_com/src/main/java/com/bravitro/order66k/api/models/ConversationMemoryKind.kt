/*
 * Names three kinds of conversation memory, each serialized as the lowercase string in its
 * SerialName.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ConversationMemoryKind {
  @SerialName("question") QUESTION,
  @SerialName("constraint") CONSTRAINT,
  @SerialName("claim") CLAIM,
}
