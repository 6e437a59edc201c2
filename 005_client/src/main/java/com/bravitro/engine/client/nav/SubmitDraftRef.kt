/*
 * Suspending function object that passes each chat draft submission to the chats component's
 * attachScreen.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.screens.ChatDraftSubmission
import com.bravitro.engine.client.screens.chat.ChatsComponent

internal class SubmitDraftRef(private val root: ChatsComponent) : suspend (ChatDraftSubmission) -> Unit {
    override suspend fun invoke(submission: ChatDraftSubmission) {
        root.attachScreen(submission)
    }
}
