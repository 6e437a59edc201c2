/*
 * Wraps an AuthManager so that invoking the wrapper like a function refreshes its session.
 */
package com.bravitro.engine.client

import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.auth.SessionRefreshResult

@JvmInline
internal value class RefreshSessionRef(private val receiver: AuthManager) {
    suspend operator fun invoke(): SessionRefreshResult = receiver.refreshSession()
}
