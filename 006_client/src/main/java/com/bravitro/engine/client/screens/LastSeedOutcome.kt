package com.bravitro.engine.client.screens

/**
 * The last seed's outcome: rejected and withheld sets plus a count of
 * unsupported items.
 */
data class LastSeedOutcome(
    val rejected: Set<String>,
    val withheld: Set<String>,
    val unsupportedCount: Int,
)
