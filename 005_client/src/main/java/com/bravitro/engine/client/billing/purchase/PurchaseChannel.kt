package com.bravitro.engine.client.billing.purchase

/**
 * How a purchase will be taken.
 */
public enum class PurchaseChannel {
    /**
     * The two store channels carry no comment of their own; only the browser checkout is
     * described.
     */
    APP_STORE,
    GOOGLE_PLAY,

    /** Checkout in a browser. */
    WEB_CHECKOUT,
}
