/*
 * Keeps one expiry instant per key in flavor-scoped settings, stored as epoch milliseconds;
 * isValid compares it with the caller's now, and setValidUntil caps every write at fourteen days
 * past now.
 */
package com.bravitro.engine.client.billing

import com.bravitro.engine.client.SettingsStore
import com.russhwolf.settings.Settings
import kotlin.time.Duration
import kotlin.time.Duration.Companion.days
import kotlin.time.Instant

/**
 * Persist and enforce the 14-day maximum server-entitlement validity window.
 */
class EntitlementValidity(
    settings: Settings,
    flavorId: String,
) {
    private val store = SettingsStore(flavorId, settings)

    fun isValid(key: String, now: Instant): Boolean {
        // No stored expiry counts as invalid.
        val validUntil = store.getLongOrNull(keyFor(key)) ?: return false
        return now < Instant.fromEpochMilliseconds(validUntil)
    }

    fun setValidUntil(
        key: String,
        validUntil: Instant?,
        now: Instant,
    ) {
        val expiry = now + validityWindow
        // A null or later validUntil stores now plus 14 days; an earlier one is kept as given.
        val cappedValidUntil = minOf(validUntil ?: expiry, expiry)
        store.putLong(keyFor(key), cappedValidUntil.toEpochMilliseconds())
    }

    fun clear(key: String) {
        store.remove(keyFor(key))
    }

    private fun keyFor(key: String) = "entitlement:server-valid-until:$key"

    private companion object {
        val validityWindow: Duration = 14.days
    }
}
