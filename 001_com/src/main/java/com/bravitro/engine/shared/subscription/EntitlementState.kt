package com.bravitro.engine.shared.subscription

import kotlin.time.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Snapshot of the signed-in user's premium-tier entitlement.
 *
 * Feature code branches on [hasAccess] / [accessValidUntil] without caring
 * which store billed the user.
 */
@Serializable
public sealed class EntitlementState {
    /** True iff the user has access to premium-tier features RIGHT NOW. */
    public abstract val hasAccess: Boolean

    /**
     * Timestamp at which the current entitlement stops granting access.
     *   - Active: `max(renewsAt, renewalPendingUntilEpochMs)`. When
     *     `renewsAt == Instant.DISTANT_FUTURE` the entitlement is
     *     open-ended and returns `null`.
     *   - Trial: `expiresAt`.
     *   - Expired / None / Loading / Unknown: `null`.
     *
     * A null return means "no expiry to surface".
     */
    public open val accessValidUntil: Instant? get() = null

    /**
     * True for resolved variants. False for [Loading] and [Unknown],
     * which represent the "we don't have an answer yet" cases.
     */
    public open val isResolved: Boolean get() = true

    /** Currently entitled. */
    @Serializable
    @SerialName("active")
    public data class Active(
        val plan: SubscriptionPlan,
        val renewsAt: Instant,
        val willRenew: Boolean,
        /** Server-side anchor for the entitlement window, epoch millis. May be null. */
        @SerialName("period_start_epoch_ms") val periodStartEpochMs: Long? = null,
        /**
         * Grace-window deadline (epoch millis). Null when no grace window
         * is open.
         */
        @SerialName("renewal_pending_until_epoch_ms") val renewalPendingUntilEpochMs: Long? = null,
        /** Transient: the upstream subscription identifier. Never serialised. */
        @Transient val subscriptionKey: String? = null,
        /** Transient: sandbox purchase flag. */
        @Transient val sandbox: Boolean = false,
    ) : EntitlementState() {
        /**
         * Stored as a plain property, not a getter, but declared in the class body, so it stays
         * out of the constructor and the generated equals, copy and toString.
         */
        override val hasAccess: Boolean = true

        /**
         * Computed on every read rather than stored, so copies made with changed renewsAt or grace
         * deadline always report a current value.
         */
        override val accessValidUntil: Instant? get() {
            // `Instant.DISTANT_FUTURE` marks an open-ended entitlement, so
            // there is no real expiry to report.
            if (renewsAt == Instant.DISTANT_FUTURE) return null
            // Access ends at the later of `renewsAt` and the grace-window
            // deadline.
            val pending = renewalPendingUntilEpochMs?.let { Instant.fromEpochMilliseconds(it) }
            // With no grace deadline, pending falls back to renewsAt, so the result is renewsAt
            // itself. Example: renewsAt at 1,000,000 ms and a deadline of 1,500,000 ms give
            // 1,500,000 ms; a deadline earlier than renewsAt never shortens access.
            return maxOf(renewsAt, pending ?: renewsAt)
        }
    }

    /** Free-trial entitlement. */
    @Serializable
    @SerialName("trial")
    public data class Trial(
        val plan: SubscriptionPlan,
        val expiresAt: Instant,
    ) : EntitlementState() {
        override val hasAccess: Boolean = true

        /**
         * The trial's end is reported as is, with no open-ended marker handling or grace window.
         */
        override val accessValidUntil: Instant? get() = expiresAt
    }

    /** Entitlement expired. */
    @Serializable
    @SerialName("expired")
    public data class Expired(
        val lastPlan: SubscriptionPlan,
        val expiredAt: Instant,
    ) : EntitlementState() {
        /**
         * Expired keeps the default null accessValidUntil; its expiredAt is not surfaced as an
         * access deadline.
         */
        override val hasAccess: Boolean = false
    }

    /** No active entitlement. */
    @Serializable
    @SerialName("none")
    public data object None : EntitlementState() {
        override val hasAccess: Boolean get() = false
    }

    /** Resolver hasn't returned yet. */
    @Serializable
    @SerialName("loading")
    public data object Loading : EntitlementState() {
        override val hasAccess: Boolean get() = false

        /**
         * Together with Unknown, the only variants whose isResolved is false; callers can tell "no
         * answer yet" apart from a resolved None or Expired.
         */
        override val isResolved: Boolean get() = false
    }

    /** No answer from the resolver and no cached projection to fall back on. */
    @Serializable
    @SerialName("unknown")
    public data object Unknown : EntitlementState() {
        override val hasAccess: Boolean get() = false

        override val isResolved: Boolean get() = false
    }

    /**
     * Capitalised variant label. Pure string mapping; not affected by
     * kotlinx.serialization's @SerialName.
     */
    public val wireName: String
        get() = when (this) {
            is Active -> "Active"
            is Trial -> "Trial"
            is Expired -> "Expired"
            // Objects are matched by equality without `is`; the when has no else branch, so a new
            // subclass fails compilation here until it is given a label.
            None -> "None"
            Loading -> "Loading"
            Unknown -> "Unknown"
        }
}
