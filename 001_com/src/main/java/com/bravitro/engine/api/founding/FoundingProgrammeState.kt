package com.bravitro.engine.api.founding

import com.bravitro.engine.shared.subscription.FoundingTiers
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FoundingProgrammeState(
    @SerialName("count_available") val countAvailable: Boolean,
    val open: Boolean? = null,
    // Which tier the next placer would join. Null once sells are closed or the count is unavailable.
    @SerialName("current_tier") val currentTier: Int? = null,
    // Total number of founding places.
    val places: Int = FoundingTiers.maxFoundingPlace,
    // Non-null only while count_available: the sold-places total.
    val issued: Int? = null,
    // When the tally was counted, and how long to treat it as current.
    @SerialName("counted_at_epoch_ms") val countedAtEpochMs: Long? = null,
    @SerialName("max_age_seconds") val maxAgeSeconds: Int = 60,
    @SerialName("boundary_grace_seconds") val boundaryGraceSeconds: Int = 600,
    @SerialName("closes_at_epoch_ms") val closesAtEpochMs: Long? = FoundingTiers.deadline,
    @SerialName("terms_url") val termsUrl: String = "https://terms.example/founding-terms",
    // Always the full ladder, also when sells are closed.
    val tiers: List<FoundingTierState>,
) {
    companion object {
        /**
         * Assembles the client state from a tally snapshot.
         *
         * [issued] or [countedAtEpochMs] null yields a state with countAvailable false.
         * Whether sells are open is judged on the tally and the deadline.
         */
        fun build(issued: Int?, countedAtEpochMs: Long?, nowEpochMs: Long): FoundingProgrammeState {
            val available = issued != null && countedAtEpochMs != null
            // Filled count per tier is clamped to the tier size: a tier starting at place 11 with
            // 10 places gives 4 for issued 14, 0 for issued 5 and 10 for issued 30.
            val tierStates = FoundingTiers.tiers.map { tier ->
                val filled = if (issued != null && available) {
                    (issued - tier.firstPlace + 1).coerceIn(0, tier.placeCount)
                } else {
                    null
                }
                FoundingTierState(
                    tier = tier.number,
                    firstPlace = tier.firstPlace,
                    lastPlace = tier.lastPlace,
                    size = tier.placeCount,
                    extraUsagePercent = tier.extraUsagePercent,
                    issued = filled,
                    left = filled?.let { tier.placeCount - it },
                    closed = filled?.let { it == tier.placeCount },
                )
            }

            if (!available) {
                // Here open stays null rather than false, and every tier has filled, remaining and
                // full as null.
                return FoundingProgrammeState(countAvailable = false, tiers = tierStates)
            }

            // Sells close at the deadline instant.
            val deadline = FoundingTiers.deadline
            // A null deadline means sells never close on time, only when all places are sold.
            val pastDeadline = deadline != null && nowEpochMs >= deadline
            // This cannot throw, because available already requires issued to be non-null.
            val nextPlace = checkNotNull(issued) + 1
            // Once issued reaches MAX_FOUNDING_PLACE, the next place lies past the ladder, so
            // sells are closed even before the deadline.
            val sellsOpen = !pastDeadline && nextPlace <= FoundingTiers.maxFoundingPlace
            // This is null when no tier holds nextPlace or sells are closed, so currentTier is set
            // only while sells are open.
            val currentTier = FoundingTiers.tierForPlace(nextPlace)?.let { tier ->
                if (sellsOpen) tier.number else null
            }

            // Here places, max age, grace, closes_at and terms_url keep their defaults.
            return FoundingProgrammeState(
                countAvailable = true,
                open = sellsOpen,
                currentTier = currentTier,
                issued = issued,
                countedAtEpochMs = countedAtEpochMs,
                tiers = tierStates,
            )
        }
    }
}
