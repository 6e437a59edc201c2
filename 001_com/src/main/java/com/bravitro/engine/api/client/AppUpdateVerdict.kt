package com.bravitro.engine.api.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An update verdict: the update [level], the [target] version and the number of days
 * after which to remind again.
 */
@Serializable
data class AppUpdateVerdict(
    @SerialName("level")
    val level: AppUpdateLevel = AppUpdateLevel.NONE,
    @SerialName("target")
    val target: String = "",
    @SerialName("remind_after_days")
    val remindAfterDays: Int = 0,
) {
    /**
     * One shared instance is enough since all fields are vals; decoding a payload that omits every
     * field yields an equal verdict, because the defaults fill in.
     */
    companion object {
        /** The [AppUpdateLevel.NONE] verdict with all other fields at their defaults. */
        val none: AppUpdateVerdict = AppUpdateVerdict()
    }
}
