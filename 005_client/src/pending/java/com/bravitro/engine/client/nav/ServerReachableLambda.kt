package com.bravitro.engine.client.nav

import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.screens.settings.MemoryProbe

internal class ServerReachableLambda(
    private val store: AccountStateStore,
) {
    /**
     * Returns whatever MemoryProbe reports for the store, with no network request made here.
     */
    suspend fun runCheck(): Boolean = MemoryProbe.isMemoryAvailable(store)
}
