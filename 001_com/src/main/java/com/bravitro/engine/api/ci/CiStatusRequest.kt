/*
 * Serializable request holding one optional branch name, which defaults to null when omitted.
 */
package com.bravitro.engine.api.ci

import kotlinx.serialization.Serializable

@Serializable
data class CiStatusRequest(
    val branch: String? = null,
)
