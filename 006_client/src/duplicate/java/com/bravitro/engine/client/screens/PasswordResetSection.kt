package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import com.bravitro.engine.client.designsystem.atoms.hoverHandCursor
import com.bravitro.engine.client.localizer
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.ButtonStyles

/**
 * The forgot-password flow's composable body. Two stages share one shell:
 *
 *  - **Stage one** ([PasswordResetState.isCodeSent] false): explain the flow and send
 *    the one-time code.
 *  - **Stage two** ([PasswordResetState.isCodeSent] true): enter the emailed code,
 *    pick a new password, and apply both, or resend the code.
 *
 * Either stage offers a trailing button back to the normal password sign-in.
 *
 * Renders into this column for the current [state]; [emailIsValid] gates the
 * send-code button.
 */
@Composable
fun ColumnScope.PasswordResetContent(
    state: PasswordResetState,
    emailIsValid: Boolean,
) {
    // Only isCodeSent picks the stage; the back-to-sign-in button after this branch renders in
    // both.
    if (!state.isCodeSent) {
        val resolver = localizer.current
        Text(
            text = resolver.resolve(UiString.PASSWORD_RESET_INTRO),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
        // Sending the code needs a valid email and no request already in flight.
        val sendEnabled = emailIsValid && !state.isBusy
        // The hover cursor shares sendEnabled with the button, so the hand cursor appears only
        // when a click would work.
        Button(
            onClick = state.onSendCode,
            enabled = sendEnabled,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .hoverHandCursor(enabled = sendEnabled)
                    .testTag("engine.sign_in.reset_send"),
            colors = ButtonStyles.buttonColors(),
            content = { SendCodeButtonContent(state, this) },
        )
    } else {
        // The code counts as complete only at exactly 6 characters, so 5 or 7 both keep apply
        // disabled.
        val codeIsValid = state.code.length == 6
        // A new password needs at least 10 characters; with 9, both the button and IME Done refuse
        // to apply.
        val passwordIsValid = state.newPassword.length >= 10
        // One flag gates both the submit button and IME Done, and isBusy blocks a second submit
        // while one request is in flight.
        val canApply = codeIsValid && passwordIsValid && !state.isBusy
        val resolver = localizer.current

        // Next moves the keyboard on from the code to the new password field.
        OneTimeCodeInput(
            code = state.code,
            onCodeChange = state.onCodeChange,
            imeAction = ImeAction.Next,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .testTag("engine.sign_in.otp")
                    .fieldLabel(resolver.resolve(UiString.ONE_TIME_CODE)),
        )
        // The Done lambda is remembered with canApply and state as keys, so it is rebuilt when
        // either changes and never acts on a stale canApply.
        OutlinedTextField(
            value = state.newPassword,
            onValueChange = state.onPasswordChange,
            label = { Text(localizer.current.resolve(UiString.NEW_PASSWORD)) },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            keyboardActions =
                KeyboardActions(
                    onDone = remember<KeyboardActionScope.() -> Unit>(canApply, state) { { onImeDone(canApply, state, this) } },
                ),
            modifier =
                Modifier
                    .fillMaxWidth()
                    .testTag("engine.sign_in.reset_new_password")
                    .fieldLabel(resolver.resolve(UiString.NEW_PASSWORD)),
        )
        Button(
            onClick = state.onSetNewPassword,
            enabled = canApply,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .hoverHandCursor(enabled = canApply)
                    .testTag("engine.sign_in.reset_submit"),
            colors = ButtonStyles.buttonColors(),
            content = { SetNewPasswordButtonContent(state, this) },
        )
        // Resend the code; the state decides whether it is enabled and what the button says.
        val canResend = state.canResend
        // Enabled state and hover cursor both come from the one read of canResend, so they always
        // agree.
        TextButton(
            onClick = state.onResendCode,
            enabled = canResend,
            modifier =
                Modifier
                    .hoverHandCursor(enabled = canResend)
                    .testTag("engine.sign_in.resend_code"),
            content = { ResendCodeButtonContent(state, this) },
        )
    }
    // Always offer a way back to the normal password sign-in form.
    TextButton(
        onClick = state.onUsePassword,
        modifier = Modifier.hoverHandCursor().testTag("engine.sign_in.use_password"),
        content = { Text(localizer.current.resolve(UiString.BACK_TO_SIGN_IN)) },
    )
}

/**
 * IME Done: apply the new password when the form is valid, otherwise report an
 * invalid submit.
 */
private fun onImeDone(
    canApply: Boolean,
    state: PasswordResetState,
    scope: KeyboardActionScope,
) {
    // Done on an incomplete form is reported as an invalid submit rather than silently ignored.
    if (canApply) {
        state.onSetNewPassword()
    } else {
        state.onInvalidSubmit()
    }
}

@Composable
private fun SendCodeButtonContent(
    state: PasswordResetState,
    scope: RowScope,
) {
    val resolver = localizer.current
    // The content depends on isBusy, so the button reflects a request in flight.
    loadingOrText(state.isBusy, resolver.resolve(UiString.PASSWORD_RESET_SEND_CODE))
}

@Composable
private fun SetNewPasswordButtonContent(
    state: PasswordResetState,
    scope: RowScope,
) {
    val resolver = localizer.current
    loadingOrText(state.isBusy, resolver.resolve(UiString.PASSWORD_RESET_SET_NEW))
}

@Composable
private fun ResendCodeButtonContent(
    state: PasswordResetState,
    scope: RowScope,
) {
    Text(text = state.resendCodeText, textAlign = TextAlign.Center)
}
