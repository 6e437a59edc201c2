package com.bravitro.engine.client

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.destroy
import com.arkivanov.essenty.lifecycle.resume
import com.bravitro.engine.client.desktop.DesktopDomainAdapter
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.stubs.StandIns
import javax.swing.SwingUtilities
import kotlin.test.Test
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

class EngineStartTest {
    @Test
    fun theShippedFlavorOpensOnTheSignInScreen() {
        val server = StandIns("http://127.0.0.1").start("127.0.0.1", 0)
        val base = "http://127.0.0.1:" + runBlocking { server.engine.resolvedConnectors().first().port }
        val spec = DesktopFlavor.load(setting = { p, _ -> base.takeIf { p == "engine.daemon.url" || p == "engine.auth.url" } })
        val lifecycle = LifecycleRegistry()
        // Decompose navigates on the UI thread, as in the desktop main.
        val scene = onUiThread {
            lifecycle.resume()
            val context = DefaultComponentContext(lifecycle)
            ImageComposeScene(1024, 768) { Engine.start(spec, context, DesktopDomainAdapter) }
        }
        try {
            val deadline = System.currentTimeMillis() + 30_000
            var signIn = false
            while (!signIn && System.currentTimeMillis() < deadline) {
                Thread.sleep(100)
                signIn = onUiThread {
                    scene.render()
                    scene.semanticsOwners.any { it.unmergedRootSemanticsNode.hasTag("engine.route.SignIn") }
                }
            }
            assertTrue(signIn, "the sign-in screen is shown")
        } finally {
            onUiThread { scene.close(); lifecycle.destroy() }
            server.stop()
        }
    }

    private fun SemanticsNode.hasTag(tag: String): Boolean =
        config.getOrNull(SemanticsProperties.TestTag) == tag || children.any { it.hasTag(tag) }

    private fun <T> onUiThread(block: () -> T): T {
        var result: Result<T>? = null
        SwingUtilities.invokeAndWait { result = runCatching(block) }
        return result!!.getOrThrow()
    }
}
