/*
 * Exposes the chat's onUseDefaultFolder as a callback value with no arguments.
 */
package com.bravitro.engine.client.screens

internal class DefaultFolderHandler(private val chat: ChatViewModel) : () -> Unit {
    override fun invoke() = chat.onUseDefaultFolder()
}
