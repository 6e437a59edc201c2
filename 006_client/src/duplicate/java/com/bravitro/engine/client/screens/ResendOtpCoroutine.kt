/*
 * Resends the email sign-in code and marks the request sent. It then passes code and an empty
 * string to writePassword, and passes message the OTP_RESENT text formatted with the email to
 * writeOtpCode. These later steps run only if the send returns normally.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString

internal class ResendOtpCoroutine(
    private val auth: AuthManager,
    private val email: String,
    private val request: AuthRequest,
    private val resolver: StringResolver,
    private val code: MutableState<String>,
    private val message: MutableState<String>,
) {
    suspend fun runSuspend() {
        auth.signInWithEmailOtp(email)
        request.markSent()
        writePassword(code, "")
        val targetEmail = email
        writeOtpCode(message, resolver.format(UiString.OTP_RESENT, *arrayOf<Any>(targetEmail)))
    }
}
