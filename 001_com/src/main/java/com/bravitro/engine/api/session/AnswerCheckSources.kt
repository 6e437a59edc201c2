package com.bravitro.engine.api.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Fetch outcome tally of an answer check's sources. */
@Serializable
public data class AnswerCheckSources(
    public val fetched: Int = 0,
    @SerialName("snippet_only") public val snippetOnly: Int = 0,
)
