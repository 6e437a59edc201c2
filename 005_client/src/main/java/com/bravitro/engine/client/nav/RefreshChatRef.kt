/*
 * Function object that asks the chats component for a refresh of its data.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.screens.chat.ChatsComponent

internal class RefreshChatRef(private val root: ChatsComponent) : () -> Unit {
    override fun invoke() = root.requestRefresh()
}
