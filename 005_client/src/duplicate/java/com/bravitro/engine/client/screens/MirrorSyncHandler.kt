/*
 * Sends the chat's current session id, a folder and a list of paths to the mirror client as one
 * diff request.
 */
package com.bravitro.engine.client.screens

internal class MirrorSyncHandler(private val chat: ChatViewModel) : suspend (String, List<String>) -> Unit {
    override suspend fun invoke(folder: String, paths: List<String>) {
        chat.mirrorClient().requestMirrorDiff(chat.sessionId(), folder, paths)
    }
}
