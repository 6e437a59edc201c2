/*
 * Function object that opens a chat in the chats component by its ID.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.screens.chat.ChatsComponent

internal class OpenChatByIdRef(private val root: ChatsComponent) : (String) -> Unit {
    override fun invoke(id: String) = root.openChatById(id)
}
