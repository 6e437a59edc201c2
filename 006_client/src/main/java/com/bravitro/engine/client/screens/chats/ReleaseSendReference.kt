/*
 * Lets a hand-off's release be passed as a plain () -> Unit callback; every invoke calls the same
 * receiver.
 */
package com.bravitro.engine.client.screens.chats

import com.bravitro.engine.client.screens.NewChatHandOff

/**
 * Function reference to [NewChatHandOff.release].
 */
internal class ReleaseSendReference(
    private val receiver: NewChatHandOff,
) : () -> Unit {
    override fun invoke() = receiver.release()
}
