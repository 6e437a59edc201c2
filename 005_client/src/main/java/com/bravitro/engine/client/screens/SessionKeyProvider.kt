package com.bravitro.engine.client.screens

import com.bravitro.engine.api.session.SessionSummary

class SessionKeyProvider(private val sessions: List<SessionSummary>) : (Int) -> Any {
    /**
     * The key does not depend on the session at index i.
     */
    override fun invoke(i: Int) = sessions[i].let {"session"}
}
