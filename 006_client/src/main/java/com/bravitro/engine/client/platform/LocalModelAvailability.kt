/*
 * Reports whether a local model is usable, with its context token count or an explanatory reason.
 */
package com.bravitro.engine.client.platform

data class LocalModelAvailability(
    val available: Boolean,
    val contextTokens: Int = 0,
    val reason: String? = null,
) {
    companion object {
        /**
         * Leaves contextTokens at its default of 0, so unavailable results carry only the reason.
         */
        fun unavailable(reason: String): LocalModelAvailability =
            LocalModelAvailability(available = false, reason = reason)
    }
}
