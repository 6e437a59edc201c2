/*
 * Binds one ChatScreenComponent so draft submission can be passed around as a suspending call that
 * forwards the submission unchanged.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.screens.ChatDraftSubmission
import com.bravitro.engine.client.screens.chats.ChatScreenComponent

class SubmitDraftReference2(private val receiver: ChatScreenComponent) {
    suspend fun submit(submission: ChatDraftSubmission) {
        receiver.submitDraft(submission)
    }
}
