/*
 * On every token emission, whatever its value, clears the speech token and boot id, then
 * reconnects.
 */
package com.bravitro.engine.client.net

import kotlinx.coroutines.flow.FlowCollector

internal class TokenClearCollector(
    private val store: AccountStateStore,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        store.speechToken = null
        store.bootId = null
        store.reconnect()
    }
}
