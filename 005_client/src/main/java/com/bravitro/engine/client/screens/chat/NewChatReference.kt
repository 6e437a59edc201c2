/*
 * Binds a ChatsComponent's newChat to a no-argument callback.
 */
package com.bravitro.engine.client.screens.chat

import kotlin.jvm.internal.FunctionReferenceImpl

/** `FunctionReferenceImpl` adapter so `viewModel::newChat` is callable as `() -> Unit`. */
internal class NewChatReference(receiver: Any) :
    FunctionReferenceImpl(
        0,
        receiver,
        ChatsComponent::class.java,
        "newChat",
        "newChat()V",
        0,
    ),
    Function0<Any?> {

    /**
     * A receiver that is not a ChatsComponent fails here with ClassCastException, not at
     * construction.
     */
    override fun invoke() {
        (receiver as ChatsComponent).newChat()
    }
}
