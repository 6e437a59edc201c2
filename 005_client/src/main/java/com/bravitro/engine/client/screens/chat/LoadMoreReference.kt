/*
 * Lets a ChatsComponent's loadMore be passed around as a no-argument callback bound to one
 * receiver.
 */
package com.bravitro.engine.client.screens.chat

import kotlin.jvm.internal.FunctionReferenceImpl

/** `FunctionReferenceImpl` adapter so `viewModel::loadMore` is callable as `() -> Unit`. */
internal class LoadMoreReference(receiver: Any) :
    FunctionReferenceImpl(
        0,
        receiver,
        ChatsComponent::class.java,
        "loadMore",
        "loadMore()V",
        0,
    ),
    Function0<Any?> {

    /**
     * Each call reaches the receiver given at construction.
     */
    override fun invoke() {
        (receiver as ChatsComponent).loadMore()
    }
}
