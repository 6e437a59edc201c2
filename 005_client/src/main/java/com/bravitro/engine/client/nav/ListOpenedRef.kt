/*
 * A function object that tells the chats component its list was opened.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.screens.chat.ChatsComponent

class ListOpenedRef(private val chats: ChatsComponent) : () -> Unit {
    override fun invoke() {
        chats.onListOpened()
    }
}
