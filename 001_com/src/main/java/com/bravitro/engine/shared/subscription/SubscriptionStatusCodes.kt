package com.bravitro.engine.shared.subscription

import com.bravitro.engine.api.error.ErrorCode

/** The refusal codes that report the state of the subscription itself, not a lack of credit. */
object SubscriptionStatusCodes {
    private val subscriptionCodes = setOf(ErrorCode.ERR_SUBSCRIPTION_INACTIVE)

    /** The subscription-status code [value] names, or null for any other or unknown code. */
    fun parse(value: String?): ErrorCode? = ErrorCode.findByCode(value)?.takeIf { it in subscriptionCodes }
}
