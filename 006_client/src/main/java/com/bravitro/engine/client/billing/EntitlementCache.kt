package com.bravitro.engine.client.billing

import com.bravitro.engine.client.SettingsStore
import com.russhwolf.settings.Settings
import kotlin.time.Duration
import kotlin.time.Duration.Companion.days
import kotlin.time.Instant

/**
 * Per-flavor cache of the server-reported validity, keyed by user id. Values are
 * epoch milliseconds, capped at the grace period past the write time. Missing or
 * expired entries read as not entitled.
 */
class EntitlementCache(settings: Settings, flavorId: String) {
    private val store = SettingsStore(flavorId, settings)

    fun isEntitled(userId: String, now: Instant): Boolean {
        val ms = store.getLongOrNull(keyFor(userId)) ?: return false
        // Strict comparison: at exactly the stored instant the entry already reads as expired.
        return now < Instant.fromEpochMilliseconds(ms)
    }

    /**
     * Stores [serverValidUntil], capped at [now] plus the grace period; a null value stores the cap.
     */
    fun setValidUntil(userId: String, serverValidUntil: Instant?, now: Instant) {
        // Example: a server date 30 days out is stored as now plus 14 days. An earlier server date
        // is kept as is.
        val graceEnd = now + GRACE_PERIOD
        val candidate = serverValidUntil ?: graceEnd
        val effective = minOf(candidate, graceEnd)
        store.putLong(keyFor(userId), effective.toEpochMilliseconds())
    }

    fun clearValidUntil(userId: String) {
        store.remove(keyFor(userId))
    }

    private fun keyFor(userId: String): String = "$KEY_PREFIX$userId"

    companion object {
        const val KEY_PREFIX = "entitlement:server-valid-until:"
        private val GRACE_PERIOD: Duration = 14.days
    }
}
