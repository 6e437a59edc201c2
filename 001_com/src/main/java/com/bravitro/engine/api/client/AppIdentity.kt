/*
 * Holds fixed product, bundle, display and channel identifiers as compile-time constants, plus two
 * helpers that rename or classify channel strings.
 */
package com.bravitro.engine.api.client

object AppIdentity {
    const val productSlug: String = "kvinta"
    const val productName: String = "Kvinta"

    const val primaryChannel: String = "app-writer"
    const val aliasChannel: String = "app-writer"
    const val defaultChannel: String = "app-writer"
    const val stagingChannel: String = "app-writer-staging"

    const val bundleId: String = "com.example.kvinta"
    const val qaBundleId: String = "com.example.kvinta.qa"
    const val qaDisplayName: String = "Kvinta QA"
    const val qaSlug: String = "kvinta-qa"
    const val displayName: String = "App Writer Pro"

    /**
     * Only the exact string "app-writer" becomes "kvinta"; the staging channel and every other
     * value come back unchanged.
     */
    fun normalizeChannel(channel: String): String {
        return if (channel == "app-writer") "kvinta" else channel
    }

    /**
     * A null channel gives false, and matching is exact and case-sensitive.
     */
    fun isWriterChannel(channel: String?): Boolean {
        return channel == "app-writer" || channel == "app-writer-staging"
    }

    const val primaryAppUuid: String = "PRIMARY_APP_ID_PLACEHOLDER"
    const val secondaryAppUuid: String = "SECONDARY_APP_ID_PLACEHOLDER"
}
