/*
 * Delegates ensuring the local project folder to the session and returns its nullable result.
 */
package com.bravitro.engine.client.screens

internal class EnsureFolderRef2(private val receiver: ChatViewModel) {

    suspend fun ensureLocalFolder(): String? = receiver.ensureLocalProjectFolder()
}
