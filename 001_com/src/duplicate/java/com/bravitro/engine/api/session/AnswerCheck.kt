package com.bravitro.engine.api.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Audit of answer grounding.
 *
 * Every field has a default, so a payload that leaves out any of these keys
 * still decodes instead of failing on the missing key.
 */
@Serializable
data class AnswerCheck(
    @Serializable(with = AnswerCheckTierSerializer::class)
    val tier: AnswerCheckTier = AnswerCheckTier.NOT_CHECKED,
    val counts: AnswerCheckCounts = AnswerCheckCounts(),
    val sources: AnswerCheckSources = AnswerCheckSources(),
    @SerialName("unanswered_asks")
    val unansweredAsks: List<String> = emptyList(),
    val complete: Boolean = false,
    val marks: List<AnswerMark> = emptyList(),
    val notes: List<String> = emptyList()
)
