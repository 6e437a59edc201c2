/*
 * Calls awaitOnline with the configured delay, then reloads the chat list only if the account is
 * unchanged, the client is open, no auth retry is pending and the screen is started.
 */
package com.bravitro.engine.client.screens.chat

import com.arkivanov.essenty.lifecycle.Lifecycle
import com.bravitro.engine.client.platform.awaitOnline
import kotlinx.coroutines.CoroutineScope

internal class AutoRefresher(
    private val delayMs: Long,
    private val chats: ChatsComponent,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val online = awaitOnline(delayMs)
        // Bails out if the account changed, the client is closed, or an auth
        // retry is already pending.
        if (chats.apiClient.currentAccountId() != chats.accountId ||
            chats.apiClient.isClosed() ||
            chats.authRetry != null
        ) {
            return
        }
        // Essenty lifecycle states are ordered, so DESTROYED, INITIALIZED and CREATED all fall
        // below STARTED and skip the refresh.
        if (chats.lifecycle.state < Lifecycle.State.STARTED) return
        val current = chats.chatsStateView.value
        // A failed list always retries, a ready list retries only while its creating flag is set,
        // and every other state is left alone.
        val shouldRefresh =
            when (current) {
                is ChatListState.FailedState -> {
                    true
                }

                is ChatListState.ReadyState -> {
                    current.creating
                }

                else -> {
                    false
                }
            }
        if (!shouldRefresh) return
        chats.logger.i {
            "listing chats again by itself: attempt=${chats.retryCount} trigger=${if (online) "network" else "timer"}"
        }
        // quiet is true only on the ready-and-creating path; a failed list reloads with quiet
        // false.
        chats.loadChats(force = false, quiet = current is ChatListState.ReadyState)
    }
}
