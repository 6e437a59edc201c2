/*
 * Serializable reply whose fields all have defaults, so JSON missing any key still decodes.
 */
package com.bravitro.engine.api.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CheckContinueResponse(
    val check: AnswerCheck? = null,
    val judged: Int = 0,
    @SerialName("refetched_sources") val refetchedSources: Boolean = false,
)
