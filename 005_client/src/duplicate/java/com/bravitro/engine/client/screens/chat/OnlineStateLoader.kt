/*
 * Suspending function object that calls probeMemoryList with the chats component's API client and
 * writes the Boolean result into the given state flow, where that flow's collectors see it.
 */
package com.bravitro.engine.client.screens.chat

import com.bravitro.engine.client.screens.settings.probeMemoryList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

internal class OnlineStateLoader(
    private val savedFlow: MutableStateFlow<Boolean>,
    private val chats: ChatsComponent,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        savedFlow.value = probeMemoryList(chats.apiClient)
    }
}
