package com.bravitro.engine.api.validation

/**
 * Shared input validation rules: email shape, the OTP length, password size/length limits.
 */
object InputValidator {

    const val SHORT_TEXT_MAX_LENGTH = 60

    const val LONG_TEXT_MAX_LENGTH = 300

    /**
     * Counts characters, while PASSWORD_MAX_BYTES caps UTF-8 bytes, so a password can pass this
     * minimum and still fail the byte limit. For example, 72 bytes hold only 18 four-byte
     * characters.
     */
    const val PASSWORD_MIN_LENGTH = 8

    const val OTP_TTL_SECONDS = 300

    /** The OTP length used by [extractOtp]. */
    const val OTP_LENGTH = 6

    const val OTP_MAX_ATTEMPTS = 10

    /** Upper bound on the password's UTF-8 size in bytes. */
    const val PASSWORD_MAX_BYTES = 72

    const val OTP_RESEND_COOLDOWN_SECONDS = 60

    /** A lenient shape check, not full RFC parsing. */
    private val EMAIL_REGEX = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

    /** True iff [raw] looks like an email; tolerates surrounding whitespace. */
    fun isValidEmail(raw: String): Boolean = EMAIL_REGEX.matches(raw.trim())

    /**
     * The code from an email body: every digit, capped at [OTP_LENGTH] — digit-only so
     * surrounding punctuation drops out.
     */
    fun extractOtp(text: String): String = text.filter { it.isDigit() }.take(OTP_LENGTH)

    /**
     * True iff [password] fits the byte limit.
     */
    fun isPasswordWithinByteLimit(password: String): Boolean =
        password.encodeToByteArray().size <= PASSWORD_MAX_BYTES
}
