/*
 * Lists the reasons a user can give for a content report, each mapped to a lowercase wire string
 * through SerialName.
 */
package com.bravitro.engine.api.report

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * コンテンツを通報する理由。
 */
@Serializable
enum class ContentReportReason {
    @SerialName("offensive")
    OFFENSIVE,

    @SerialName("harmful")
    HARMFUL,

    @SerialName("sexual")
    SEXUAL,

    /**
     * Encodes as the JSON string "false", not as a boolean.
     */
    @SerialName("false")
    FALSE,

    @SerialName("other")
    OTHER,
}
