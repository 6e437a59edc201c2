/*
 * Drops the store's active session whenever the session flag turns false; true values change
 * nothing.
 */
package com.bravitro.engine.client.net

import kotlinx.coroutines.flow.FlowCollector

internal class SessionFlagCollector(
    private val store: AccountStateStore,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (!value) {
            store.activeSession = null
        }
    }
}
