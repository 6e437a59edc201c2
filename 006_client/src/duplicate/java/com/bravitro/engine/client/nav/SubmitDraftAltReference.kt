/*
 * Binds one ChatScreenComponent's draft submission as a suspending call and forwards the
 * submission unchanged, just as SubmitDraftReference2 does.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.screens.ChatDraftSubmission
import com.bravitro.engine.client.screens.chats.ChatScreenComponent

class SubmitDraftAltReference(private val receiver: ChatScreenComponent) {
    suspend fun submit(submission: ChatDraftSubmission) {
        receiver.submitDraft(submission)
    }
}
