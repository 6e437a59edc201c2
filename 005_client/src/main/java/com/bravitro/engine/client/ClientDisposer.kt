package com.bravitro.engine.client

import com.arkivanov.essenty.lifecycle.Lifecycle
import com.bravitro.engine.client.net.AccountStateStore

/**
 * Disposes the client once the lifecycle is destroyed.
 */
class ClientDisposer(
    private val client: AccountStateStore,
) : Lifecycle.Callbacks {
    /**
     * Called on destroy, so the store must not be used after this lifecycle ends.
     */
    override fun onDestroy() {
        client.dispose()
    }
}
