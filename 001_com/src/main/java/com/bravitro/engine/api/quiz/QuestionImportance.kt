/*
 * Serializable two-value enum whose constants encode as lowercase "required" and "optional".
 */
package com.bravitro.engine.api.quiz

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class QuestionImportance {
    @SerialName("required") REQUIRED,
    @SerialName("optional") OPTIONAL,
}
