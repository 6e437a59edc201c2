/*
 * Three store constants with no fields or methods; ordinals follow declaration order.
 */
package com.bravitro.engine.client.billing.purchase

enum class PurchaseStore {
    APP_STORE,
    GOOGLE_PLAY,
    WEB_CHECKOUT,
}
