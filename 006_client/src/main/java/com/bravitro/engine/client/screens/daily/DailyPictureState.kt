/*
 * Holds this screen's state as one value; the all-default instance has no claim, no problem text,
 * no plan names, and both flags false.
 */
package com.bravitro.engine.client.screens.daily

import com.bravitro.engine.api.cost.DailyClaimOffer

data class DailyPictureState(
  val claim: DailyClaimOffer? = null,
  val showSamples: Boolean = false,
  val preparing: Boolean = false,
  val problem: String? = null,
  val planNames: List<String> = emptyList(),
)
