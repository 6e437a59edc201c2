package com.bravitro.engine.client.platform

object LocalModelState {
    var available: Boolean = false
    var model: TokenRefresher? = null

    /** The flavor's choice whether a model on this device may serve ([available]). */
    fun setModel(enabled: Boolean) {
        available = enabled
    }

    /**
     * An explicitly set model wins even when available is false; otherwise no availability means
     * null.
     */
    fun resolveModel(): TokenRefresher? {
        model?.let { return it }
        if (!available) return null
        return fallbackModel()
    }
}
