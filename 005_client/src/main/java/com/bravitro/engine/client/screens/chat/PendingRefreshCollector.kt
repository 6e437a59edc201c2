/*
 * Each emission, whose value is ignored, waits for any running reload, then, if the client is open
 * and the account unchanged, clears the pending auth retry and hands it to loadChats.
 */
package com.bravitro.engine.client.screens.chat

import kotlinx.coroutines.flow.FlowCollector

internal class PendingRefreshCollector(
    private val chats: ChatsComponent,
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        chats.reloadJob?.join()
        if (!chats.apiClient.isClosed() && chats.apiClient.currentAccountId() == chats.accountId) {
            val retry = chats.authRetry
            chats.authRetry = null
            retry?.let { chats.loadChats(it) }
        }
    }
}
