package com.bravitro.engine.client.screens

import com.bravitro.engine.client.auth.SupabaseAuthManager
import kotlinx.coroutines.CoroutineScope

internal class SignOutCoroutine(
    private val auth: SupabaseAuthManager,
) {
    /**
     * Only signs out through the auth manager; no screen state is changed here.
     */
    suspend fun runSuspend(scope: CoroutineScope) {
        auth.signOut()
    }
}
