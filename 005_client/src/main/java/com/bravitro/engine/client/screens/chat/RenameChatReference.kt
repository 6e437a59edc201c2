/*
 * Binds a ChatsComponent's renameChat into a two-argument callback taking the chat's summary and
 * the new name.
 */
package com.bravitro.engine.client.screens.chat

import com.bravitro.engine.api.session.SessionSummary
import kotlin.jvm.internal.FunctionReferenceImpl

/** `FunctionReferenceImpl` adapter so `viewModel::renameChat` is callable as `(SessionSummary, String) -> Unit`. */
internal class RenameChatReference(receiver: Any) :
    FunctionReferenceImpl(
        2,
        receiver,
        ChatsComponent::class.java,
        "renameChat",
        "renameChat(Lcom/bravitro/engine/api/session/SessionSummary;Ljava/lang/String;)V",
        0,
    ),
    Function2<SessionSummary, String, Any?> {

    /**
     * Both arguments pass through unchanged, so no name validation happens here; arity 2 and the
     * signature string must track renameChat's parameters.
     */
    override fun invoke(summary: SessionSummary, newName: String) {
        (receiver as ChatsComponent).renameChat(summary, newName)
    }
}
