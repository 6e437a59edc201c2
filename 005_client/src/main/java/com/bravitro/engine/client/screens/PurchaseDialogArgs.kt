/*
 * Bundles a purchase controller with an optional callback and an optional label, passed as one
 * value.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.client.billing.purchase.PurchaseController

class PurchaseDialogArgs(
    val purchase: PurchaseController,
    val callback: (() -> Unit)?,
    val label: String?,
)
