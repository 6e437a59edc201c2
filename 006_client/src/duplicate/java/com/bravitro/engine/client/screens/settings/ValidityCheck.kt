package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.client.audio.ConnectionState
import kotlinx.coroutines.CoroutineScope

/** Resolves the connection state from the component's network. */
internal class ValidityCheck(
    private val component: AccountComponent,
) {
    /**
     * Asks the network again on every call; nothing is cached between checks.
     */
    suspend fun runCheck(scope: CoroutineScope): Boolean =
        ConnectionState.resolve(component.rpcClient.isOnline())
}
