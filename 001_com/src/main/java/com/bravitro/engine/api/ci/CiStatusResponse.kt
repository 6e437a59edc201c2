package com.bravitro.engine.api.ci

import kotlinx.serialization.Serializable

/**
 * Status of a CI build: its branch, run id, result, status, optional start time and whether it
 * succeeded.
 */
@Serializable
public data class CiStatusResponse(
    public val branch: String,
    public val runId: Int,
    public val result: String,
    public val status: String,
    public val startTime: String?,
    public val succeeded: Boolean,
)
