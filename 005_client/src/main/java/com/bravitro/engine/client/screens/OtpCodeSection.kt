/*
 * Draws the sign-in screen's email and code controls from a single OtpCodeState, showing either a
 * lone Send button or the full verify phase depending on codeSent. Every shown value is read from
 * that state and every user action goes back out through its callbacks, so the section keeps no
 * state of its own apart from a remembered keyboard handler. Labels come from the resolver in
 * LocalStringResolver, and small private composables fill each button's content.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign

import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.AccentControls

/**
 * Renders the email/code portion of the sign-in screen depending on whether
 * the OTP has already been sent:
 *
 *  - [OtpCodeState.codeSent] == false → "Send code" button.
 *  - [OtpCodeState.codeSent] == true  → headline + OTP input + verify button
 *    + resend button (enabled by [OtpCodeState.canResend]) + change-email
 *    button (currently disabled, see code).
 */
@Composable
public fun ColumnScope.OtpCodeSection(state: OtpCodeState) {
    val engineStrings = LocalStringResolver.current

    // The early return after Send keeps every verify-phase control out of the composition until
    // codeSent becomes true.
    if (!state.codeSent) {
        // All three conditions must hold, so a valid email with sendAllowed false still leaves
        // Send disabled.
        Button(
            onClick = state.onSend,
            modifier = Modifier
                .fillMaxWidth()
                .testTag("engine.sign_in.send_code"),
            enabled = state.emailIsValid && state.sendAllowed && !state.isLoading,
            colors = AccentControls.button(),
        ) { SendCodeButtonContent(state, engineStrings) }
        return
    }

    Text(
        text = engineStrings.resolve(UiText.CHECK_YOUR_EMAIL, state.emailAddress),
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodyMedium,
    )
    // The length must be exactly 6: "12345" and "1234567" both leave Verify disabled. The Verify
    // button and the IME action share this flag, so they always agree.
    val verifyEnabled = state.token.length == 6 && !state.isLoading
    // The IME "done" action verifies when possible, otherwise just dismisses the keyboard.
    val onDoneKeyboard = remember<KeyboardActionScope.() -> Unit>(verifyEnabled, state) {
        {
            // The lambda is remembered with verifyEnabled and state as keys. OtpCodeState is a
            // plain class compared by identity, so each new state instance rebuilds it.
            if (verifyEnabled) state.onVerify() else state.onDismissKeyboard()
        }
    }
    // Edits reach the field only through onTokenChange, so it shows whatever the owner stores back
    // into state.token.
    OneTimeCodeInput(
        value = state.token,
        onValueChange = state.onTokenChange,
        imeAction = ImeAction.Done,
        modifier = Modifier
            .fillMaxWidth()
            .testTag("engine.sign_in.otp"),
        keyboardActions = KeyboardActions(onDone = onDoneKeyboard),
    )
    Button(
        onClick = state.onVerify,
        modifier = Modifier
            .fillMaxWidth()
            .testTag("engine.sign_in.verify"),
        enabled = verifyEnabled,
        colors = AccentControls.button(),
    ) { VerifyButtonContent(state, engineStrings) }
    // Resend depends only on canResend, not on isLoading, so it can stay enabled during a request.
    TextButton(
        onClick = state.onResend,
        modifier = Modifier.testTag("engine.sign_in.resend_code"),
        enabled = state.canResend,
    ) { ResendButtonContent(state) }
    // Change-email button is currently always disabled.
    TextButton(
        onClick = state.onChangeEmail,
        modifier = Modifier.testTag("engine.sign_in.change_email"),
        enabled = false,
    ) { ChangeEmailButtonContent(engineStrings) }
}

@Composable
private fun SendCodeButtonContent(
    state: OtpCodeState,
    engineStrings: StringResolver,
) {
    // The button gets the same isLoading flag that disables it, so the loading and disabled states
    // show together.
    LoadingOrText(
        isLoading = state.isLoading,
        text = engineStrings.resolve(UiText.SIGN_IN_SEND_CODE),
    )
}

@Composable
private fun VerifyButtonContent(
    state: OtpCodeState,
    engineStrings: StringResolver,
) {
    LoadingOrText(
        isLoading = state.isLoading,
        text = engineStrings.resolve(UiText.SIGN_IN_VERIFY),
    )
}

@Composable
private fun ResendButtonContent(state: OtpCodeState) {
    // resendLabel arrives already formatted and is shown without going through the string
    // resolver.
    Text(state.resendLabel, textAlign = TextAlign.Center)
}

@Composable
private fun ChangeEmailButtonContent(engineStrings: StringResolver) {
    Text(engineStrings.resolve(UiText.CHANGE_EMAIL), textAlign = TextAlign.Center)
}
