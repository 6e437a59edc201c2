/*
 * Counterpart of the list-opened adapter: a no-argument callback that tells the held chat screen
 * component its list has closed.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.screens.chats.ChatScreenComponent

/** Bound reference to [ChatScreenComponent.onListClosed]. */
internal class ListClosedRef(private val receiver: ChatScreenComponent) : () -> Unit {
    fun onListClosed2() {
        receiver.onListClosed()
    }

    override fun invoke() = onListClosed2()
}
