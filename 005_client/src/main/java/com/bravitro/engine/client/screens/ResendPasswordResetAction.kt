package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText

/** `authManager.sendPasswordReset(email); loadingController.restart(); resetCode = ""; notice =
 * resolver.resolve(UiText.PASSWORD_RESET_RESENT)` — request a fresh code, clear the previous entry and update the
 * notice (same shape as [OtpResendAction]). */
internal class ResendPasswordResetAction(
    private val authManager: AuthManager,
    private val email: String,
    private val loadingController: AuthRequest,
    private val resolver: StringResolver,
    private val resetCode: MutableState<String>,
    private val notice: MutableState<String>,
) : suspend () -> Unit {
    /**
     * Like sending, a failed request leaves the cooldown and the old code and notice in
     * place.
     */
    override suspend fun invoke() {
        authManager.sendPasswordReset(email)
        loadingController.restart()
        // Clearing comes after the request succeeds, so a failed resend keeps what the user typed.
        SignInScreen.writeCode(resetCode, "") // clear the old code entry
        SignInScreen.writeEmail(notice, resolver.resolve(UiText.PASSWORD_RESET_RESENT))
    }
}
