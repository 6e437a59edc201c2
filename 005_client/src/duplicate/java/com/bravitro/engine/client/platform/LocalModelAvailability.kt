/*
 * Reports whether a local model is usable, with its context size or a reason.
 */
package com.bravitro.engine.client.platform

data class LocalModelAvailability(val available: Boolean, val contextTokens: Int = 0, val reason: String? = null) {
    companion object {
        fun unavailable(reason: String) = LocalModelAvailability(false, reason = reason)
    }
}
