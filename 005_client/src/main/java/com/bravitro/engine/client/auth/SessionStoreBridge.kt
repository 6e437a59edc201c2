package com.bravitro.engine.client.auth

import io.github.jan.supabase.auth.SessionManager
import io.github.jan.supabase.auth.user.UserSession
import kotlinx.coroutines.flow.updateAndGet

// ── Session persistence bridge ─────────────────────────────────────────────────

/**
 * [SessionManager] that forwards to the client's session store.
 *
 * Unless the client is recovering, a saved session whose refresh token is not already known
 * becomes the stored session and bumps the session epoch, and the session is then persisted.
 * While recovering, nothing is stored or persisted.
 */
class SessionStoreBridge internal constructor(private val authClient: AuthManager) : SessionManager {
    private val sessionSaver = authClient.sessionSaver

    override suspend fun saveSession(session: UserSession) {
        // A refresh token already in knownRefreshTokens is skipped, so the same session never
        // bumps the epoch twice.
        if (!authClient.recovering.value &&
            !authClient.knownRefreshTokens.value.contains(session.refreshToken)
        ) {
            authClient.storedSession.value = session
            // The stored epoch is set to the new epoch, marking the stored session as current.
            val newEpoch = authClient.sessionEpoch.updateAndGet { it + 1 }
            authClient.storedEpoch.value = newEpoch
        }
        // This persists the session even when its token was already known, as long as the client
        // is not recovering.
        if (!authClient.recovering.value) {
            authClient.sessionSaver.saveSession(session)
        }
    }

    override suspend fun loadSession(): UserSession = sessionSaver.loadSession()

    override suspend fun loadSessionOrNull(): UserSession? = sessionSaver.loadSessionOrNull()

    override suspend fun deleteSession() {
        sessionSaver.deleteSession()
    }
}
