package com.bravitro.engine.client.auth

import com.bravitro.engine.client.strings.Strings
import com.bravitro.engine.client.strings.UiString
import io.github.jan.supabase.auth.exception.AuthErrorCode
import io.github.jan.supabase.auth.exception.AuthRestException
import io.github.jan.supabase.auth.exception.AuthWeakPasswordException
import kotlin.time.Instant

/**
 * The shape of an authenticated session.
 *
 * `SignedIn` carries raw values (jwt, user id, expiry) rather than a session type.
 *
 * [Refreshing] is transient (mid-token-refresh).
 */
sealed interface AuthState {
    /** No signed-in session yet. */
    data object Anonymous : AuthState

    data class SignedIn(val jwt: String, val userId: String, val expiresAt: Instant) : AuthState

    /** A session exists but its token is being renewed. */
    data object Refreshing : AuthState

    /**
     * A sign-in/sign-up failure, surfaced as a message for the form. [message] is the raw backend text (or an
     * exception message); [localizedDescription] is the user-facing string, derived from [message] by
     * [messageForRaw] unless given.
     */
    data class Error(val message: String, val localizedDescription: String = messageForRaw(message)) :
        AuthState {

        companion object {
            /**
             * HTTP 429 Too Many Requests. Rate limiting is matched on it even when no error code
             * is present.
             */
            private const val RATE_LIMIT_CODE = 429
            /**
             * Matched against the reasons list of AuthWeakPasswordException, not against message
             * text.
             */
            private const val PWNED_REASON = "pwned"

            /**
             * Classify [e] by walking its cause chain first; only when no typed cause matches is the exception's
             * message (or [fallback] when it has none) passed to [messageForRaw].
             */
            fun toUserMessage(e: Throwable, fallback: String): String {
                // A typed cause found anywhere in the chain wins over the message text. The raw
                // message is consulted only when causeMessage returns null.
                val direct = causeMessage(e) ?: messageForRaw(e.message ?: fallback)

                // The classified text is passed into the recovery-code string as its argument, so
                // the user still sees the underlying reason.
                return if (e is DeviceKeyException) {
                    Strings.get(UiString.AUTH_ERROR_RECOVERY_CODE_USED, direct)
                } else {
                    direct
                }
            }

            /**
             * Supabase rate-limit errors: `over_request_rate_limit` / `over_email_send_rate_limit` error codes,
             * and HTTP 429. Only the first 8 links of the cause chain are inspected.
             */
            fun isRateLimited(e: Throwable): Boolean =
                generateSequence(e) { it.cause }.take(8).filterIsInstance<AuthRestException>().any {
                    it.statusCode == RATE_LIMIT_CODE || it.errorCode == AuthErrorCode.OverRequestRateLimit ||
                        it.errorCode == AuthErrorCode.OverEmailSendRateLimit
                }

            /**
             * Returns null when no typed exception in the first 8 links matches.
             */
            private fun causeMessage(t: Throwable): String? {
                // Bounded so a self-referencing cause chain can't loop forever.
                val chain = generateSequence(t) { it.cause }.take(8).toList()

                // The first matching branch wins. A chain that is both rate-limited and carries a
                // weak-password cause shows the rate-limit message.
                return when {
                    isRateLimited(t) -> Strings.get(UiString.AUTH_ERROR_RATE_LIMITED)
                    chain.filterIsInstance<AuthWeakPasswordException>()
                        .any { PWNED_REASON in it.reasons } -> Strings.get(UiString.AUTH_ERROR_PASSWORD_BREACHED)
                    chain.filterIsInstance<AuthRestException>()
                        .any { it.errorCode == AuthErrorCode.SignupDisabled } -> Strings.get(UiString.AUTH_ERROR_SIGNUP_PAUSED)
                    // A Turnstile failure on the client and a backend captcha_failed code give the
                    // same message.
                    chain.any { it is TurnstileException } ||
                      chain.filterIsInstance<AuthRestException>().any {
                        it.errorCode == AuthErrorCode.CaptchaFailed
                    } -> Strings.get(UiString.AUTH_ERROR_CAPTCHA)
                    // These exceptions carry their own message key.
                    chain.any { it is AuthStateException } ->
                        Strings.get(chain.filterIsInstance<AuthStateException>().first().messageKey)
                    else -> null
                }
            }

            /**
             * Maps a raw backend/exception message to a user-facing string by case-insensitive markers. The
             * network branch relies on engine messages, since there is no error code for an unreachable host.
             */
            fun messageForRaw(raw: String): String = when {
                // Branches are tried in order. Specific error codes and phrases come before the
                // broad network markers so they are not swallowed by them.
                raw.contains("invalid_credentials", ignoreCase = true) ||
                  raw.contains("Invalid login credentials", ignoreCase = true) ->
                    Strings.get(UiString.AUTH_ERROR_INVALID_CREDENTIALS)

                raw.contains("email_exists", ignoreCase = true) ||
                  raw.contains("already been registered", ignoreCase = true) ->
                    Strings.get(UiString.AUTH_ERROR_EMAIL_EXISTS)

                raw.contains("over_email_send_rate_limit", ignoreCase = true) ||
                  raw.contains("rate limit", ignoreCase = true) ->
                    Strings.get(UiString.AUTH_ERROR_RATE_LIMITED)

                raw.contains("email_not_confirmed", ignoreCase = true) ||
                  raw.contains("Email not confirmed", ignoreCase = true) ->
                    Strings.get(UiString.AUTH_ERROR_EMAIL_NOT_CONFIRMED)

                raw.contains("otp_expired", ignoreCase = true) ||
                  raw.contains("Token has expired or is invalid", ignoreCase = true) ->
                    Strings.get(UiString.AUTH_ERROR_CODE_EXPIRED)

                raw.contains("otp_disabled", ignoreCase = true) -> Strings.get(UiString.AUTH_ERROR_OTP_DISABLED)

                raw.contains("password_too_long", ignoreCase = true) ||
                  raw.contains("Password cannot be longer than", ignoreCase = true) ->
                    Strings.get(UiString.AUTH_ERROR_PASSWORD_TOO_LONG)

                // The argument is a fixed value and is not parsed from the backend text.
                raw.contains("weak_password", ignoreCase = true) ||
                  raw.contains("Password should be at least", ignoreCase = true) ->
                    Strings.get(UiString.AUTH_ERROR_WEAK_PASSWORD, "10")

                raw.contains("email_address_invalid", ignoreCase = true) ||
                  raw.contains("Unable to validate email", ignoreCase = true) ->
                    Strings.get(UiString.AUTH_ERROR_INVALID_EMAIL)

                // "Connect" and "timeout" match case-insensitively as substrings, so any message
                // containing e.g. "connection" lands here. This includes "Token refresh failed:
                // timeout", which never reaches the session-expired branch.
                raw.contains("UnknownHost", ignoreCase = true) ||
                  raw.contains("Unable to resolve host", ignoreCase = true) ||
                  raw.contains("Network is unreachable", ignoreCase = true) ||
                  raw.contains("timeout", ignoreCase = true) ||
                  raw.contains("Connect", ignoreCase = true) -> Strings.get(UiString.AUTH_ERROR_UNREACHABLE)

                raw.contains("Token refresh failed", ignoreCase = true) ->
                    Strings.get(UiString.AUTH_ERROR_SESSION_EXPIRED)

                // Unmatched: keep the raw text in the log and show a generic message.
                else -> {
                    // Truncated to 300 characters to bound the log line.
                    authLogger.w { "unclassified auth failure \u2014 raw: ${raw.take(300)}" }
                    Strings.get(UiString.AUTH_ERROR_GENERIC)
                }
            }
        }
    }
}
