/*
 * Lets callers suspend until the view model returns the path string of the local project folder.
 */
package com.bravitro.engine.client.screens

internal class EnsureFolderRef(private val receiver: ChatViewModel) {
    suspend fun callEnsureLocalProjectFolder(): String = receiver.ensureLocalProjectFolder()
}
