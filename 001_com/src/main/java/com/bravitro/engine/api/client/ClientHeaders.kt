package com.bravitro.engine.api.client

// Client header names and version helpers.

const val BUILD_HEADER        = "X-Client-Build"
const val UNDERSTANDS_HEADER  = "X-Client-Understands"

/**
 * Checks [build] against [engineRequirements]; false when [build] is null.
 */
fun isCompatible(
    build:              ClientBuild?,
    engineRequirements: Map<ClientPlatform, Long>,
): Boolean = build?.meetsMinimum(engineRequirements) ?: false

/**
 * Parse a dotted version string ("2.4.1") → Long.
 * Encoding: major * 1_000_000 + minor * 1_000 + patch
 * Missing components are treated as 0: "3" → 3_000_000, "3.2" → 3_002_000.
 * Returns null for more than three components, components outside 0..999,
 * or a non-positive result.
 */
fun parseVersion(s: String): Long? {
    val parts = s.trim().split('.')
    if (parts.size !in 1..3) return null
    // The return exits parseVersion, so any non-numeric or empty part, as in "2..1", yields null.
    val nums = parts.map { it.toLongOrNull() ?: return null }
    if (nums.any { it < 0 || it >= 1000 }) return null
    val padded = nums + List(3 - nums.size) { 0L }
    // Example: "2.4.1" → 2_000_000 + 4_000 + 1 = 2_004_001.
    val result = padded[0] * 1_000_000L + padded[1] * 1_000L + padded[2]
    // Rejects all-zero input such as "0.0.0".
    return if (result > 0L) result else null
}
