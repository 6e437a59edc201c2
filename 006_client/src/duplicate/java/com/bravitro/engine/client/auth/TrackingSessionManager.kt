/*
 * Wraps the owner's session manager so that saves arriving while the owner is busy are neither
 * published nor stored. Any other save whose refresh token is unrecognised becomes the imported
 * session. The import epoch then takes a freshly incremented sign-in epoch, so both counters share
 * one sequence.
 */
package com.bravitro.engine.client.auth

import io.github.jan.supabase.auth.SessionManager
import io.github.jan.supabase.auth.user.UserSession
import kotlinx.coroutines.flow.updateAndGet

/**
 * Delegates to the owner's session manager. While the owner is not busy, a
 * saved session whose refresh token is not yet known is published to
 * [AuthManager.importedSession] and bumps the import epoch; sessions
 * are only persisted while the owner is not busy.
 */
internal class TrackingSessionManager(
    private val owner: AuthManager,
) : SessionManager {
    private val delegate: SessionManager = owner.sessionManager

    override suspend fun saveSession(session: UserSession) {
        // A save that repeats a known refresh token is still stored but is not republished, so it
        // leaves both epochs unchanged.
        if (!owner.busy.value && session.refreshToken !in owner.knownRefreshTokens.value) {
            // Publish the session, then bump the epoch.
            owner.importedSession.value = session
            val epoch = owner.importEpoch
            epoch.value = owner.signInEpoch.updateAndGet { it + 1 }
        }
        // Sessions saved while busy are not persisted.
        if (!owner.busy.value) {
            owner.sessionManager.saveSession(session)
        }
    }

    override suspend fun loadSession(): UserSession = delegate.loadSession()

    override suspend fun loadSessionOrNull(): UserSession? = delegate.loadSessionOrNull()

    override suspend fun deleteSession() = delegate.deleteSession()
}
