/*
 * Reads the code and password states when invoked and sends them, with the email fixed at
 * construction, to the auth manager's code-based reset.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.client.auth.AuthManager

/** `authManager.resetPasswordWithCode(email, code, password)` — submit the new password. */
internal class SubmitNewPasswordAction(
    private val authManager: AuthManager,
    private val email: String,
    private val codeState: MutableState<String>,
    private val passwordState: MutableState<String>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // The states are read on each invoke, not at construction, so entries typed after the
        // action was built are the ones sent.
        val code = SignInScreen.readCode(codeState)
        val password = SignInScreen.readPassword(passwordState)
        authManager.resetPasswordWithCode(email, code, password)
    }
}
