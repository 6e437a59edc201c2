package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.client.auth.AuthManager

/** `authManager.signInWithEmailOtp(email); loadingController.restart(); otpVerified = true` — restart the resend cooldown, then
 * set the verified flag. */
internal class OtpVerifiedAction(
    private val authManager: AuthManager,
    private val email: String,
    private val loadingController: AuthRequest,
    private val otpVerified: MutableState<Boolean>,
) : suspend () -> Unit {
    /**
     * The verified flag is set only after the request returns and the resend cooldown restarted; a throw
     * leaves it false.
     */
    override suspend fun invoke() {
        authManager.signInWithEmailOtp(email)
        loadingController.restart()
        SignInScreen.writeOtpVerified(otpVerified, true)
    }
}
