/*
 * Each invoke forwards straight to the held hand-off's yieldSendInFlight, so the object fits any
 * () -> Unit parameter.
 */
package com.bravitro.engine.client.screens.chats

import com.bravitro.engine.client.screens.NewChatHandOff

/**
 * Function reference to [NewChatHandOff.yieldSendInFlight].
 */
internal class YieldSendReference(
    private val receiver: NewChatHandOff,
) : () -> Unit {
    override fun invoke() = receiver.yieldSendInFlight()
}
