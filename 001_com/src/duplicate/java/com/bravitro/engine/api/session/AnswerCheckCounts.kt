package com.bravitro.engine.api.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Per-claim tally of an answer check. */
@Serializable
public data class AnswerCheckCounts(
    public val checked: Int = 0,
    public val supported: Int = 0,
    public val unconfirmed: Int = 0,
    @SerialName("contradicted_left") public val contradictedLeft: Int = 0,
    public val corrected: Int = 0,
    public val removed: Int = 0,
    @SerialName("not_checked") public val notChecked: Int = 0,
) {
    /** `checked + notChecked`. */
    public val assertive: Int get() = checked + notChecked
}
