package com.bravitro.engine.client.screens

/**
 * Reads storage and workspaceId on each call, so later changes to either take effect.
 */
internal class EnsureFolderCoroutine(private val receiver: ChatSessionComponent) {
    // Asks the storage for the folder belonging to the receiver's workspace.
    suspend fun runSuspend(): String = receiver.storage.getProjectFolder(receiver.workspaceId)
}
