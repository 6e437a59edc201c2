package com.bravitro.engine.api.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Typed model of an answer-check block.
 *
 * The decoder supplies defaults for every key, so an absent field
 * surfaces as the zero / empty value rather than needing a null guard
 * of its own. The only nullable field is [rest].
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
    /**
     * Per-answer marks. Defaults to empty so an absent key reads as the
     * same value a legitimately-empty `marks: []` does.
     */
    val marks: List<AnswerMark> = emptyList(),
    val notes: List<String> = emptyList(),
    /**
     * Rest state of the check; null when the key is absent.
     */
    val rest: AnswerCheckRest? = null,
) {
    /**
     * Kept though empty so extension functions can be declared on AnswerCheck.Companion and called
     * as AnswerCheck.name(). The serialization plugin also adds serializer() to this object,
     * reachable as AnswerCheck.serializer().
     */
    companion object
}
