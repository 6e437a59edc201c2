/*
 * Checks EntitlementValidity, which keeps a valid-until time per user, capped at fourteen days
 * after the given now; isValid reports whether a later time is still before it, and a user with
 * nothing set reads as invalid.
 */
package com.bravitro.engine.client.billing

import com.russhwolf.settings.PropertiesSettings
import java.util.Properties
import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Instant

class EntitlementValidityTest {
    private val now = Instant.fromEpochMilliseconds(1_800_000_000_000)

    @Test
    fun serverValidityIsCappedAtFourteenDaysAndKeptPerUser() {
        // Backed by empty in-memory Properties, so each test starts with nothing stored.
        val validity = EntitlementValidity(PropertiesSettings(Properties()), flavorId = "desktop")
        // Nothing stored reads as not entitled.
        assertFalse(validity.isValid("u1", now))

        validity.setValidUntil("u1", now + 30.days, now)
        assertTrue(validity.isValid("u1", now + 13.days))
        // 30 days is cut to now + 14 days, and the bound is exclusive: day 13 passes and day 14
        // does not.
        assertFalse(validity.isValid("u1", now + 14.days))
        assertFalse(validity.isValid("u2", now))

        // An earlier server date is kept; a missing one stores the cap.
        validity.setValidUntil("u2", now + 2.hours, now)
        assertFalse(validity.isValid("u2", now + 3.hours))
        validity.setValidUntil("u3", null, now)
        assertTrue(validity.isValid("u3", now + 13.days))

        validity.clear("u1")
        assertFalse(validity.isValid("u1", now))
    }
}
