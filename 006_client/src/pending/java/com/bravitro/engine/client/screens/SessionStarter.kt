/*
 * Runs the chat component's active-session check for one fixed session id.
 */
package com.bravitro.engine.client.screens

private class SessionStarter(
    private val chat: ChatSessionComponent,
    private val sessionId: String,
) {
    suspend operator fun invoke() {
        chat.checkActiveSession(sessionId)
    }
}
