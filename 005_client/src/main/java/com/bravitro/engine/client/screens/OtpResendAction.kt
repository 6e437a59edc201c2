package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText

/** `authManager.signInWithEmailOtp(email); loadingController.restart(); otpCode = ""; notice =
 * resolver.format(UiText.OTP_RESENT, email)` — request a fresh code, clear the previous entry and update the
 * notice. */
internal class OtpResendAction(
    private val authManager: AuthManager,
    private val email: String,
    private val loadingController: AuthRequest,
    private val resolver: StringResolver,
    private val otpCode: MutableState<String>,
    private val notice: MutableState<String>,
) : suspend () -> Unit {
    /**
     * Same order as the reset resend: request first, then restart the cooldown, clear and notify, so any failure
     * skips all three.
     */
    override suspend fun invoke() {
        authManager.signInWithEmailOtp(email)
        loadingController.restart()
        SignInScreen.writeCode(otpCode, "")
        // The notice names the address the code went to, unlike the password resend notice.
        SignInScreen.writeEmail(notice, resolver.format(UiText.OTP_RESENT, email))
    }
}
