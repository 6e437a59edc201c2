package com.bravitro.engine.client.screens

import com.bravitro.engine.client.strings.UiText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * Runs [reconnect], then disconnects and reconnects the chat. A failure is logged and shown
 * rather than thrown.
 */
class ProjectReconnector(private val reconnect: suspend () -> Unit, private val chat: ChatViewModel) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // If reconnect() throws, the chat connection is left untouched.
            reconnect()
            // Disconnecting first makes connectEvents() start a fresh connection.
            chat.disconnect()
            chat.connectEvents()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so it isn't shown as a folder error.
            throw e
        } catch (e: Exception) {
            chat.logger().e("project folder could not be reconnected", e)
            chat.showNotice(UiText.PROJECT_FOLDER_NOT_READY)
        }
    }
}
