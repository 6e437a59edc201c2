/*
 * Turns a store error code into two views: a user-facing message through toResult and a coarser
 * issue category through toErrorKind. Both send the two receipt-in-use codes to the other-account
 * case.
 */
package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.client.strings.UiString

/** Failures that mean another account holds the receipt. */
internal val receiptInUseCodes = setOf(
    PurchaseErrorCode.RECEIPT_ALREADY_IN_USE,
    PurchaseErrorCode.RECEIPT_IN_USE_BY_OTHER_SUBSCRIBER,
)

/** Plain store-error → message mapping. Returns the text only. */
internal fun PurchaseErrorCode.toResult(store: PurchaseStore): UiString = when (this) {
    PurchaseErrorCode.NETWORK, PurchaseErrorCode.STORE_PROBLEM -> UiString.PURCHASE_STORE_NO_RESPONSE
    PurchaseErrorCode.PURCHASE_NOT_ALLOWED -> UiString.PURCHASE_NOT_ALLOWED
    PurchaseErrorCode.PURCHASE_INVALID -> UiString.PURCHASE_PAYMENT_FAILED
    PurchaseErrorCode.PRODUCT_NOT_AVAILABLE -> UiString.PAYWALL_PLAN_UNAVAILABLE
    PurchaseErrorCode.PRODUCT_ALREADY_PURCHASED -> UiString.PURCHASE_ALREADY_OWNED
    else -> if (this in receiptInUseCodes) {
        // Receipt-in-use codes get a message built by otherAccountMessage from the store.
        otherAccountMessage(store)
    } else {
        // Cancelled, pending, configuration, offline and OTHER codes end up here.
        UiString.PURCHASE_STEP_FAILED
    }
}

/** The observable [PurchaseIssue] for this failure. */
internal fun PurchaseErrorCode.toErrorKind(): PurchaseIssue = when (this) {
    // Unlike toResult, OFFLINE_CONNECTION counts as unreachable here; cancellations and OTHER
    // become DECLINED.
    PurchaseErrorCode.NETWORK, PurchaseErrorCode.OFFLINE_CONNECTION, PurchaseErrorCode.STORE_PROBLEM ->
        PurchaseIssue.STORE_UNREACHABLE

    PurchaseErrorCode.PRODUCT_ALREADY_PURCHASED -> PurchaseIssue.ALREADY_OWNED
    else -> if (this in receiptInUseCodes) PurchaseIssue.OTHER_ACCOUNT else PurchaseIssue.DECLINED
}
