package com.bravitro.engine.api.workflow

import com.bravitro.engine.shared.subscription.SubscriptionStatusCodes

/**
 * A recovery that a billing refusal can offer.
 *
 * A code recognised as a subscription status points at a renewal or a plan change.
 * Any other code, including none, points at a credit top-up or a tier reduction.
 */
enum class BillingAction {
    TOP_UP_CREDIT,
    REDUCE_TIER,
    WAIT_FOR_RENEWAL,
    CHANGE_PLAN,
    ;

    companion object {
        /**
         * Any non-null parse result counts as a subscription status; a null or unparseable value
         * falls through to the credit and tier actions.
         */
        fun actionsFor(value: String?): List<BillingAction> =
            if (SubscriptionStatusCodes.parse(value) != null) {
                listOf(WAIT_FOR_RENEWAL, CHANGE_PLAN)
            } else {
                listOf(TOP_UP_CREDIT, REDUCE_TIER)
            }
    }
}
