package com.bravitro.engine.api.founding

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Founding status: the programme state, the bearer's own seat record if any, and whether
 * that member is known. [member] defaults to null and [memberKnown] to true when omitted.
 */
@Serializable
public data class FoundingStatusResponse(
    val programme: FoundingProgrammeState,
    val member: FoundingMember? = null,
    @SerialName("member_known") val memberKnown: Boolean = true,
)
