/*
 * A function object that asks the chats component for a refresh on each invoke.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.screens.chat.ChatsComponent

class RefreshRef(private val chats: ChatsComponent) : () -> Unit {
    override fun invoke() {
        chats.requestRefresh()
    }
}
