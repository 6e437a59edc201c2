package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.client.auth.SupabaseAuthManager

internal class VerifyOtpCoroutine(
    private val auth: SupabaseAuthManager,
    private val email: String,
    private val code: MutableState<String>,
) {
    suspend fun runSuspend() {
        // The code state is read when this runs, not when constructed.
        auth.verifyEmailOtp(email, readOtpCode(code))
    }
}
