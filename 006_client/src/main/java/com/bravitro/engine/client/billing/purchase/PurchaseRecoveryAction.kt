/*
 * Five recovery actions as bare enum constants with no fields or behavior.
 */
package com.bravitro.engine.client.billing.purchase

enum class PurchaseRecoveryAction {
    RELOAD,
    CHECK_AGAIN,
    CHECK_APPROVAL,
    CHOOSE_AGAIN,
    RETRY,
}
