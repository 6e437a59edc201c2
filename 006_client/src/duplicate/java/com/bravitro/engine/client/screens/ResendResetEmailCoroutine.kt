/*
 * Resends a password reset email and marks the request sent. It then passes password and an empty
 * string to writePassword, and passes message the PASSWORD_RESET_RESENT text to writeOtpCode.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString

internal class ResendResetEmailCoroutine(
    private val auth: AuthManager,
    private val email: String,
    private val request: AuthRequest,
    private val resolver: StringResolver,
    private val password: MutableState<String>,
    private val message: MutableState<String>,
) {
    suspend fun runSuspend() {
        // If sendPasswordReset throws, the request is not marked sent and neither state is
        // written.
        auth.sendPasswordReset(email)
        request.markSent()
        writePassword(password, "")
        writeOtpCode(message, resolver.text(UiString.PASSWORD_RESET_RESENT))
    }
}
