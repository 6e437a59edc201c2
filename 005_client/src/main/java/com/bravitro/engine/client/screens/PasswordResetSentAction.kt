package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText

/** `authManager.sendPasswordReset(email); loadingController.restart(); resetRequested = true; notice =
 * resolver.format(UiText.PASSWORD_RESET_SENT, email)` — sends the reset, restarts the resend cooldown, switches to the
 * reset form and shows the sent notice. */
internal class PasswordResetSentAction(
    private val authManager: AuthManager,
    private val email: String,
    private val loadingController: AuthRequest,
    private val resolver: StringResolver,
    private val resetRequested: MutableState<Boolean>,
    private val notice: MutableState<String>,
) : suspend () -> Unit {
    /**
     * Steps run in order and stop at the first throw: if sending fails, the cooldown is not restarted and
     * neither the reset form nor the notice changes.
     */
    override suspend fun invoke() {
        authManager.sendPasswordReset(email)
        loadingController.restart()
        SignInScreen.writeResetRequested(resetRequested, true)
        // The notice is written through writeEmail, though it holds message text, not an address.
        SignInScreen.writeEmail(notice, resolver.format(UiText.PASSWORD_RESET_SENT, email))
    }
}
