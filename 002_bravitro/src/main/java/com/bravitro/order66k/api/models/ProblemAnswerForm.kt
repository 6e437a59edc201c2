/*
 * Answer kinds serialized by their lowercase SerialName strings, such as "code", rather than by
 * constant names.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ProblemAnswerForm {
    @SerialName("code")
    CODE,
    @SerialName("choice")
    CHOICE,
    @SerialName("words")
    WORDS
}
