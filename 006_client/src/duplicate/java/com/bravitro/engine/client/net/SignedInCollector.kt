package com.bravitro.engine.client.net

import kotlinx.coroutines.flow.FlowCollector

/**
 * Drops the [cached token][AccountStateStore.cachedToken] when the signed-in flag turns false.
 */
private class SignedInCollector(private val client: AccountStateStore) : FlowCollector<Boolean> {
    /**
     * Only false clears cachedToken; true leaves it as it is.
     */
    override suspend fun emit(value: Boolean) {
        if (!value) client.cachedToken = null
    }
}
