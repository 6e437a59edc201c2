/*
 * Signs out through AuthManager.signOut, suspending until that call returns or throws.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.client.auth.AuthManager
import kotlinx.coroutines.CoroutineScope

internal class SignOutCoroutine(
    private val auth: AuthManager,
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        auth.signOut()
    }
}
