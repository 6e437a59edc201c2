package com.bravitro.engine.client

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.lifecycle.Lifecycle

/**
 * Removes the instance kept under [key] once the lifecycle is destroyed.
 */
class InstanceKeeperRemover(
    private val context: ComponentContext,
    private val key: Pair<String, Any?>,
) : Lifecycle.Callbacks {
    /**
     * Runs once when the lifecycle is destroyed; after it, nothing is kept under this key.
     */
    override fun onDestroy() {
        context.instanceKeeper.remove(key)
    }
}
