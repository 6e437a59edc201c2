/*
 * Signs out through the auth manager when run; the scope argument is ignored.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.auth.AuthManager
import kotlinx.coroutines.CoroutineScope

internal class RefreshAuthLambda(private val authManager: AuthManager) {
    suspend fun runSuspend(scope: CoroutineScope) {
        authManager.signOut()
    }
}
