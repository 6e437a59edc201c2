/*
 * Binds one ChatScreenComponent so opening a chat by its id becomes a plain callable object.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.screens.chats.ChatScreenComponent

class OpenChatByIdReference(private val receiver: ChatScreenComponent) {
    fun openChat(chatId: String) {
        receiver.openChatById(chatId)
    }
}
