/*
 * Sends a password reset email and marks the request sent. It then passes sent and true to
 * writeTermsAccepted, and passes message the PASSWORD_RESET_SENT text formatted with the email to
 * writeOtpCode. A throw from the send skips all three.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString

internal class SendResetEmailCoroutine(
    private val auth: AuthManager,
    private val email: String,
    private val request: AuthRequest,
    private val resolver: StringResolver,
    private val sent: MutableState<Boolean>,
    private val message: MutableState<String>,
) {
    suspend fun runSuspend() {
        auth.sendPasswordReset(email)
        request.markSent()
        writeTermsAccepted(sent, true)
        val targetEmail = email
        // The email is spread into format's varargs as its only argument.
        writeOtpCode(message, resolver.format(UiString.PASSWORD_RESET_SENT, *arrayOf<Any>(targetEmail)))
    }
}
