/*
 * Serializable list of manifest entries plus a version, written as schema_version and defaulting
 * to 1.
 */
package com.bravitro.engine.api.workspace

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class MirrorDiffRequest(
    val files: List<MirrorManifestEntry>,
    @SerialName("schema_version") val schemaVersion: Int = 1,
) {
    public companion object
}
