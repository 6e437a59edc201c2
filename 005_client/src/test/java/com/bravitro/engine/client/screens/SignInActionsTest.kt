/*
 * Drives the sign-in screen's e-mail code flow against an AuthStandIn served by a local Ktor CIO
 * server. The first test calls the send and verify actions directly. The other two render
 * SignInScreen in an ImageComposeScene and press its tagged nodes through their semantics actions.
 * Each test builds its own AuthManager on the shared scope with a random address and waits for it
 * to leave Refreshing. stop cancels that scope and shuts the server down.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.bravitro.engine.client.SettingsStore
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.storage.DesktopPaths
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.stubs.AuthStandIn
import com.russhwolf.settings.Settings
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.routing.routing
import java.nio.file.Files
import java.util.UUID
import kotlin.coroutines.ContinuationInterceptor
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/** The sign-in screen's e-mail code actions, and its sign-up driven headless, against the auth stand-in. */
class SignInActionsTest {
    /**
     * Kotlin runs init blocks and property initializers in source order, so the home directory
     * already points at the temp folder when the AuthStandIn and server below are built;
     * runCatching swallows any failure of installIdentity.
     */
    init {
        System.setProperty("user.home", Files.createTempDirectory("sign-in-actions-home").toString())
        runCatching { DesktopPaths.installIdentity("signinactions", "Sign In Actions") }
    }

    private val standIn = AuthStandIn()
    /**
     * Port 0 lets the OS pick a free port; the url below reads the bound one through the
     * suspending resolvedConnectors, hence the runBlocking.
     */
    private val server = embeddedServer(CIO, host = "127.0.0.1", port = 0) { routing { standIn.routes(this) } }.start()
    private val url = "http://127.0.0.1:${runBlocking { server.engine.resolvedConnectors() }.first().port}"
    /**
     * SupervisorJob keeps one failed child from cancelling the managers' other work in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @AfterTest
    fun stop() {
        // The managers' work is cancelled before the server it calls is stopped, with no grace
        // period and no wait.
        scope.cancel()
        server.stop(0, 0)
    }

    @Test
    fun aCodeSignInSendsTheCodeRefusesAWrongOneAndSignsInWithTheMailedOne() = runBlocking {
        val auth = AuthManager(url, "anon-key", scope, "actions-" + UUID.randomUUID())
        // Waits at most 10 s for the manager to settle on a state other than Refreshing;
        // withTimeout throws if it never does.
        withTimeout(10_000) { auth.authState.first { it !is AuthState.Refreshing } }
        val email = "user-${UUID.randomUUID()}@example.com"
        val cooldown = AuthRequest(0)
        val codeSent = mutableStateOf(false)
        val code = mutableStateOf("000000")

        // Sending the code sets codeSent and starts the cooldown, so the cooldown is not finished
        // right after.
        OtpVerifiedAction(auth, email, cooldown, codeSent)()
        assertTrue(codeSent.value)
        assertFalse(cooldown.isFinished)

        // The preset code is refused, and the thrown exception maps to the expired-code text.
        val wrong = assertFailsWith<Exception> { ValidateAndSubmitAction(auth, email, code)() }
        assertEquals(DefaultStrings.get(UiText.AUTH_ERROR_CODE_EXPIRED), AuthState.Error.map(wrong, "unreachable"))

        // lastCode gives the code AuthStandIn recorded for this address; the !! fails the test if
        // none was sent.
        code.value = standIn.lastCode(email)!!
        ValidateAndSubmitAction(auth, email, code)()
        val signedIn = withTimeout(10_000) { auth.authState.first { it is AuthState.SignedIn } as AuthState.SignedIn }
        assertEquals(signedIn.userId, standIn.userIdFor(signedIn.jwt))
    }

    @Test
    fun signUpAsksTheAgeFirstThenTheMailedCodeSignsIn() = runBlocking {
        val auth = AuthManager(url, "anon-key", scope, "screen-" + UUID.randomUUID())
        withTimeout(10_000) { auth.authState.first { it !is AuthState.Refreshing } }
        val email = "screen-${UUID.randomUUID()}@example.com"
        // A device without the age pass: the sign-up asks the age, and keeps it as the pass.
        val agePass = SettingsStore("engine", Settings())
        AgeConfirmation.setPass(agePass, false)
        var signedIn = false
        // The screen's effects resume on this test's thread, between frames, never during one.
        val scene = ImageComposeScene(800, 1200, coroutineContext = coroutineContext[ContinuationInterceptor]!!) {
            SignInScreen(auth) { signedIn = true }
        }
        try {
            // The toggle switches the form to sign-up before the fields are filled; the first
            // submit then stops at the age dialog.
            scene.act(UiKeys.signInModeToggle)
            scene.act(UiKeys.signInEmail, email)
            scene.act(UiKeys.signInPassword, "screen-pass-1")
            scene.act(UiKeys.signInSubmit)
            scene.await { it.find("engine.sign_in.age_dialog.confirm") != null }
            assertNull(standIn.lastCode(email), "no sign-up before the age is confirmed")

            scene.act("engine.sign_in.age_dialog.confirm")
            assertTrue(AgeConfirmation.hasPass(agePass), "the confirmed age is kept as the device's pass")
            // With the age now confirmed, a second submit goes on to the sign-up and the code
            // entry.
            scene.act(UiKeys.signInSubmit)
            scene.await { it.find(UiKeys.signInVerify) != null }
            scene.act(UiKeys.signInOtp, standIn.lastCode(email)!!)
            scene.act(UiKeys.signInVerify)
            scene.await { signedIn }
            assertTrue(auth.authState.value is AuthState.SignedIn)
        } finally {
            scene.close()
        }
    }

    @Test
    fun signingUpAgainWithARegisteredAddressNamesItAndSendsNoCode() = runBlocking {
        val auth = AuthManager(url, "anon-key", scope, "again-" + UUID.randomUUID())
        withTimeout(10_000) { auth.authState.first { it !is AuthState.Refreshing } }
        val email = "again-${UUID.randomUUID()}@example.com"
        // The address is registered and confirmed through the manager before the screen opens, and
        // the code sent for it is kept for the comparison below.
        auth.signUpWithEmailPassword(email, "again-pass-1")
        auth.verifyEmailOtp(email, standIn.lastCode(email)!!)
        val sent = standIn.lastCode(email)
        // A kept pass skips the age dialog, so the submit goes straight to the sign-up.
        AgeConfirmation.setPass(SettingsStore("engine", Settings()), true)
        val scene = ImageComposeScene(800, 1200, coroutineContext = coroutineContext[ContinuationInterceptor]!!) { SignInScreen(auth) {} }
        try {
            scene.act(UiKeys.signInModeToggle)
            scene.act(UiKeys.signInEmail, email)
            scene.act(UiKeys.signInPassword, "again-pass-2")
            scene.act(UiKeys.signInSubmit)
            scene.await { it.find(UiKeys.signInNotice) != null }
            // joinToString turns the node's Text list into one string to compare with the
            // formatted message.
            assertEquals(DefaultStrings.format(UiText.SIGN_UP_ALREADY_REGISTERED, email), scene.find(UiKeys.signInNotice)!!.config[SemanticsProperties.Text].joinToString())
            assertEquals(sent, standIn.lastCode(email), "no new code is sent")
        } finally {
            scene.close()
        }
    }

    private fun ImageComposeScene.frame() {
        // Sends apply notifications for state written outside composition, such as by a semantics
        // action, so the render sees it.
        Snapshot.sendApplyNotifications()
        render()
    }

    /**
     * Searches each semantics owner of the scene in turn and returns the first node tagged tag, or
     * null.
     */
    private fun ImageComposeScene.find(tag: String): SemanticsNode? =
        semanticsOwners.firstNotNullOfOrNull { it.unmergedRootSemanticsNode.find(tag) }

    /**
     * Depth-first over the unmerged tree: the node itself first, then each child's subtree in
     * order.
     */
    private fun SemanticsNode.find(tag: String): SemanticsNode? =
        if (config.getOrNull(SemanticsProperties.TestTag) == tag) this else children.firstNotNullOfOrNull { it.find(tag) }

    /**
     * The tagged node need not carry the action itself; this returns the first node, it or a
     * descendant, that pick accepts.
     */
    private fun SemanticsNode.withAction(pick: (SemanticsNode) -> Boolean): SemanticsNode? =
        if (pick(this)) this else children.firstNotNullOfOrNull { it.withAction(pick) }

    /** Clicks the node tagged [tag], or types [text] into it. */
    private suspend fun ImageComposeScene.act(tag: String, text: String? = null) {
        // Waits for the node up to the timeout; after that the !! calls throw if the node, a node
        // with the action, or its handler is absent.
        await { it.find(tag) != null }
        val node = find(tag)!!
        if (text == null) {
            node.withAction { it.config.getOrNull(SemanticsActions.OnClick) != null }!!.config[SemanticsActions.OnClick].action!!()
        } else {
            node.withAction { it.config.getOrNull(SemanticsActions.SetText) != null }!!.config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        }
        // A frame after each action lets the change reach the composition before the next lookup.
        frame()
    }

    /**
     * Polls every 50 ms for up to 15 s, rendering before each check; a timeout throws
     * TimeoutCancellationException.
     */
    private suspend fun ImageComposeScene.await(done: (ImageComposeScene) -> Boolean) = withTimeout(15_000) {
        while (true) {
            frame()
            if (done(this@await)) break
            kotlinx.coroutines.delay(50)
        }
    }
}
