/*
 * Binds a ChatsComponent's setChatMemoryOff into a callback taking a SessionSummary and a Boolean.
 */
package com.bravitro.engine.client.screens.chat

import com.bravitro.engine.api.session.SessionSummary
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetChatMemoryOffReference(receiver: Any) :
    FunctionReferenceImpl(
        2,
        receiver,
        ChatsComponent::class.java,
        "setChatMemoryOff",
        "setChatMemoryOff(Lcom/bravitro/engine/api/session/SessionSummary;Z)V",
        0,
    ),
    Function2<SessionSummary, Boolean, Any?> {

    /**
     * The flag passes through as given, true or false, to the receiver's setChatMemoryOff.
     */
    override fun invoke(summary: SessionSummary, off: Boolean) {
        (receiver as ChatsComponent).setChatMemoryOff(summary, off)
    }
}
