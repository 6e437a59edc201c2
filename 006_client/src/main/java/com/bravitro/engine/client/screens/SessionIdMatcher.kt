/*
 * Answers one question by exact, case-sensitive string equality against the session id.
 */
package com.bravitro.engine.client.screens

/** True when [value] is [session]'s own session id. */
internal class SessionIdMatcher(private val session: ChatViewModel) {
    fun matches(value: String): Boolean = value == session.sessionId()
}
