package com.bravitro.engine.client.screens

/**
 * Snapshot of the sign-in screen's email/OTP phase, so [OtpCodeSection] can
 * render the Send button, OTP input, Verify button, Resend button and
 * change-email button from a single value.
 */
public class OtpCodeState(
    public val codeSent: Boolean,
    public val emailAddress: String,
    public val emailIsValid: Boolean,
    public val sendAllowed: Boolean,
    public val token: String,
    public val isLoading: Boolean,
    public val resendLabel: String,
    public val canResend: Boolean,
    public val onTokenChange: (String) -> Unit,
    public val onSend: () -> Unit,
    public val onVerify: () -> Unit,
    public val onResend: () -> Unit,
    public val onChangeEmail: () -> Unit,
    public val onDismissKeyboard: () -> Unit,
)
