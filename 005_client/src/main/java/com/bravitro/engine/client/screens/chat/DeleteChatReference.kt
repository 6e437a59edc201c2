/*
 * Adapts a ChatsComponent's deleteChat into a (SessionSummary) -> Unit callback.
 */
package com.bravitro.engine.client.screens.chat

import com.bravitro.engine.api.session.SessionSummary
import kotlin.jvm.internal.FunctionReferenceImpl

internal class DeleteChatReference(receiver: Any) :
    FunctionReferenceImpl(
        1,
        receiver,
        ChatsComponent::class.java,
        "deleteChat",
        "deleteChat(Lcom/bravitro/engine/api/session/SessionSummary;)V",
        0,
    ),
    Function1<SessionSummary, Any?> {

    /**
     * The stored receiver is cast back, so anything other than a ChatsComponent throws
     * ClassCastException here.
     */
    override fun invoke(summary: SessionSummary) {
        (receiver as ChatsComponent).deleteChat(summary)
    }
}
