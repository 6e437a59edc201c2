/*
 * Serializable request body carrying one required expected SHA-256 string and four optional counts
 * under snake_case JSON keys.
 */
package com.bravitro.engine.api.workspace

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class MirrorCommitRequest(
    @SerialName("expected_sha256") val expectedSha256: String,
    @SerialName("candidate_count") val candidateCount: Int? = null,
    @SerialName("filtered_unsupported_count") val filteredUnsupportedCount: Int? = null,
    @SerialName("withheld_count") val withheldCount: Int? = null,
    @SerialName("rejected_count") val rejectedCount: Int? = null,
) {
    public companion object
}
