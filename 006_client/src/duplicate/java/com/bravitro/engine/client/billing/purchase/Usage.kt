/*
 * Immutable usage snapshot; planName and usedPercent may be null, and sandboxLimited defaults to
 * false.
 */
package com.bravitro.engine.client.billing.purchase

import androidx.compose.runtime.Immutable

@Immutable
public data class Usage(val planName: String?, val usedPercent: Int?, val remainingUsd: Double, val resetsAtEpochMs: Long, val sandboxLimited: Boolean = false)
