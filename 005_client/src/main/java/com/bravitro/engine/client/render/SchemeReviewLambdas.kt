/*
 * Supplies fixed composables for reviewing the paywall: a frame with the renewal message, and a
 * purchase screen built from a Choosing state over the sample token plans, converted with
 * toRequest before rendering.
 */
package com.bravitro.engine.client.render

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.billing.purchase.PurchaseState
import com.bravitro.engine.client.billing.purchase.toRequest
import com.bravitro.engine.client.screens.PaywallLegalFooter
import com.bravitro.engine.client.screens.renderPurchaseScreen
import com.bravitro.engine.client.strings.UiText

/**
 * paywallLambda passes renewalFrameLambda as its footer, so changing the renewal frame also
 * changes the paywall. Both read their sample data only when composed.
 */
internal object SchemeReviewLambdas {
  /** Frame inside the paywall that shows the renewal message. */
  val renewalFrameLambda: @Composable (ColumnScope.() -> Unit) = {
    PaywallLegalFooter(renewalKey = UiText.WRITER_PAYWALL_RENEWAL)
  }

  /** The paywall with fixed sample plans and the top-up plan selected. */
  val paywallLambda: @Composable () -> Unit = {
    renderPurchaseScreen(
      state = PurchaseState.Choosing(
        offer = SchemeReviewData.tokenPlans,
        selectedProductId = SchemeReviewData.tokenPlans.topupPlan,
      ).toRequest(),
      actions = InertPurchaseController,
      writer = true,
      null,
      null,
      footer = renewalFrameLambda,
    )
  }
}
