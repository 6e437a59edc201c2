/*
 * Holds interview settings as plain strings with defaults, so they serialize simply, and derives
 * typed enums from two of them when an instance is built.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/** Network-safe settings payload with typed enums as strings. */
@Serializable
data class InterviewSettingsNetwork(
    val domain: String = "ALGORITHMS",
    val language: String = "SWIFT",
    val engineerLevel: String = "MID",
    val codingStyle: String = "IMPERATIVE",
    val responseMode: String = "FAST",
    val actionType: String = "SOLVE"
) {
    /**
     * Kept out of the serialized form and recomputed from the string on every construction,
     * including decoding.
     */
    @Transient
    val responseModeEnum: ResponseMode = ResponseMode.fromName(responseMode)

    @Transient
    val actionTypeEnum: InterviewAction = InterviewAction.fromName(actionType)
}
