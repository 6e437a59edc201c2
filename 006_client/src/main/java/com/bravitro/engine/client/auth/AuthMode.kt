package com.bravitro.engine.client.auth

/**
 * Hosted-auth flow. The [label] is sent as the Turnstile action.
 */
enum class AuthMode(val label: String) {
    /**
     * Each label is sent verbatim as the Turnstile action, so renaming one changes what the
     * challenge reports.
     */
    PASSWORD_SIGN_IN("password_sign_in"),
    SIGN_UP("sign_up"),
    EMAIL_CODE("email_code"),
    RESEND_CODE("resend_code"),
    PASSWORD_RESET("password_reset"),
    ;
}
