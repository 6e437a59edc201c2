/*
 * Suspending coroutine body that restores a chat panel's pending draft into the view model.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.screens.ChatViewModel
import com.bravitro.engine.client.screens.chat.ChatsComponent
import kotlinx.coroutines.CoroutineScope

internal class LoadSessionCoroutine(
    private val chats: ChatsComponent,
    private val chatPanel: ChatPanel,
    private val viewModel: ChatViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null result means no draft is stored for this session, so the view model is left
        // unchanged.
        val pending = chats.removeScreen(chatPanel.sessionId)
        if (pending != null) viewModel.setDraft(pending)
    }
}
