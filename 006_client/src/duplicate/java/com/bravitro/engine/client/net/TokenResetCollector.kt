package com.bravitro.engine.client.net

import kotlinx.coroutines.flow.FlowCollector

/**
 * Clears the cached token state when a reset is emitted, then refreshes.
 */
private class TokenResetCollector(private val client: AccountStateStore) : FlowCollector<String> {
    /**
     * The emitted value is ignored; both fields are cleared before refreshState runs.
     */
    override suspend fun emit(value: String) {
        client.forgedToken = null
        client.pendingOwner = null
        client.refreshState()
    }
}
