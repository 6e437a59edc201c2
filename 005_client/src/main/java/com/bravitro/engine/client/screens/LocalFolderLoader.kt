/*
 * Creates the directory at the chat's folderPath through its storage and returns the String from
 * createDirectory.
 */
package com.bravitro.engine.client.screens

internal class LocalFolderLoader(private val chat: ChatViewModel) : suspend () -> String {
    override suspend fun invoke(): String = chat.storage.createDirectory(chat.folderPath())
}
