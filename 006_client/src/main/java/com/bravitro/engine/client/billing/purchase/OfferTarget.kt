package com.bravitro.engine.client.billing.purchase

/** Where an offer for this install can be taken. */
sealed interface OfferTarget {
    /** A hosted payment page. */
    data class Page(val url: String) : OfferTarget

    /** The platform's store. */
    data object Store : OfferTarget

    /** Already granted, until the given time when there is one. */
    data class Granted(val untilEpochMs: Long?) : OfferTarget

    /**
     * Carries no data; only Page and Granted hold a URL or expiry.
     */
    data object Unreadable : OfferTarget
}
