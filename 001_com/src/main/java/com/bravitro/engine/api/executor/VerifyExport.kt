package com.bravitro.engine.api.executor

import kotlinx.serialization.Serializable

/**
 * One file a verify run exported: its kind, its project-relative path and its size in bytes.
 */
@Serializable
data class VerifyExport(
    val kind: String,
    val path: String,
    val bytes: Long,
)
