package com.bravitro.engine.client.screens

import androidx.compose.material3.Text
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.destroy
import com.arkivanov.essenty.lifecycle.resume
import com.bravitro.engine.client.nav.HomeTabsComponent
import com.bravitro.engine.client.nav.NavDestination
import javax.swing.SwingUtilities
import kotlin.test.Test
import kotlin.test.assertTrue

/** The home screen composed headless: its rail opens the shortcuts panel beside the chats. */
class HomeScreenTest {
    @Test
    fun theRailOpensTheShortcutsPanel() {
        val lifecycle = LifecycleRegistry()
        val (home, scene) = onUiThread {
            lifecycle.resume()
            val home = HomeTabsComponent(DefaultComponentContext(lifecycle))
            home to ImageComposeScene(1200, 800) {
                HomeTabsScreen(
                    component = home,
                    chatIndex = { Text("index") },
                    onOpenSettings = {},
                    settingsPane = {},
                    allFilesPane = {},
                    onOpenAllFiles = {},
                    chatsContent = { Text("chats") },
                    projectsContent = { Text("projects") },
                )
            }
        }
        try {
            assertTrue(tagShown(scene, "engine.home.nav_rail"), "the wide home shows its rail")
            onUiThread { home.toggleSelection(NavDestination.Shortcuts) }
            assertTrue(tagShown(scene, "engine.shortcuts.text_size"), "the shortcuts panel shows the text size row")
        } finally {
            onUiThread { scene.close(); lifecycle.destroy() }
        }
    }

    private fun tagShown(scene: ImageComposeScene, tag: String): Boolean {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            if (onUiThread { scene.render(); scene.semanticsOwners.any { it.unmergedRootSemanticsNode.hasTag(tag) } }) return true
            Thread.sleep(50)
        }
        return false
    }

    private fun SemanticsNode.hasTag(tag: String): Boolean =
        config.getOrNull(SemanticsProperties.TestTag) == tag || children.any { it.hasTag(tag) }

    private fun <T> onUiThread(block: () -> T): T {
        var result: Result<T>? = null
        SwingUtilities.invokeAndWait { result = runCatching(block) }
        return result!!.getOrThrow()
    }
}
