package com.bravitro.engine.client.platform

object LocalModelState {
    var available: Boolean = false
    var model: TokenRefresher? = null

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
