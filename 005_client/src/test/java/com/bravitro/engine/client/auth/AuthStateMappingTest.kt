/*
 * Checks how AuthState.Error turns raw auth messages and thrown exceptions into lines from
 * DefaultStrings. Raw text is matched against rules in order, and text matching no rule gets the
 * generic line. A ConnectException maps to the unreachable line. An AuthWrapperException around an
 * expired code gives the recovery-code-used line with the expired-code line formatted into it.
 */
package com.bravitro.engine.client.auth

import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiText
import java.net.ConnectException
import kotlin.test.Test
import kotlin.test.assertEquals

class AuthStateMappingTest {
    /**
     * Builds an Error from the raw text and reads the line it localizes to.
     */
    private fun describe(raw: String) = AuthState.Error(raw).localizedDescription

    @Test
    fun authFailuresMapToTheirOwnLines() {
        assertEquals(DefaultStrings.get(UiText.AUTH_ERROR_INVALID_CREDENTIALS), describe("Invalid login credentials"))
        assertEquals(DefaultStrings.get(UiText.AUTH_ERROR_EMAIL_EXISTS), describe("User already been registered"))
        assertEquals(DefaultStrings.get(UiText.AUTH_ERROR_CODE_EXPIRED), describe("Token has expired or is invalid"))
        // The weak-password line is formatted with 10, although the raw message speaks of 6
        // characters.
        assertEquals(DefaultStrings.format(UiText.AUTH_ERROR_WEAK_PASSWORD, "10"), describe("Password should be at least 6 characters"))
        // The first matching rule wins: a message naming two codes gets the earlier one's line.
        assertEquals(DefaultStrings.get(UiText.AUTH_ERROR_INVALID_CREDENTIALS), describe("invalid_credentials after rate limit"))
        assertEquals(DefaultStrings.get(UiText.AUTH_ERROR_GENERIC), describe("something else"))
    }

    @Test
    fun thrownFailuresAreClassifiedAndASpentRecoveryCodeIsWrapped() {
        val unreachable = DefaultStrings.get(UiText.AUTH_ERROR_UNREACHABLE)
        // The exception alone decides this one: it gives the unreachable line, and that also
        // happens to be the tag's name.
        assertEquals(unreachable, AuthState.Error.map(ConnectException("Connection refused"), "unreachable"))
        // A null message is classified by the tag.
        assertEquals(DefaultStrings.get(UiText.AUTH_ERROR_GENERIC), AuthState.Error.map(IllegalStateException(), "no-tag"))
        val expired = DefaultStrings.get(UiText.AUTH_ERROR_CODE_EXPIRED)
        // The inner message otp_expired maps to the expired-code line, and the wrapper puts that
        // line inside the recovery-code-used text.
        assertEquals(
            DefaultStrings.format(UiText.AUTH_ERROR_RECOVERY_CODE_USED, expired),
            AuthState.Error.map(AuthWrapperException(Exception("otp_expired")), "unreachable"),
        )
    }
}
