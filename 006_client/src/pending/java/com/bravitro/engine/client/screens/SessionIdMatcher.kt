/*
 * Answers one question by exact, case-sensitive string equality against sessionId2.
 */
package com.bravitro.engine.client.screens

/** True when [value] is [session]'s own session id. */
internal class SessionIdMatcher(private val session: ChatSessionComponent) {
    fun matches(value: String): Boolean = value == session.sessionId2
}
