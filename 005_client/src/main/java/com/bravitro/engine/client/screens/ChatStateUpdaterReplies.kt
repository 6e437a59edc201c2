package com.bravitro.engine.client.screens

import com.bravitro.engine.client.strings.UiText
import kotlinx.coroutines.flow.update

/** Applies a command reply of the daemon to the chat (GoalConsentRequest's not-accepted path). */
internal object ChatStateUpdater {
    /**
     * A reply the daemon did not accept ends the run shown as starting: its error, else its
     * result text, else the generic refusal, shows as the run's failure.
     */
    fun applyResponse(chat: ChatViewModel, status: String?, result: String?, error: String?) {
        chat.logger().w { "command not accepted: status=$status" }
        val message = error ?: result?.takeIf { it.isNotBlank() } ?: chat.strings().resolve(UiText.COMMAND_REJECTED)
        chat.sessionFlow.update { it.copy(isFailed = true, failureUserMessage = message) }
    }
}
