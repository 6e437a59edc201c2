/*
 * Adapts the chat's ensureLocalProjectFolder into a suspend function value; a null result passes
 * through unchanged.
 */
package com.bravitro.engine.client.screens

internal class EnsureFolderRef(private val chat: ChatViewModel) : suspend () -> String? {
    override suspend fun invoke(): String? = chat.ensureLocalProjectFolder()
}
