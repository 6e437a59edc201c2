/*
 * Wraps an AuthManager so its session refresh can be called as a suspend function returning
 * SessionRefreshResult.
 */
package com.bravitro.engine.client

import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.auth.SessionRefreshResult

/**
 * Suspend function reference to AuthManager.refresh.
 */
private class RefreshFunctionRef(
    private val receiver: AuthManager,
) {
    suspend fun refreshSuspend(): SessionRefreshResult = receiver.refreshSession()
}
