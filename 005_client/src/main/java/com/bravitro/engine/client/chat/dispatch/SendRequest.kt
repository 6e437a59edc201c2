package com.bravitro.engine.client.chat.dispatch

import com.bravitro.engine.client.screens.ChatDraftSubmission

/** A send the chat's project session takes ([com.bravitro.engine.client.screens.ProjectSession.submit]). */
sealed interface SendRequest {
    /** A command run with its prompt ([submission]), as a redirect's "run anyway" builds it. */
    data class Prompt(val submission: ChatDraftSubmission) : SendRequest
}
