/*
 * Passes the email and the value readOtpCode takes from code to verifyEmailOtp.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.client.auth.AuthManager

internal class VerifyOtpCoroutine(
    private val auth: AuthManager,
    private val email: String,
    private val code: MutableState<String>,
) {
    suspend fun runSuspend() {
        auth.verifyEmailOtp(email, readOtpCode(code))
    }
}
