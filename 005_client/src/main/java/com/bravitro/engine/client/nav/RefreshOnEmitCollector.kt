/*
 * Flow collector that calls reloadIfUnloaded on every emission, whether the value is true or
 * false.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.screens.chat.ChatsComponent
import kotlinx.coroutines.flow.FlowCollector

internal class RefreshOnEmitCollector(private val chats: ChatsComponent) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        chats.reloadIfUnloaded()
    }
}
