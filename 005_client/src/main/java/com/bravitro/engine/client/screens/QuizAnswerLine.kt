/*
 * Serializable question and answer string pair; @Immutable tells Compose its values never change
 * after construction.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import kotlinx.serialization.Serializable

@Serializable
@Immutable
data class QuizAnswerLine(val question: String, val answer: String) {
  companion object
}
