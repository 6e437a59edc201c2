/*
 * Serializable response with a status, a note and a job id read from and written to the JSON key
 * job_id.
 */
package com.bravitro.engine.api.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AcceptedJobWithNoteResponse(
    val status: String,
    @SerialName("job_id") val jobId: String,
    val note: String
)
