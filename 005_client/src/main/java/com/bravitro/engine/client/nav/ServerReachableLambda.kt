package com.bravitro.engine.client.nav

import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.screens.settings.probeMemoryList

internal class ServerReachableLambda(
    private val store: AccountStateStore,
) {
    /**
     * Returns whatever the memory probe ([probeMemoryList]) reports for the store, with no network request made here.
     */
    suspend fun runCheck(): Boolean = probeMemoryList(store)
}
