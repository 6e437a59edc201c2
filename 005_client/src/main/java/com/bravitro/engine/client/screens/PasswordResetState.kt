package com.bravitro.engine.client.screens

/**
 * State and callbacks for the password-reset sub-mode of the sign-in form.
 */
public class PasswordResetState(
    internal val sent: Boolean,
    internal val token: String,
    internal val newPassword: String,
    internal val isLoading: Boolean,
    /** Label for the resend button. */
    internal val resendLabel: String,
    internal val canResend: Boolean,
    internal val onTokenChange: (String) -> Unit,
    internal val onNewPasswordChange: (String) -> Unit,
    internal val onSend: () -> Unit,
    internal val onSubmit: () -> Unit,
    internal val onResend: () -> Unit,
    internal val onBack: () -> Unit,
    internal val onDismissKeyboard: () -> Unit,
)
