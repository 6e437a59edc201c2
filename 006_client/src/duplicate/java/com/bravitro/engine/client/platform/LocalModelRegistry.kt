package com.bravitro.engine.client.platform

/**
 * Process-wide store for the local model override and its enabled flag.
 */
object LocalModelRegistry {
    var overrideModel: ActionButtonItem? = null
    /**
     * Has no effect while overrideModel is set.
     */
    var overrideEnabled: Boolean = false

    /**
     * Resolves the launch model. A set [overrideModel] always wins. Otherwise, when
     * [overrideEnabled] is set, the platform default is used. `null` covers both
     * "enabled but no platform default" and "disabled".
     */
    fun resolveModel(): ActionButtonItem? {
        overrideModel?.let { return it }
        if (overrideEnabled) {
            defaultModel()?.let { return it }
        }
        // defaultModel() is null on this platform, so only a set overrideModel yields a model.
        return null
    }
}
