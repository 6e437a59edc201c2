package com.bravitro.engine.client.platform

import com.bravitro.engine.client.billing.purchase.StorePurchaseType

/** Where an update prompt sends the user: the store page [url] and the [store] it belongs to. */
data class AppUpdateRoute(val url: String, val store: StorePurchaseType)
