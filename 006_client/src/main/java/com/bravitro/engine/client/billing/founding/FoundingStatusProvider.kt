package com.bravitro.engine.client.billing.founding

import androidx.compose.runtime.Composable
import com.bravitro.engine.api.cost.BillingPlan
import com.bravitro.engine.api.founding.FoundingStatusResponse

/** The founding-member note under the paywall's plans, for the picked [plan]. */
object FoundingStatusProvider {
    @Composable
    fun status(founding: FoundingStatusResponse?, plan: BillingPlan?) = paywallNote(founding, plan)
}
