/*
 * Wraps a chat screen component as a no-argument callback that reports the list as opened each
 * time it fires.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.screens.chats.ChatScreenComponent

/** Bound reference to [ChatScreenComponent.onListOpened]. */
internal class ListOpenedRef(private val receiver: ChatScreenComponent) : () -> Unit {
    fun onListOpened2() {
        receiver.onListOpened()
    }

    override fun invoke() = onListOpened2()
}
