/*
 * Serializable response that wraps a list of LockEntryDto lock entries.
 */
package com.bravitro.engine.api.lock

import kotlinx.serialization.Serializable

@Serializable
public data class LockStatusResponse(
    val locks: List<LockEntryDto>,
)
