package com.bravitro.engine.api.report

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** What kind of artifact the report targets. */
@Serializable
public enum class ContentReportTargetKind {
    /**
     * Wire names are lowercase; changing a SerialName breaks decoding of existing payloads.
     */
    @SerialName("answer")
    ANSWER,

    @SerialName("document")
    DOCUMENT,

    @SerialName("image")
    IMAGE,

    @SerialName("audio")
    AUDIO,
}
