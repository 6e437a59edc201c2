package com.bravitro.engine.api.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A marked answer line. [kind] says how the line is marked; the source
 * fields are optional and default to `null`.
 */
@Serializable
data class AnswerMark(
    val text: String = "",
    val kind: AnswerMarkKind = AnswerMarkKind.UNCONFIRMED,
    @SerialName("source_id") val sourceId: String? = null,
    @SerialName("source_title") val sourceTitle: String? = null,
    @SerialName("source_url") val sourceUrl: String? = null,
    @SerialName("source_excerpt") val sourceExcerpt: String? = null,
)
