package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.client.auth.AuthManager

/** `val code = otpCode; authManager.verifyEmailOtp(email, code)` — read the code at tap-time and verify it. */
internal class ValidateAndSubmitAction(
    private val authManager: AuthManager,
    private val email: String,
    private val codeState: MutableState<String>,
) : suspend () -> Unit {
    /**
     * Reading at invoke time picks up edits made after the action was created; an empty code is
     * passed through unchecked.
     */
    override suspend fun invoke() {
        val code = SignInScreen.readCode(codeState)
        authManager.verifyEmailOtp(email, code)
    }
}
