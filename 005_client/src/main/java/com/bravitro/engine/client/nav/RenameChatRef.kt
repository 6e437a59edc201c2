/*
 * A function object that passes a session summary and its new title to the chats component's
 * rename call.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.client.screens.chat.ChatsComponent

class RenameChatRef(private val chats: ChatsComponent) : (SessionSummary, String) -> Unit {
    override fun invoke(session: SessionSummary, newTitle: String) {
        chats.renameChat(session, newTitle)
    }
}
