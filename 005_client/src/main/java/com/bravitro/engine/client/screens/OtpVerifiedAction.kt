package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.client.auth.AuthManager

/** `authManager.signInWithEmailOtp(email); loadingController.restart(); otpVerified = true` — the send-code action: mail
 * the code, restart the resend cooldown, then set the code-sent flag, which shows the code field. */
internal class OtpVerifiedAction(
    private val authManager: AuthManager,
    private val email: String,
    private val loadingController: AuthRequest,
    private val otpVerified: MutableState<Boolean>,
) : suspend () -> Unit {
    /**
     * The code-sent flag is set only after the request returns and the resend cooldown restarted; a throw
     * leaves it false.
     */
    override suspend fun invoke() {
        authManager.signInWithEmailOtp(email)
        loadingController.restart()
        SignInScreen.writeOtpVerified(otpVerified, true)
    }
}
