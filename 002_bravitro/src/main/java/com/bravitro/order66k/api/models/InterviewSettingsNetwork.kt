/*
 * Holds interview settings as serializable strings; any field missing from input falls back to its
 * default.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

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
     * Not serialized; derived from the string each time an instance is built, including on decode.
     */
    @Transient
    val responseModeEnum: ResponseMode = ResponseMode.parse(responseMode)

    @Transient
    val actionTypeEnum: InterviewAction = InterviewAction.fromName(actionType)
}
