package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.client.strings.UiText
import kotlin.time.Duration

/**
 * One unit of in-flight work, described rather than run.
 *
 * [timeout] bounds how long the [action] may take, when set.
 */
internal class PurchaseStep(
    val name: String,
    val timeout: Duration?,
    val guard: UiText?,
    val action: suspend () -> PurchaseOutcome,
)
