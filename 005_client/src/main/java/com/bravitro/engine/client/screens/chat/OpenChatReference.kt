/*
 * Binds a ChatsComponent's openChat into a one-argument callback taking a SessionSummary.
 */
package com.bravitro.engine.client.screens.chat

import com.bravitro.engine.api.session.SessionSummary
import kotlin.jvm.internal.FunctionReferenceImpl

/** `FunctionReferenceImpl` adapter so `viewModel::openChat` is callable as `(SessionSummary) -> Unit`. */
internal class OpenChatReference(receiver: Any) :
    FunctionReferenceImpl(
        1,
        receiver,
        ChatsComponent::class.java,
        "openChat",
        "openChat(Lcom/bravitro/engine/api/session/SessionSummary;)V",
        0,
    ),
    Function1<SessionSummary, Any?> {

    /**
     * The summary passes through unchanged; arity 1 and the signature string must match openChat
     * if its parameters change.
     */
    override fun invoke(summary: SessionSummary) {
        (receiver as ChatsComponent).openChat(summary)
    }
}
