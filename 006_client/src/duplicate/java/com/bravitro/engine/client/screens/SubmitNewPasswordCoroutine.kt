/*
 * Calls resetPasswordWithCode with the email, the value readOtpCode takes from code, and the value
 * readResetEmail takes from newPassword.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.client.auth.AuthManager

internal class SubmitNewPasswordCoroutine(
    private val auth: AuthManager,
    private val email: String,
    private val code: MutableState<String>,
    private val newPassword: MutableState<String>,
) {
    suspend fun runSuspend() {
        auth.resetPasswordWithCode(email, readOtpCode(code), readResetEmail(newPassword))
    }
}
