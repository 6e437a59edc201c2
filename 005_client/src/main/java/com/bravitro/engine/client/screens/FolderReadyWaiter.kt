package com.bravitro.engine.client.screens

import com.bravitro.engine.client.strings.UiText
import kotlinx.coroutines.CoroutineScope

/**
 * Calls pickFolder with the chat's onReconnectFolder handler and a lambda that shows the
 * PROJECT_FOLDER_NOT_READY notice. The scope argument is not used.
 */
internal class FolderReadyWaiter(private val chat: ChatViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        pickFolder(chat::onReconnectFolder, { chat.showNotice(UiText.PROJECT_FOLDER_NOT_READY) })
    }
}
