/*
 * Sends an email sign-in code through AuthManager, then marks the AuthRequest sent and passes
 * loading and true to writeLoading; if the send throws, both later steps are skipped.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.client.auth.AuthManager

internal class RequestResetCoroutine(
    private val auth: AuthManager,
    private val email: String,
    private val request: AuthRequest,
    private val loading: MutableState<Boolean>,
) {
    suspend fun runSuspend() {
        auth.signInWithEmailOtp(email)
        request.markSent()
        writeLoading(loading, true)
    }
}
