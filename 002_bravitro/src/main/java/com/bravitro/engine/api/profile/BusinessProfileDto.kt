/*
 * Carries six serializable free-text profile fields; clamped() returns a trimmed, length-capped
 * copy, and isBlank() reports whether every field is empty or whitespace.
 */
package com.bravitro.engine.api.profile

import kotlinx.serialization.Serializable

/** Wire DTO with field caps + trimming. */
@Serializable
data class BusinessProfileDto(
    val name: String = "",
    val kind: String = "",
    val location: String = "",
    val customers: String = "",
    val tone: String = "",
    val units: String = "",
) {
    /**
     * Trims first so padding doesn't count toward the cap, then trims again because the cut can
     * end in spaces.
     */
    fun clamped(): BusinessProfileDto = copy(
        name = name.trim().take(MAX_SHORT).trim(),
        kind = kind.trim().take(MAX_SHORT).trim(),
        location = location.trim().take(MAX_SHORT).trim(),
        customers = customers.trim().take(MAX_LONG).trim(),
        tone = tone.trim().take(MAX_LONG).trim(),
        units = units.trim().take(MAX_SHORT).trim(),
    )

    fun isBlank(): Boolean = listOf(name, kind, location, customers, tone, units).all { it.isBlank() }

    companion object {
        const val MAX_SHORT = 80
        const val MAX_LONG = 400
    }
}
