/*
 * Probes the memory list with the owner's network client and stores the Boolean
 * in the given state flow; an equal value leaves collectors unnotified.
 */
package com.bravitro.engine.client.screens.chats

import com.bravitro.engine.client.screens.settings.probeMemoryList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

internal class LoadStateLambda(
    private val flow: MutableStateFlow<Boolean>,
    private val owner: ChatScreenComponent,
) {
    suspend fun runLoad(scope: CoroutineScope) = flow.emit(probeMemoryList(owner.networkClient))
}
