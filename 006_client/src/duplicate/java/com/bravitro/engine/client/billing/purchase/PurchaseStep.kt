package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.client.strings.UiString
import kotlin.time.Duration

/** One call of the purchase chain, with an optional timeout and failure message. */
private class PurchaseStep(
    val stepName: String,
    val timeout: Duration?,
    val failureCode: UiString?,
    val action: suspend () -> ResolvedRoute,
)
