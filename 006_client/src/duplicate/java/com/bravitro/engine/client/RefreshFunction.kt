/*
 * Exposes the auth manager's token refresh as one suspending call and returns its
 * TokenRefreshStatus unchanged.
 */
package com.bravitro.engine.client

import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.auth.TokenRefreshStatus

internal class RefreshFunction(private val auth: AuthManager) {
    suspend fun refreshAccount(): TokenRefreshStatus = auth.refreshSession()
}
