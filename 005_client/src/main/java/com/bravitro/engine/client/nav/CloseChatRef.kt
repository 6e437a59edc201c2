/*
 * Function object that switches the chats component back to its chat index.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.screens.chat.ChatsComponent

internal class CloseChatRef(private val root: ChatsComponent) : () -> Unit {
    override fun invoke() = root.showChatIndex()
}
