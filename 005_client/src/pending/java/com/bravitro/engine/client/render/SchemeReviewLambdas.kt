package com.bravitro.engine.client.render

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.billing.purchase.PurchaseState
import com.bravitro.engine.client.screens.UpgradeRequiredScreen
import com.bravitro.engine.client.screens.paywallScreen
import com.bravitro.engine.client.strings.UiText

/**
 * Fixed composable screens with sample state and inert actions, so each renders the same way every
 * time without a live session. The paywall reuses renewalFrameLambda as its frame, so changing
 * that frame changes both.
 */
internal object SchemeReviewLambdas {
  /** Frame inside the paywall that shows the renewal message. */
  val renewalFrameLambda: @Composable (ColumnScope.() -> Unit) = {
    UpgradeRequiredScreen(messageOverride = UiText.WRITER_PAYWALL_RENEWAL)
  }

  /** The paywall with fixed sample plans and the top-up plan selected. */
  val paywallLambda: @Composable () -> Unit = {
    paywallScreen(
      state = PurchaseState.Choosing(
        plans = SchemeReviewData.tokenPlans,
        selected = SchemeReviewData.tokenPlans.topupPlan,
      ),
      actions = InertPurchaseController,
      showRestore = true,
      null,
      null,
      renewalFrame = renewalFrameLambda,
    )
  }
}
