/*
 * Runs AuthManager's sign-up, sign-in, wrong-password, password-reset, sign-out, restart and
 * revocation flows against an AuthStandIn served by an embedded CIO server on a local port. Each
 * test instance gets a random flavor and email, so its saved session and account don't meet
 * another test's. The helper extensions wait on authState for the state a step needs, each within
 * 10 s. The codes a user would get by mail are read back from the AuthStandIn with lastCode.
 */
package com.bravitro.engine.client.auth

import com.bravitro.engine.client.storage.DesktopPaths
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.stubs.AuthStandIn
import io.github.jan.supabase.auth.auth
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.routing.routing
import java.nio.file.Files
import java.util.UUID
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNotEquals
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/** The sign-in jobs through [AuthManager], against the auth stand-in. */
class AuthJobsTest {
    init {
        // Saved sessions go under a throw-away home, not the user's.
        System.setProperty("user.home", Files.createTempDirectory("auth-jobs-home").toString())
        // runCatching drops any exception from installIdentity, so constructing the test goes on
        // either way.
        runCatching { DesktopPaths.installIdentity("authjobs", "Auth Jobs") }
    }

    private val standIn = AuthStandIn()
    /**
     * Port 0 lets the system choose a free port; url below reads the bound port back from the
     * resolved connectors.
     */
    private val server = embeddedServer(CIO, host = "127.0.0.1", port = 0) { routing { standIn.routes(this) } }.start()
    private val url = "http://127.0.0.1:${runBlocking { server.engine.resolvedConnectors() }.first().port}"
    /**
     * With a SupervisorJob, one failing child does not cancel the other jobs in the scope. stop()
     * cancels the scope after each test.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Managers built with the same flavor and url share a saved session, which the restart test
     * relies on. The random suffix keeps that saved session within this test instance.
     */
    private val flavor = "jobs-" + UUID.randomUUID()
    private val email = "user-${UUID.randomUUID()}@example.com"
    private val password = "correct horse battery"

    private fun manager() = AuthManager(url, "anon-key", scope, flavor)

    /**
     * Waits until authState has moved past Refreshing, whatever state it settles in.
     */
    private suspend fun AuthManager.settled(): AuthState =
        withTimeout(10_000) { authState.first { it !is AuthState.Refreshing } }

    private suspend fun AuthManager.signedIn(): AuthState.SignedIn =
        withTimeout(10_000) { authState.first { it is AuthState.SignedIn } as AuthState.SignedIn }

    private suspend fun AuthManager.signedOut() {
        withTimeout(10_000) { authState.first { it == AuthState.Anonymous } }
    }

    /** Signs up and confirms by the mailed code. */
    private suspend fun AuthManager.registered(): AuthState.SignedIn {
        // Sign-up starts only once the manager has left its Refreshing state.
        settled()
        assertEquals(SignUpOutcome.CODE_SENT, signUpWithEmailPassword(email, password))
        // The confirmation code comes from the AuthStandIn's record for this email. The !! fails
        // the test if no code was sent.
        verifyEmailOtp(email, standIn.lastCode(email)!!)
        return signedIn()
    }

    @AfterTest
    fun stop() {
        // The scope is cancelled before the server stops.
        scope.cancel()
        server.stop(0, 0)
    }

    @Test
    fun signUpAndConfirmByCodeSignsIn() = runBlocking {
        val session = manager().registered()
        assertEquals(session.userId, standIn.userIdFor(session.jwt))
    }

    @Test
    fun signInWithEmailAndPassword() = runBlocking {
        val auth = manager()
        val first = auth.registered()
        auth.signOut()
        auth.signedOut()
        auth.signInWithEmailPassword(email, password)
        assertEquals(first.userId, auth.signedIn().userId)
    }

    @Test
    fun aWrongPasswordShowsTheMappedMessage() = runBlocking {
        val auth = manager()
        auth.registered()
        auth.signOut()
        val error = assertFailsWith<Exception> { auth.signInWithEmailPassword(email, "wrong password!") }
        // The exception from the wrong password maps to the invalid-credentials line. Here the tag
        // passed to map is not what decides the result.
        assertEquals(DefaultStrings.get(UiText.AUTH_ERROR_INVALID_CREDENTIALS), AuthState.Error.map(error, "unreachable"))
        // After the failed sign-in, the manager is back to Anonymous.
        auth.signedOut()
    }

    @Test
    fun aPasswordResetByCodeSetsTheNewPassword() = runBlocking {
        val auth = manager()
        auth.registered()
        auth.signOut()
        auth.sendPasswordReset(email)
        // The reset code is read from the AuthStandIn in the same way as the sign-up code.
        auth.resetPasswordWithCode(email, standIn.lastCode(email)!!, "another long password")
        auth.signOut()
        auth.signedOut()
        // Signing in with the new password proves the reset took effect.
        auth.signInWithEmailPassword(email, "another long password")
        auth.signedIn()
        Unit
    }

    @Test
    fun signOutEndsTheSession() = runBlocking {
        val auth = manager()
        val session = auth.registered()
        auth.signOut()
        auth.signedOut()
        // After signOut, the AuthStandIn no longer resolves the old jwt to any user.
        assertEquals(null, standIn.userIdFor(session.jwt))
    }

    @Test
    fun aSessionSurvivesARestartAndRefreshesByItsRefreshToken() = runBlocking {
        val first = manager()
        val userId = first.registered().userId
        // Kept so the refresh below can be shown to have replaced the refresh token.
        val refreshToken = first.supabaseClient.auth.currentSessionOrNull()!!.refreshToken
        // A new manager stands for the next start of the program.
        val restarted = manager()
        // The new manager reaches SignedIn for the same user without being given credentials,
        // restoring the session saved under the shared flavor and url.
        assertEquals(userId, restarted.signedIn().userId)
        assertEquals(SessionRefreshResult.REFRESHED, restarted.refreshSession())
        // A successful refresh leaves the client holding a different refresh token.
        assertNotEquals(refreshToken, restarted.supabaseClient.auth.currentSessionOrNull()!!.refreshToken)
    }

    @Test
    fun aRevokedSessionReturnsToSignIn() = runBlocking {
        val auth = manager()
        val session = auth.registered()
        // The account is deleted on the server, so its session can no longer be refreshed.
        standIn.deleteUser(session.userId)
        assertEquals(SessionRefreshResult.REFUSED, auth.refreshSession())
        auth.signedOut()
        // After REFUSED, the manager drops to Anonymous and publishes the session-expired line on
        // errors.
        assertEquals(DefaultStrings.get(UiText.AUTH_ERROR_SESSION_EXPIRED), auth.errors.value)
    }
}
