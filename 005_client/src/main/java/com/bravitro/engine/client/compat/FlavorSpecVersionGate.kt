package com.bravitro.engine.client.compat

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.client.SemVer

/**
 * Engine-side gate evaluating a flavor's spec version against the
 * engine's supported window.
 *
 * The gate is pure and synchronous; it only compares version strings.
 */
object FlavorSpecVersionGate {
    private val log = Logger.withTag("FlavorSpecVersionGate")

    /**
     * Inclusive minimum supported flavor-spec version.
     */
    val MIN_FLAVOR_SPEC_VERSION: String = SemVer.MIN_SUPPORTED

    /**
     * Inclusive maximum supported flavor-spec version.
     */
    val MAX_FLAVOR_SPEC_VERSION: String = SemVer.MAX_SUPPORTED

    /**
     * Pure decision function. Emits a warn-level Kermit log on
     * [CompatResult.ForwardCompat].
     */
    fun resolve(
        payloadVersion: String,
    ): CompatResult = when {
        // Checked before the upper bound, so a version below MIN is reported as an upgrade even if
        // the window is ever inverted. Both ends are inclusive: MIN itself falls through to Allow.
        SemVer(payloadVersion) < SemVer(MIN_FLAVOR_SPEC_VERSION) -> CompatResult.UpgradeRequired(
            payloadVersion = payloadVersion,
            minVersion = MIN_FLAVOR_SPEC_VERSION,
        )
        // A newer payload is not rejected; callers get ForwardCompat and continue, so nodes this
        // engine does not know are treated as no-ops.
        SemVer(payloadVersion) > SemVer(MAX_FLAVOR_SPEC_VERSION) -> {
            // Warn only on the forward path; the upgrade path returns without logging.
            log.w { "flavor_spec_version_forward_compat payload=$payloadVersion max=$MAX_FLAVOR_SPEC_VERSION — proceeding with unknown-node no-ops" }
            CompatResult.ForwardCompat(
                payloadVersion = payloadVersion,
                maxVersion = MAX_FLAVOR_SPEC_VERSION,
            )
        }
        else -> CompatResult.Allow
    }
}
