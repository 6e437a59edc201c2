/*
 * Turns each value of a Boolean flow into a refresh request on the chat screen.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.screens.chats.ChatScreenComponent
import kotlinx.coroutines.flow.FlowCollector

/** Asks [chatScreen] to refresh on every emitted value, whatever the flag. */
internal class ChatRefreshCollector(
    private val chatScreen: ChatScreenComponent,
) : FlowCollector<Boolean> {
    override suspend fun emit(flag: Boolean) {
        // The flag is ignored, so upstream operators such as distinctUntilChanged and drop in
        // ObserveChatStateLambda decide which values lead to a refresh.
        chatScreen.refreshIfIdle()
    }
}
