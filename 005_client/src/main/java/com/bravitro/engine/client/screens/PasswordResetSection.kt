/*
 * Renders the password-reset part of a sign-in column, switching on state.sent between a send-code
 * phase and an enter-code phase. Every user action is forwarded to a callback held in
 * PasswordResetState, so the caller owns the flow and passes new state back in. The only thing
 * this composable keeps is a remembered keyboard action. The outside emailIsValid flag gates only
 * the send button, and a back button calling onBack appears in both phases.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.AccentControls

/**
 * Password-reset part of the sign-in form: a send-code button until the code
 * is sent, then the code and new-password fields with submit and resend.
 */
@Composable
fun ColumnScope.PasswordResetSection(state: PasswordResetState, emailIsValid: Boolean) {
    // Before the code is sent, only the intro text and the send button show, and the button stays
    // disabled while isLoading is true, so onSend cannot fire twice from repeated taps.
    if (!state.sent) {
        Text(
            LocalStringResolver.current.resolve(UiText.PASSWORD_RESET_INTRO),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
        Button(
            onClick = state.onSend,
            modifier = Modifier
                .fillMaxWidth()
                .testTag("engine.sign_in.reset_send"),
            // A reset needs only a valid address; no password rule applies here.
            enabled = emailIsValid && !state.isLoading,
            colors = AccentControls.button(),
        ) {
            LoadingOrText(
                isLoading = state.isLoading,
                text = LocalStringResolver.current.resolve(UiText.PASSWORD_RESET_SEND_CODE),
            )
        }
    } else {
        // Submitting needs exactly 6 code characters, a new password of at least 10 characters,
        // and isLoading false. For example, token "123456" with a 9-character password gives false
        // until one more character is typed.
        val canSubmit =
            state.token.length == 6 && state.newPassword.length >= 10 && !state.isLoading
        // The code input gets ImeAction.Next because the new-password field follows it.
        OneTimeCodeInput(
            value = state.token,
            onValueChange = state.onTokenChange,
            imeAction = ImeAction.Next,
            modifier = Modifier
                .fillMaxWidth()
                .testTag("engine.sign_in.otp"),
        )
        // The Done action reuses canSubmit: it submits when the form is complete and otherwise
        // calls onDismissKeyboard, so pressing Done never submits an incomplete reset. Keying on
        // canSubmit and state rebuilds the lambda when either changes, so it never holds a stale
        // flag or callback.
        val submitAction = remember<KeyboardActionScope.() -> Unit>(canSubmit, state) {
            {
                if (canSubmit) state.onSubmit() else state.onDismissKeyboard()
            }
        }
        OutlinedTextField(
            value = state.newPassword,
            onValueChange = state.onNewPasswordChange,
            label = { Text(LocalStringResolver.current.resolve(UiText.NEW_PASSWORD)) },
            modifier = Modifier
                .fillMaxWidth()
                .testTag("engine.sign_in.reset_new_password"),
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done,
            ),
            keyboardActions = KeyboardActions(onDone = submitAction),
        )
        // This button uses the same canSubmit as the Done action, so the button and the keyboard
        // agree on when submitting is allowed.
        Button(
            onClick = state.onSubmit,
            modifier = Modifier
                .fillMaxWidth()
                .testTag("engine.sign_in.reset_submit"),
            enabled = canSubmit,
            colors = AccentControls.button(),
        ) {
            LoadingOrText(
                isLoading = state.isLoading,
                text = LocalStringResolver.current.resolve(UiText.PASSWORD_RESET_SET_NEW),
            )
        }
        // Both the label and whether resending is allowed come from the caller through the state.
        TextButton(
            onClick = state.onResend,
            modifier = Modifier.testTag("engine.sign_in.resend_code"),
            enabled = state.canResend,
        ) {
            Text(
                state.resendLabel,
                textAlign = TextAlign.Center,
            )
        }
    }
    // This button sits outside the if/else, so the user can leave reset mode before or after the
    // code is sent.
    TextButton(
        onClick = state.onBack,
        modifier = Modifier.testTag("engine.sign_in.use_password"), content = { Text(LocalStringResolver.current.resolve(UiText.USE_PASSWORD), textAlign = TextAlign.Center) })
}
