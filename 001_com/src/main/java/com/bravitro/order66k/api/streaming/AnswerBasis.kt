/*
 * Serializable set of three values: SPEECH, SCREEN or BOTH.
 */
package com.bravitro.order66k.api.streaming

import kotlinx.serialization.Serializable

@Serializable
enum class AnswerBasis {
    SPEECH,
    SCREEN,
    BOTH,
}
