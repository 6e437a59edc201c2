/*
 * Turns a ChatsComponent into a no-argument refresh callback.
 */
package com.bravitro.engine.client.screens.chat

import kotlin.jvm.internal.FunctionReferenceImpl

/** `FunctionReferenceImpl` adapter so `viewModel::refresh` is callable as `() -> Unit`. */
internal class RefreshReference(receiver: Any) :
    FunctionReferenceImpl(
        0,
        receiver,
        ChatsComponent::class.java,
        "refresh",
        "refresh()V",
        0,
    ),
    Function0<Any?> {

    /**
     * Forwarding goes to requestRefresh on the receiver given at construction, with no arguments
     * and no result.
     */
    override fun invoke() {
        (receiver as ChatsComponent).requestRefresh()
    }
}
