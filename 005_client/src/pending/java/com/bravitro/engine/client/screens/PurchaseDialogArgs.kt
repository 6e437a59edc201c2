package com.bravitro.engine.client.screens

import com.bravitro.engine.client.billing.purchase.PurchaseActions

/**
 * Callback and label may be null.
 */
class PurchaseDialogArgs(
    val purchase: PurchaseActions,
    val callback: (() -> Unit)?,
    val label: String?,
)
