package com.bravitro.engine.api.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Tally of answer-check claim verdicts.
 * [assertive] is `checked + not_checked`.
 */
@Serializable
data class AnswerCheckCounts(
    /** Claims that were checked. */
    val checked: Int = 0,
    val supported: Int = 0,
    val unconfirmed: Int = 0,
    @SerialName("contradicted_left") val contradictedLeft: Int = 0,
    val corrected: Int = 0,
    val removed: Int = 0,
    /** Claims that were not checked. */
    @SerialName("not_checked") val notChecked: Int = 0,
) {
    /** Checked plus not-checked claims. */
    val assertive: Int get() = checked + notChecked
}
