/*
 * A function object that forwards a session summary to the chats component's delete call, for use
 * wherever a (SessionSummary) -> Unit is expected.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.client.screens.chat.ChatsComponent

class DeleteChatRef(private val chats: ChatsComponent) : (SessionSummary) -> Unit {
    override fun invoke(session: com.bravitro.engine.api.session.SessionSummary) {
        chats.deleteChat(session)
    }
}
