/*
 * A function object that forwards a session summary and the memory-off choice to the chats
 * component's setter.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.client.screens.chat.ChatsComponent

class SetChatMemoryOffRef(private val chats: ChatsComponent) : (SessionSummary, Boolean) -> Unit {
    override fun invoke(summary: SessionSummary, memoryOff: Boolean) {
        chats.setChatMemoryOff(summary, memoryOff)
    }
}
