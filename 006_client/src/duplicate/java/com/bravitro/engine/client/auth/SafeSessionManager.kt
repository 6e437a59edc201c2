package com.bravitro.engine.client.auth

import co.touchlab.kermit.Logger

import io.github.jan.supabase.auth.MemorySessionManager
import io.github.jan.supabase.auth.SessionManager
import io.github.jan.supabase.auth.user.UserSession

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CompletableDeferred

/**
 * A [SessionManager] that keeps the session in memory only.
 *
 * On the first load it deletes whatever session [stored] still holds, exactly once, and
 * logs a warning when one was found. Loads that arrive while that cleanup runs wait for it
 * to finish before reading the in-memory session.
 */
class SafeSessionManager(private val stored: SessionManager) : SessionManager {

    private val logger = Logger.withTag("SafeSessionManager")

    private val memoryManager = MemorySessionManager()
    private val cleanupDone = CompletableDeferred<Unit>()
    private val cleanupStarted = AtomicBoolean(false)

    override suspend fun saveSession(session: UserSession) {
        memoryManager.saveSession(session)
    }

    override suspend fun loadSession(): UserSession? {
        deleteStaleSession()
        return memoryManager.loadSession()
    }

    override suspend fun deleteSession() {
        memoryManager.deleteSession()
    }

    @Suppress("TooGenericExceptionCaught")
    private suspend fun deleteStaleSession() {
        // Only the first caller runs the cleanup. Later callers wait on cleanupDone, and once it
        // has completed that wait returns at once.
        if (!cleanupStarted.compareAndSet(false, true)) {
            cleanupDone.await()
            return
        }
        try {
            // A session that cannot be read is treated as present, so it is still reported.
            val hadStaleSession = try {
                stored.loadSessionOrNull() != null
            } catch (e: CancellationException) {
                throw e
            } catch (_: Throwable) {
                true
            }
            // This runs even when the read failed. If it throws, the error reaches the first
            // loader only, and the cleanup is never tried again.
            stored.deleteSession()
            if (hadStaleSession) {
                logger.w {
                    "[WEB-SESSION] a Supabase session left in this browser's storage was deleted " +
                        "unused (an exchange cut short, or an earlier bundle)"
                }
            }
        } finally {
            // Completing in finally releases waiting loaders even when the deletion throws or is
            // cancelled.
            cleanupDone.complete(Unit)
        }
    }
}
