package com.bravitro.engine.client.net

import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.storage.FolderStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Collects auth state. Persists the first non-refreshing state once, and on every
 * owner change clears the per-owner caches and state, resets the session for the
 * new owner and purges the previous owner's snapshot.
 */
private class AuthStateCollector(
    private val client: SpeechTokenClient,
    private val scope: CoroutineScope,
) : FlowCollector<AuthState> {
    /**
     * Ensures persistJwt runs once, on the first non-refreshing state; a non-signed-in state
     * persists null.
     */
    private var seen = false
    private var lastOwner: String? = null

    override suspend fun emit(value: AuthState) {
        if (!seen && value !is AuthState.Refreshing) {
            seen = true
            FolderStore.persistJwt(client.settings, (value as? AuthState.SignedIn)?.jwt)
        }
        val isSignedIn = when (value) {
            is AuthState.SignedIn -> value.jwt
            AuthState.Anonymous -> null
            // Any other state leaves the owner unchanged.
            else -> return
        }
        // Equal owners return early, so repeats, and a first Anonymous state after null, clear
        // nothing.
        val previousOwner = lastOwner
        // Updated before the clearing steps, so a repeat of this owner during them is skipped.
        lastOwner = isSignedIn
        if (previousOwner == isSignedIn) return
        // The incoming owner is no longer blocked.
        if (isSignedIn != null) client.blockedOwners.value = client.blockedOwners.value - isSignedIn
        client.cache.clear()
        client.preferenceStore.invalidateCaches()
        client.authSyncer.clear()
        // Fire-and-forget in the collecting scope.
        isSignedIn?.let { owner -> scope.launch { client.resetSession(owner) } }
        client.screenModel.reset()
        client.stateStore.clear()
        client.bootstrapState.value = null
        client.cachedToken = null
        // Delete the previous account's snapshot; a failure marks it for retry.
        if (previousOwner != null) {
            // NonCancellable lets the purge finish even if the collecting coroutine is cancelled.
            withContext(NonCancellable) {
                try {
                    client.stateStore.purgeSnapshot(previousOwner)
                } catch (e: Exception) {
                    client.stateStore.retryFlag().value = true
                    client.log.w { "Snapshot purge requires retry: ${e::class.simpleName}" }
                }
            }
        }
    }
}
