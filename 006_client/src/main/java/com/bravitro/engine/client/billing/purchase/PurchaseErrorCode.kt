/*
 * Maps integer store error codes to named failures, with a catch-all entry for codes not listed.
 */
package com.bravitro.engine.client.billing.purchase

/** Purchases SDK error codes. [findByCode] returns [OTHER] for unknown codes. */
internal enum class PurchaseErrorCode(val code: Int?) {
    PURCHASE_CANCELLED(1),
    STORE_PROBLEM(2),
    PURCHASE_NOT_ALLOWED(3),
    PURCHASE_INVALID(4),
    PRODUCT_NOT_AVAILABLE(5),
    PRODUCT_ALREADY_PURCHASED(6),
    RECEIPT_ALREADY_IN_USE(7),
    NETWORK(10),
    RECEIPT_IN_USE_BY_OTHER_SUBSCRIBER(13),
    PAYMENT_PENDING(20),
    CONFIGURATION(23),
    OFFLINE_CONNECTION(35),
    OTHER(null),
    ;

    companion object {
        /**
         * Scans the entries in order; OTHER's null code never equals an Int, so an unlisted code
         * such as 8 falls back to OTHER.
         */
        fun findByCode(code: Int): PurchaseErrorCode =
            entries.firstOrNull { it.code == code } ?: OTHER
    }
}
