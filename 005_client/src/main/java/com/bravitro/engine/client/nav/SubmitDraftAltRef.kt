/*
 * Suspending function object that attaches a submitted chat draft screen, the same call as
 * SubmitDraftRef.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.screens.ChatDraftSubmission
import com.bravitro.engine.client.screens.chat.ChatsComponent

internal class SubmitDraftAltRef(private val root: ChatsComponent) : suspend (ChatDraftSubmission) -> Unit {
    override suspend fun invoke(submission: ChatDraftSubmission) {
        root.attachScreen(submission)
    }
}
