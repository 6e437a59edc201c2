package com.bravitro.engine.client.auth

import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiText
import io.github.jan.supabase.auth.exception.AuthErrorCode
import io.github.jan.supabase.auth.exception.AuthRestException
import io.github.jan.supabase.auth.exception.AuthWeakPasswordException
import kotlin.time.Instant

/**
 * The four states a session can be in for UI purposes.
 *
 * [Error] carries the raw message and a localized description for display.
 */
sealed interface AuthState {
    /**
     * Anonymous and Refreshing carry no data, so each is a single shared instance.
     */
    data object Anonymous : AuthState
    data object Refreshing : AuthState

    /**
     * Holds the token, user id and expiry together for a signed-in session.
     */
    data class SignedIn(
        val jwt: String,
        val userId: String,
        val expiresAt: Instant,
    ) : AuthState

    /**
     * Passing localizedDescription explicitly skips the message mapping and its warning log for
     * unclassified text.
     */
    data class Error(
        val message: String,
        // Defaults to the localized mapping of [message].
        val localizedDescription: String = mapMessage(message),
    ) : AuthState {
        /**
         * Classifies an auth failure into a localized, user-facing message,
         * matching Supabase error codes and their known wording.
         */
        internal companion object {
            private const val PWNED_REASON = "pwned"

            /**
             * Prefers a throwable-based classification and falls back to matching the message
             * text; a null message is matched as unreachableTag instead.
             */
            fun map(e: Throwable, unreachableTag: String): String {
                val fromThrowable = mapThrowable(e)
                val base = fromThrowable ?: mapMessage(e.message ?: unreachableTag)
                // Only AuthWrapperException gets the recovery-code wrapper; the base message is
                // computed the same way either way.
                return if (e is AuthWrapperException) {
                    // A used recovery code gets an instructional message
                    // wrapped around the base one.
                    DefaultStrings.format(UiText.AUTH_ERROR_RECOVERY_CODE_USED, base)
                } else {
                    base
                }
            }

            private fun mapThrowable(e: Throwable): String? {
                // Walks at most eight links of the cause chain, so a cyclic or very deep chain
                // cannot loop forever.
                val chain = generateSequence(e) { it.cause }.take(8).toList()
                // Breached-password rejections carry the "pwned" reason.
                val pwned = chain
                    .filterIsInstance<AuthWeakPasswordException>()
                    .any { PWNED_REASON in it.reasons }
                // The breach check runs before the sign-up check, so a chain holding both yields
                // the breached-password message.
                if (pwned) return DefaultStrings.get(UiText.AUTH_ERROR_PASSWORD_BREACHED)
                // Sign-ups disabled on the server get their own message.
                val signupDisabled = chain
                    .filterIsInstance<AuthRestException>()
                    .any { it.errorCode == AuthErrorCode.SignupDisabled }
                if (signupDisabled) return DefaultStrings.get(UiText.AUTH_ERROR_SIGNUP_PAUSED)
                // Null tells map to classify by the message text instead.
                return null
            }

            // Maps a raw error message to a localized description.
            internal fun mapMessage(message: String): String = when {
                // invalid_credentials
                message.contains("invalid_credentials", true) ||
                    message.contains("Invalid login credentials", true) ->
                    DefaultStrings.get(UiText.AUTH_ERROR_INVALID_CREDENTIALS)
                // email_exists
                message.contains("email_exists", true) ||
                    message.contains("already been registered", true) ->
                    DefaultStrings.get(UiText.AUTH_ERROR_EMAIL_EXISTS)
                // rate limits
                message.contains("over_email_send_rate_limit", true) ||
                    message.contains("rate limit", true) ->
                    DefaultStrings.get(UiText.AUTH_ERROR_RATE_LIMITED)
                // email_not_confirmed
                message.contains("email_not_confirmed", true) ||
                    message.contains("Email not confirmed", true) ->
                    DefaultStrings.get(UiText.AUTH_ERROR_EMAIL_NOT_CONFIRMED)
                // otp_expired / Token has expired or is invalid
                message.contains("otp_expired", true) ||
                    message.contains("Token has expired or is invalid", true) ->
                    DefaultStrings.get(UiText.AUTH_ERROR_CODE_EXPIRED)
                // Branches are tried in order and the first match wins, so a message naming two
                // codes gets the earlier one's text.
                message.contains("otp_disabled", true) ->
                    DefaultStrings.get(UiText.AUTH_ERROR_OTP_DISABLED)
                // password_too_long
                message.contains("password_too_long", true) ||
                    message.contains("Password cannot be longer than", true) ->
                    DefaultStrings.get(UiText.AUTH_ERROR_PASSWORD_TOO_LONG)
                // weak_password; the minimum length is 10
                message.contains("weak_password", true) ||
                    message.contains("Password should be at least", true) ->
                    DefaultStrings.format(UiText.AUTH_ERROR_WEAK_PASSWORD, "10")
                // email_address_invalid
                message.contains("email_address_invalid", true) ||
                    message.contains("Unable to validate email", true) ->
                    DefaultStrings.get(UiText.AUTH_ERROR_INVALID_EMAIL)
                // Network reachability
                message.contains("UnknownHost", true) ||
                    message.contains("Unable to resolve host", true) ||
                    message.contains("Network is unreachable", true) ||
                    message.contains("timeout", true) ||
                    message.contains("Connect", true) ->
                    DefaultStrings.get(UiText.AUTH_ERROR_UNREACHABLE)
                // Token refresh failed: the session has expired.
                message.contains("Token refresh failed", true) ->
                    DefaultStrings.get(UiText.AUTH_ERROR_SESSION_EXPIRED)
                else -> {
                    // Unclassified: log the raw text and fall back to the
                    // generic message.
                    AuthLog.w {
                        "unclassified auth failure — raw: ${message.take(300)}"
                    }
                    // Any message matching no branch, including an empty one, ends here after the
                    // raw text is logged, cut to 300 characters.
                    DefaultStrings.get(UiText.AUTH_ERROR_GENERIC)
                }
            }
        }
    }
}
