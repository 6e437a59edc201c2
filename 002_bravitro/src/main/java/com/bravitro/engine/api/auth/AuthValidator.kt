package com.bravitro.engine.api.auth

/**
 * Client-side auth limits and input shape checks.
 */
object AuthValidator {

    /** Seconds in one minute. */
    const val ONE_MINUTE_SECONDS = 60

    /** Seconds in five minutes. */
    const val FIVE_MINUTES_SECONDS = 5 * ONE_MINUTE_SECONDS

    /** Minimum account password length. */
    const val MIN_PASSWORD_LENGTH = 8

    /** Resend OTP rate-limit window. */
    const val RESEND_COOLDOWN_SECONDS = FIVE_MINUTES_SECONDS

    /**
     * sanitizeOtpCode drops any digits beyond this count.
     */
    const val OTP_LENGTH = 6

    /** OTP lockout threshold. */
    const val MAX_OTP_ATTEMPTS = 10

    /** bcrypt truncates inputs beyond 72 bytes. */
    const val BCRYPT_MAX_PASSWORD_BYTES = 72

    /** OTP lockout window. */
    const val LOCKOUT_MINUTES = 60

    /** Email address shape. */
    internal const val EMAIL_PATTERN_SOURCE = "^[^@\\s]+@[^@\\s]+\\.[^@\\s]+\$"
    private val EMAIL_REGEX = Regex(EMAIL_PATTERN_SOURCE)

    /** Whether [password] fits bcrypt's 72-byte input limit (counted in UTF-8 bytes). */
    fun isPasswordWithinByteLimit(password: String) =
        password.encodeToByteArray().size <= BCRYPT_MAX_PASSWORD_BYTES

    /** Restricts an OTP field to digits only, capped at [OTP_LENGTH]. */
    fun sanitizeOtpCode(code: String): String =
        code.filter { it.isDigit() }.take(OTP_LENGTH)

    /** Lightweight address shape check on the trimmed input. */
    fun isValidEmail(email: String): Boolean = EMAIL_REGEX.matches(email.trim())
}
