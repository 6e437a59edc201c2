package com.bravitro.engine.client.screens

import androidx.compose.foundation.clickable
import androidx.compose.material3.Text
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.destroy
import com.arkivanov.essenty.lifecycle.resume
import com.bravitro.engine.client.nav.HomeTabsComponent
import com.bravitro.engine.client.nav.NavDestination
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.ReadingAppearance
import javax.swing.SwingUtilities
import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** The home screen composed headless: its rail opens the shortcuts panel beside the chats; a first home offers the themes once. */
class HomeScreenTest {
    /**
     * The lifecycle is resumed before the component is made, and the returned pair lets a test
     * drive the component and read the scene.
     */
    private fun homeScene(lifecycle: LifecycleRegistry, width: Int = 1200, onOpenSettings: () -> Unit = {}) = onUiThread {
        lifecycle.resume()
        val home = HomeTabsComponent(DefaultComponentContext(lifecycle))
        // The chats pane calls openDrawer when clicked if the layout passes one; the callback may
        // be null.
        home to ImageComposeScene(width, 800) {
            HomeTabsScreen(
                component = home,
                chatIndex = { Text("index") },
                onOpenSettings = onOpenSettings,
                settingsPane = {},
                allFilesPane = {},
                onOpenAllFiles = {},
                chatsContent = { openDrawer -> Text("chats", Modifier.testTag("chats").clickable { openDrawer?.invoke() }) },
                projectsContent = { Text("projects") },
            )
        }
    }

    @Test
    fun theRailOpensTheShortcutsPanel() {
        val lifecycle = LifecycleRegistry()
        val (home, scene) = homeScene(lifecycle)
        try {
            assertTrue(tagShown(scene, "engine.home.nav_rail"), "the wide home shows its rail")
            onUiThread { home.toggleSelection(NavDestination.Shortcuts) }
            assertTrue(tagShown(scene, "engine.shortcuts.text_size"), "the shortcuts panel shows the text size row")
        } finally {
            onUiThread { scene.close(); lifecycle.destroy() }
        }
    }

    @Test
    fun theNarrowHomesGlassDrawerOpensTheSettings() {
        // The card flag is set to seen before composing, and reset in finally, so this test starts
        // without the themes card.
        AppSettings.markThemesCardSeen()
        var settingsOpened = false
        val lifecycle = LifecycleRegistry()
        val (_, scene) = homeScene(lifecycle, width = 500, onOpenSettings = { settingsOpened = true })
        try {
            act(scene, "chats") { it.config.getOrNull(SemanticsActions.OnClick)?.action?.invoke() }
            act(scene, "engine.home.nav.settings") { it.config.getOrNull(SemanticsActions.OnClick)?.action?.invoke() }
            assertTrue(settingsOpened, "the drawer's settings item opens the settings")
        } finally {
            onUiThread { scene.close(); lifecycle.destroy() }
            AppSettings.resetThemesCardSeen()
        }
    }

    @Test
    fun theThemesCardShowsOnAFirstHomeAndNotAgainOnceChosen() {
        // The default appearance and a cleared card flag make this a first home.
        AppSettings.applySettings(ReadingAppearance())
        AppSettings.resetThemesCardSeen()
        var settingsOpened = false
        val lifecycle = LifecycleRegistry()
        val (_, scene) = homeScene(lifecycle, onOpenSettings = { settingsOpened = true })
        try {
            assertTrue(tagShown(scene, "engine.themes_card"), "a first home shows the themes card")
            act(scene, "engine.themes_card.choose") { it.config.getOrNull(SemanticsActions.OnClick)?.action?.invoke() }
            assertTrue(settingsOpened && AppSettings.themesCardSeenFlow.value, "choosing opens the settings and marks the card seen")
        } finally {
            onUiThread { scene.close(); lifecycle.destroy() }
        }
        val again = LifecycleRegistry()
        // A second home, with a new lifecycle, reads the same global flag that the choice set.
        val (_, next) = homeScene(again)
        try {
            // Only 1 second of polling is used because the card is expected to be absent, and
            // tagShown returns false only after its wait runs out.
            assertFalse(tagShown(next, "engine.themes_card", 1_000), "the card does not come back")
        } finally {
            onUiThread { next.close(); again.destroy() }
            AppSettings.resetThemesCardSeen()
        }
    }

    /**
     * Renders and searches for the tag on the UI thread every 50 ms until waitMs passes; a match
     * returns at once.
     */
    private fun tagShown(scene: ImageComposeScene, tag: String, waitMs: Long = 10_000): Boolean {
        val deadline = System.currentTimeMillis() + waitMs
        while (System.currentTimeMillis() < deadline) {
            if (onUiThread { scene.render(); scene.semanticsOwners.any { it.unmergedRootSemanticsNode.hasTag(tag) } }) return true
            Thread.sleep(50)
        }
        return false
    }

    private fun SemanticsNode.hasTag(tag: String): Boolean =
        config.getOrNull(SemanticsProperties.TestTag) == tag || children.any { it.hasTag(tag) }

    /**
     * invokeAndWait returns only after the block has run on the event thread, so result is set by
     * then, and runCatching carries any thrown exception back to be rethrown here. Calling this
     * from the event thread itself makes invokeAndWait throw.
     */
    private fun <T> onUiThread(block: () -> T): T {
        var result: Result<T>? = null
        SwingUtilities.invokeAndWait { result = runCatching(block) }
        return result!!.getOrThrow()
    }
}
