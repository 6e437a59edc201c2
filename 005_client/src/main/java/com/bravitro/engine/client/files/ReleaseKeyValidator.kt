package com.bravitro.engine.client.files

import com.bravitro.engine.api.client.ClientFlavorSpec

/**
 * Validates that the resolved RevenueCat SDK key is non-blank for the given
 * [ClientFlavorSpec].
 *
 * ## Fail-closed invariant
 *
 * In a release build where the flavor's RevenueCat binding is configured, a
 * blank resolved key makes [validateReleaseKey] throw [IllegalStateException]
 * immediately rather than letting the SDK be initialised with an empty key.
 *
 * ## Debug bypass
 *
 * In a development build ([isDevelopmentBuild] == true) this check is bypassed.
 */
object ReleaseKeyValidator {

    /**
     * Assert that the [resolvedRevenueCatKey] is present in a release build.
     *
     * @param spec The single-instance flavor spec.
     * @param resolvedRevenueCatKey The platform-resolved RC SDK key.
     * @throws IllegalStateException in a release build when the resolved key is blank
     *   and the RevenueCat binding is configured.
     */
    fun validateReleaseKey(spec: ClientFlavorSpec, resolvedRevenueCatKey: String) {
        // The key blocks startup only when all three hold: blank (including whitespace-only),
        // release launch, and a configured binding. An unconfigured binding with a blank key
        // passes silently.
        if (resolvedRevenueCatKey.isBlank() && !isDevelopmentBuild() && spec.revenueCat.isConfigured()) {
            throw IllegalStateException(
                "RevenueCat SDK key resolved blank for flavor '${spec.id}' in a release binary " +
                    "but the RevenueCatBinding is partially configured — " +
                    "a release binary needs the store key (androidKey/iosKey) for this platform.",
            )
        }
    }
}
