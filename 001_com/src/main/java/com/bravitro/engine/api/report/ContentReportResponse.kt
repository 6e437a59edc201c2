package com.bravitro.engine.api.report

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Response to a content report.
 *
 * @param reportId The id assigned to the report.
 * @param stored Whether the report was stored.
 */
@Serializable
public data class ContentReportResponse(
    @SerialName("report_id") val reportId: String,
    val stored: Boolean = true,
    val note: String? = null,
)
