/*
 * Identifies a file by path and name; sha256 may be omitted.
 */
package com.bravitro.engine.api.workspace

import kotlinx.serialization.Serializable

@Serializable
data class NeededFile(val path: String, val name: String, val sha256: String? = null)
