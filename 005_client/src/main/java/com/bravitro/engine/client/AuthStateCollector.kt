/*
 * Maps auth states to identity keys and resets notices on each key change after the first, so
 * SignedIn(a), SignedIn(a), Anonymous, SignedIn(b) give two resets.
 */
package com.bravitro.engine.client

import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.notice.NoticeController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.mapNotNull

// Resets the notices whenever the signed-in identity changes; the current value is skipped.
internal class AuthStateCollector(private val authState: StateFlow<AuthState>?, private val notices: NoticeController) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null flow makes invoke return at once; otherwise collection runs until the scope is
        // cancelled.
        authState?.let { state ->
            state
                .mapNotNull { s: AuthState ->
                    when (s) {
                        is AuthState.SignedIn -> s.userId
                        // Other states map to null and are dropped, so they never trigger a reset.
                        AuthState.Anonymous -> ""
                        else -> null
                    }
                }
                .distinctUntilChanged()
                .drop(1)
                .collect { notices.reset() }
        }
    }
}
