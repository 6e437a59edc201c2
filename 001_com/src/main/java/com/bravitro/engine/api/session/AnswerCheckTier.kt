package com.bravitro.engine.api.session

import kotlinx.serialization.Serializable

/**
 * The band an answer check falls into; serialized by [AnswerCheckTierSerializer].
 */
@Serializable(with = AnswerCheckTierSerializer::class)
public enum class AnswerCheckTier { VERIFIED, MOSTLY, PARTLY, NOT_CHECKED }
