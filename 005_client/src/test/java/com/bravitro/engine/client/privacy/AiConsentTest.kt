package com.bravitro.engine.client.privacy

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.screens.privacy.PrivacyScreen
import com.bravitro.engine.client.net.AccountStateStore
import com.russhwolf.settings.PropertiesSettings
import java.util.Properties
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlin.time.Clock
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing
import javax.swing.SwingUtilities

/** The AI-consent choice: asked before AI use, stored per account on this device, kept over a restart. */
class AiConsentTest {
    private val settings = PropertiesSettings(Properties())
    private val spec = DesktopFlavor.load(setting = { _, _ -> null })
    private val stores = mutableListOf<AccountStateStore>()

    /** A fresh start of the client for [user], over the same device settings. */
    private fun start(user: String): AiPermissionGate {
        val auth = MutableStateFlow<AuthState>(AuthState.SignedIn("jwt", user, Clock.System.now() + 1.hours))
        return AccountStateStore(spec, auth, settings = settings).also { stores += it }.authManager
    }

    @AfterTest
    fun close() = stores.forEach { it.dispose() }

    @Test
    fun aiUseWaitsForTheChoiceWhichIsStoredPerAccount() = runBlocking<Unit> {
        val gate = start("u-1")
        // No choice yet: a background call is refused, a user call opens the prompt and a decline blocks it.
        assertFailsWith<PermissionDeniedException> { gate.requestPermission(forceRefresh = false) }
        val declined = async(start = CoroutineStart.UNDISPATCHED) { runCatching { gate.requestPermission() } }
        assertTrue(gate.prompting.value)
        gate.decline()
        assertIs<AiPermissionDeclinedException>(declined.await().exceptionOrNull())
        assertFailsWith<PermissionDeniedException> { gate.requestPermission(forceRefresh = false) }

        val accepted = async(start = CoroutineStart.UNDISPATCHED) { gate.requestPermission() }
        gate.accept()
        accepted.await()
        // Stored: after a restart the same account is not asked again; another account on this device is.
        start("u-1").requestPermission(forceRefresh = false)
        assertFailsWith<PermissionDeniedException> { start("u-2").requestPermission(forceRefresh = false) }
    }

    @Test
    fun theConsentSheetShowsWhileACallWaitsAndItsAcceptLetsTheCallGoOn() = runBlocking<Unit> {
        val gate = start("u-3")
        val waiting = async(start = CoroutineStart.UNDISPATCHED) { runCatching { gate.requestPermission() } }
        var privacy = 0
        // Scenes live on the UI thread, as in the app: state other code writes there reaches them on that thread only.
        val scene = onUiThread { ImageComposeScene(800, 900, coroutineContext = Dispatchers.Swing) { AiConsentSheet(gate, onPrivacy = { privacy++ }) } }
        try {
            onUiThread { scene.render() }
            scene.click("engine.privacy.open")
            assertEquals(1, privacy)
            assertTrue(gate.prompting.value, "opening the privacy pages leaves the choice open")
            scene.click("ai_consent_accept")
        } finally {
            onUiThread { scene.close() }
        }
        assertTrue(waiting.await().isSuccess)
        assertFalse(gate.prompting.value)

        // The privacy pages it opens (route Privacy) name the recipients in the section asked for.
        val pages = onUiThread { ImageComposeScene(800, 1600, coroutineContext = Dispatchers.Swing) { PrivacyScreen(section = "who-does-the-work", onBack = {}) } }
        try {
            onUiThread { pages.render(); pages.render() }
            assertTrue(onUiThread { pages.nodes() }.any { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { "DeepInfra" in it.text } })
        } finally {
            onUiThread { pages.close() }
        }
    }

    private fun ImageComposeScene.nodes(): List<SemanticsNode> {
        fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
        return semanticsOwners.flatMap { it.unmergedRootSemanticsNode.all() }
    }

    private fun <T> onUiThread(block: () -> T): T {
        var result: Result<T>? = null
        SwingUtilities.invokeAndWait { result = runCatching(block) }
        return result!!.getOrThrow()
    }

    private fun ImageComposeScene.click(tag: String) = onUiThread {
        val node = nodes().first { it.config.getOrNull(SemanticsProperties.TestTag) == tag }
        val at = node.boundsInWindow.center
        sendPointerEvent(PointerEventType.Press, at)
        sendPointerEvent(PointerEventType.Release, at)
        render()
    }
}
