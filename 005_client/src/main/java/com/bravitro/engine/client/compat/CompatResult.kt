package com.bravitro.engine.client.compat

/**
 * Outcome of evaluating a pack's flavor-spec version against the
 * engine's supported window.
 *
 * Three branches:
 * - [Allow] — payload version is within `[MIN, MAX]` inclusive.
 * - [ForwardCompat] — payload is NEWER than `MAX_FLAVOR_SPEC_VERSION`;
 *   a warn-level Kermit log is emitted.
 * - [UpgradeRequired] — payload is OLDER than `MIN_FLAVOR_SPEC_VERSION`.
 */
sealed interface CompatResult {
    /** Payload version is within the engine-supported window. */
    data object Allow : CompatResult

    /**
     * Payload is NEWER than the engine window.
     */
    data class ForwardCompat(
        val payloadVersion: String,
        val maxVersion: String,
    ) : CompatResult

    /**
     * Payload is OLDER than `MIN_FLAVOR_SPEC_VERSION`.
     */
    data class UpgradeRequired(
        val payloadVersion: String,
        val minVersion: String,
    ) : CompatResult
}
