/*
 * Serializable status record carrying one optional phase string, which is null when the field is
 * absent.
 */
package com.bravitro.engine.api.status

import kotlinx.serialization.Serializable

@Serializable
data class DebugStatus(val phase: String? = null)
