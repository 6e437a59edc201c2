/*
 * Suspend callable passing a draft submission unchanged to the chats component's attachScreen,
 * returning when it finishes.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.screens.ChatDraftSubmission
import com.bravitro.engine.client.screens.chat.ChatsComponent

internal class SubmitDraftRef2(private val receiver: ChatsComponent) {
    suspend fun submit(e: ChatDraftSubmission) {
        receiver.attachScreen(e)
    }
}
