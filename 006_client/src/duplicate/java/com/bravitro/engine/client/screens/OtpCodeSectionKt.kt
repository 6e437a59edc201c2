/*
 * Renders one of two sign-in phases inside a Column, chosen by state.sent: before a code is sent,
 * a single send button; after, a prompt naming the email, a code field, and verify, resend and
 * change-email buttons. Every value and callback comes from OtpCodeState, and this composable
 * keeps no state of its own. It only forwards edits and taps to those callbacks. Each button's
 * enabled flag also drives its hand cursor, so disabled controls show no pointer cursor.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign

import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.designsystem.atoms.hoverHandCursor
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.AccentControls

/** Engine-owned OTP send/verify/resend/change-email controls, in a Column. */
@Composable
public fun ColumnScope.OtpCodeSection(state: OtpCodeState) {
    val s = LocalStringResolver.current
    if (!state.sent) {
        // Send is enabled only when the email is valid, the caller permits sending, and no request
        // is loading; a valid email while isLoading is true stays disabled.
        val canSend = state.emailIsValid && state.sendAllowed && !state.isLoading
        Button(
            onClick = state.onSend,
            enabled = canSend,
            colors = AccentControls.button(),
            modifier = Modifier.fillMaxWidth().hoverHandCursor(canSend).testTag("engine.sign_in.send_code"),
        ) {
            LoadingButtonLabel(state.isLoading, s.resolve(UiString.SIGN_IN_SEND_CODE))
        }
    } else {
        // The email address is passed to the resolver as an argument of the check-your-email
        // message.
        Text(
            text = s.resolve(UiString.CHECK_YOUR_EMAIL, state.emailAddress),
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )

        // Verify needs exactly six characters and no pending load; a five-character token disables
        // both the button and the Done-key verify.
        val canVerify = state.token.length == 6 && !state.isLoading

        // Done verifies a complete code, otherwise it only dismisses the keyboard.
        OneTimeCodeInput(
            value = state.token,
            onValueChange = state.onTokenChange,
            imeAction = ImeAction.Done,
            keyboardActions =
                KeyboardActions(onDone = {
                    if (canVerify) state.onVerify() else state.onDismissKeyboard()
                }),
            modifier = Modifier.fillMaxWidth().testTag("engine.sign_in.otp")
                .accessibilityLabel(LocalStringResolver.current.resolve(UiString.ONE_TIME_CODE)),
        )

        Button(
            onClick = state.onVerify,
            enabled = canVerify,
            colors = AccentControls.button(),
            modifier = Modifier.fillMaxWidth().hoverHandCursor(canVerify).testTag("engine.sign_in.verify"),
        ) {
            LoadingButtonLabel(state.isLoading, s.resolve(UiString.SIGN_IN_VERIFY))
        }

        TextButton(
            onClick = state.onResend,
            enabled = state.canResend,
            modifier = Modifier.hoverHandCursor(state.canResend).testTag("engine.sign_in.resend_code"),
        ) {
            // The resend text comes ready-made from state rather than the resolver, and enabling
            // depends on canResend alone, not on isLoading.
            Text(state.resendLabel, textAlign = TextAlign.Center)
        }
        // Change email has no enabled flag, so it stays tappable even while loading.
        TextButton(
            onClick = state.onChangeEmail,
            modifier = Modifier.hoverHandCursor().testTag("engine.sign_in.change_email"),
        ) {
            Text(s.resolve(UiString.CHANGE_EMAIL), textAlign = TextAlign.Center)
        }
    }
}
