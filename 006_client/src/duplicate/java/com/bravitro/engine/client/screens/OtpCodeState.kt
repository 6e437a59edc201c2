package com.bravitro.engine.client.screens

/** State snapshot for the OTP send/verify/resend controls of [OtpCodeSection]. */
public class OtpCodeState(
    public val sent: Boolean,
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
