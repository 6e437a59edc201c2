package com.bravitro.engine.client.screens

import androidx.compose.runtime.mutableStateOf
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.storage.DesktopPaths
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.stubs.AuthStandIn
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.routing.routing
import java.nio.file.Files
import java.util.UUID
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/** The sign-in screen's e-mail code actions, against the auth stand-in. */
class SignInActionsTest {
    init {
        System.setProperty("user.home", Files.createTempDirectory("sign-in-actions-home").toString())
        runCatching { DesktopPaths.installIdentity("signinactions", "Sign In Actions") }
    }

    private val standIn = AuthStandIn()
    private val server = embeddedServer(CIO, host = "127.0.0.1", port = 0) { routing { standIn.routes(this) } }.start()
    private val url = "http://127.0.0.1:${runBlocking { server.engine.resolvedConnectors() }.first().port}"
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @AfterTest
    fun stop() {
        scope.cancel()
        server.stop(0, 0)
    }

    @Test
    fun aCodeSignInSendsTheCodeRefusesAWrongOneAndSignsInWithTheMailedOne() = runBlocking {
        val auth = AuthManager(url, "anon-key", scope, "actions-" + UUID.randomUUID())
        withTimeout(10_000) { auth.authState.first { it !is AuthState.Refreshing } }
        val email = "user-${UUID.randomUUID()}@example.com"
        val cooldown = AuthRequest(0)
        val codeSent = mutableStateOf(false)
        val code = mutableStateOf("000000")

        OtpVerifiedAction(auth, email, cooldown, codeSent)()
        assertTrue(codeSent.value)
        assertFalse(cooldown.isFinished)

        val wrong = assertFailsWith<Exception> { ValidateAndSubmitAction(auth, email, code)() }
        assertEquals(DefaultStrings.get(UiText.AUTH_ERROR_CODE_EXPIRED), AuthState.Error.map(wrong, "unreachable"))

        code.value = standIn.lastCode(email)!!
        ValidateAndSubmitAction(auth, email, code)()
        val signedIn = withTimeout(10_000) { auth.authState.first { it is AuthState.SignedIn } as AuthState.SignedIn }
        assertEquals(signedIn.userId, standIn.userIdFor(signedIn.jwt))
    }
}
