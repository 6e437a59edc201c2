package com.bravitro.engine.client.screens

import com.bravitro.engine.api.session.SessionSummary

class SessionKeyProvider(private val sessions: List<SessionSummary>) : (Int) -> Any {
    /**
     * The key is built from the index i of the session.
     */
    override fun invoke(i: Int) = sessions[i].let {"session$i"}
}
