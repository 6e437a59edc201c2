/*
 * Serializable record of one audited dependency, with its resolution result, optional versions,
 * pinned flag and comments.
 */
package com.bravitro.engine.api.verification

import kotlinx.serialization.Serializable

/**
 * Alias, kind, coordinates and result have no defaults, so decoding fails when any of them is
 * absent.
 */
@Serializable
data class DepsAuditEntry(
    val alias: String,
    val kind: String,
    val coordinates: String,
    val versionRef: String? = null,
    val currentVersion: String? = null,
    val result: ResolutionResult,
    val pinned: Boolean = false,
    val comments: List<String> = emptyList(),
)
