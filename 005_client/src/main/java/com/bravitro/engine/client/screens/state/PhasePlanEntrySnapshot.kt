package com.bravitro.engine.client.screens.state

import androidx.compose.runtime.Immutable

/**
 * Phase entry in a [PhasePlanSnapshot].
 */
@Immutable
data class PhasePlanEntrySnapshot(
    val phaseName: String,
    val wireStatus: String,
    val durationMs: Long? = null,
    val redraftCount: Int = 0,
)
