package com.bravitro.engine.client.auth

import co.touchlab.kermit.Logger
import io.github.jan.supabase.auth.SessionManager
import io.github.jan.supabase.auth.SettingsSessionManager
import io.github.jan.supabase.auth.exception.NoSessionFoundException
import io.github.jan.supabase.auth.user.UserSession
import java.util.concurrent.CancellationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Supabase [io.github.jan.supabase.auth.SessionManager] that keeps the session in the
 * TokenStore under a per-flavor key, together with a marker naming the backend it came from.
 *
 * - [loadSessionOrNull] drops a stored session whose backend marker does not match
 *   the current URL.
 * - A session left by [SettingsSessionManager] under the legacy key is read once,
 *   re-stored under the TokenStore, and deleted only after that re-store reads back
 *   unchanged. If the re-store fails, the legacy entry is left in place.
 */
class SafeSessionManager(flavorId: String, supabaseUrl: String) : io.github.jan.supabase.auth.SessionManager {
    private val logger = Logger.withTag("SafeSessionManager")
    private val tokenStore = SecureChunkStore()

    private val storageKey = "session.$flavorId"
    private val legacyKey = "sb-${supabaseUrl.asSafeStoreSegment()}-session"
    private val settingsManager = SettingsSessionManager(key = legacyKey)
    private val originKey = "$storageKey.origin"
    private val backendId = supabaseUrl.asSafeStoreSegment()

    override suspend fun saveSession(session: UserSession) {
        val encoded = Json.encodeToString(session)
        tokenStore.writeSecret(storageKey, encoded)
        // Skips rewriting an unchanged marker on every token refresh.
        if (tokenStore.readSecret(originKey) != backendId) {
            tokenStore.writeSecret(originKey, backendId)
        }
    }

    override suspend fun loadSession(): UserSession = loadSessionOrNull()
        ?: throw NoSessionFoundException()

    /**
     * Load the stored session, migrating a legacy [SettingsSessionManager] session the
     * first time one is found. Returns null when no session is stored, or when the stored
     * one belongs to another backend.
     */
    override suspend fun loadSessionOrNull(): UserSession? {
        val origin = tokenStore.readSecret(originKey)
        // Checked before the session is read, so a session stored for another backend is never
        // returned.
        when {
            origin == backendId -> Unit
            origin != null -> {
                logger.w { "loadSessionOrNull: the stored session belongs to another backend; dropped, sign in again" }
                // Clears both the legacy copy and the secure copy, so the foreign session cannot
                // be migrated back in.
                deleteSession()
                return null
            }
            // A session stored without an origin marker is kept and tagged with the current backend.
            tokenStore.readSecret(storageKey) != null -> tokenStore.writeSecret(originKey, backendId)
        }

        // 1) A session already stored under the TokenStore wins.
        val current = tokenStore.readSecret(storageKey)
        if (current != null) {
            // A session that fails to decode is not deleted; a readable legacy session migrates
            // over it.
            val decoded = runCatching { Json.decodeFromString<UserSession>(current) }
                .onFailure { logger.w { "loadSessionOrNull: corrupt session in TokenStore (${it::class.simpleName}) — falling through to migration" } }
                .getOrNull()
            if (decoded != null) return decoded
            // Unreadable: fall through to the legacy session.
        }

        // 2) Migrate the legacy Settings session.
        return migrateLegacySession()
    }

    private suspend fun migrateLegacySession(): UserSession? {
        // Only IllegalStateException means no legacy session; any other failure propagates to the
        // caller.
        val legacy = try {
            settingsManager.loadSession()
        } catch (e: IllegalStateException) {
            return null
        }

        logger.i { "migrating plaintext session (legacy key '$legacyKey') into TokenStore under '$storageKey'" }
        val encoded = Json.encodeToString(legacy)
        // Only delete the legacy copy once the written value reads back unchanged.
        tokenStore.writeSecret(storageKey, encoded)
        // A write that does not read back unchanged throws here, so the legacy session is never
        // deleted without a verified copy.
        check(tokenStore.readSecret(storageKey) == encoded) {
            "Secure session migration verification failed; previous session retained"
        }
        settingsManager.deleteSession()
        return legacy
    }

    override suspend fun deleteSession() {
        // The secure store may be unavailable; the legacy copy is cleared either way.
        try {
            tokenStore.deleteSecret(storageKey)
            tokenStore.deleteSecret(originKey)
        }
        catch (e: CancellationException) { throw e }
        catch (e: Exception) {
            logger.e { "deleteSession: secure storage refused the removal (${e.message}); the stored session may reload on next launch unless the server revoked it" }
        }
        // Runs even when the secure delete failed, so sign-out always tries to clear the legacy
        // copy.
        try {
            settingsManager.deleteSession()
        } catch (_: Throwable) {
            // Failures clearing the legacy copy are ignored.
        }
    }

    /**
     * Takes the text after the last "//"; a URL with no scheme is used whole.
     */
    private fun String.asSafeStoreSegment(): String = split("//").last().removeSuffix("/").replace('/', '-').replace('.', '-')
}
