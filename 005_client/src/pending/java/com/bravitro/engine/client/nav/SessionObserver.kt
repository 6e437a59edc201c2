package com.bravitro.engine.client.nav

import com.bravitro.engine.client.screens.ChatViewModel
import com.bravitro.engine.client.screens.chat.ChatsComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.map

/**
 * Forwards changes of the [ChatViewModel] draft flow, as a boolean, to [ChatsComponent].
 */
internal class SessionObserver(
    private val session: ChatViewModel,
    private val chat: ChatsComponent,
) {
    /**
     * Only the null-or-not state of the draft reaches the component, as true when a draft exists;
     * the scope argument is unused.
     */
    suspend fun runSuspend(scope: CoroutineScope) {
        // After distinctUntilChanged and drop(1), a flow emitting null, "a", "b", null delivers
        // just false.
        session.draftFlow()
            .map { it != null }
            .filterNot { it == null }
            .distinctUntilChanged()
            // Skip the initial emission — only react when the value *changes*.
            .drop(1)
            .collect { chat.attachScreen(it) }
    }
}
