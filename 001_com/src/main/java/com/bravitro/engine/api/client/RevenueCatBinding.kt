/*
 * Holds app-level RevenueCat settings read from snake_case serialized fields, and picks which
 * platform key to hand out per build. The key getters return the test-store key only for a debug
 * binary whose test key is non-blank. Otherwise they return the production key. isConfigured
 * reports whether any of the four keys is usable.
 */
package com.bravitro.engine.api.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * App-level RevenueCat wiring. Every field defaults to an empty string when absent.
 */
@Serializable
public data class RevenueCatBinding(
    @SerialName("android_key") public val androidKey: String = "",
    @SerialName("ios_key") public val iosKey: String = "",
    @SerialName("test_store_android_key") public val testStoreAndroidKey: String = "",
    @SerialName("test_store_ios_key") public val testStoreIosKey: String = "",
    @SerialName("offering_id") public val offeringId: String = "",
    @SerialName("entitlement_id") public val entitlementId: String = "",
    @SerialName("web_purchase_link") public val webPurchaseLink: String = "",
) {
    // Debug binaries use the test store key when one is set.
    public fun androidKeyFor(debugBinary: Boolean): String =
        if (debugBinary && testStoreAndroidKey.isNotBlank()) {
            // A whitespace-only test key counts as unset, so a value like "  " falls through to
            // androidKey.
            testStoreAndroidKey
        } else {
            // A non-debug binary gets androidKey here even when it is blank.
            androidKey
        }

    /**
     * Same rule as androidKeyFor, applied to the iOS pair.
     */
    public fun iosKeyFor(debugBinary: Boolean): String =
        if (debugBinary && testStoreIosKey.isNotBlank()) {
            testStoreIosKey
        } else {
            iosKey
        }

    /**
     * Offering, entitlement and web link are not checked, so a lone test-store key is enough to
     * make this true.
     */
    public fun isConfigured(): Boolean =
        androidKey.isNotBlank() ||
            iosKey.isNotBlank() ||
            testStoreAndroidKey.isNotBlank() ||
            testStoreIosKey.isNotBlank()
}
