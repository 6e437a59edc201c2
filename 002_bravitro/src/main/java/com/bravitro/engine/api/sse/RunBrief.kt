package com.bravitro.engine.api.sse

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Optional facts describing a run's form, audience, purpose and target length. */
@Serializable
public data class RunBrief(
    val form: String? = null,
    val audience: String? = null,
    val purpose: String? = null,
    @SerialName("target_words") val targetWords: Int? = null,
)
