/*
 * Four question kinds, serialized by constant name because none carries a SerialName.
 */
package com.bravitro.engine.api.quiz

import kotlinx.serialization.Serializable

@Serializable
enum class QuizAsks {
    USER_FACT,
    PREFERENCE,
    WORLD_FACT,
    SLOT;

    /** Only these ask the user. */
    val asksUser: Boolean get() = this == USER_FACT || this == PREFERENCE
}
