/*
 * Renders the memory feature's review screens to PNG files by walking every scenario across both
 * viewports and both light and dark themes. A scenario names a panel (a settings page, the chat
 * index or the notice), plus optional tags to click and an anchor to scroll to.
 * MemoryReviewContent picks the composable for the panel. renderMemoryReview builds a fresh
 * dispatcher, view model and ImageComposeScene for each frame, drives the scene through
 * CaptureRenderer and writes the capture. The UI language is global state: it is set for each
 * frame and reset to English at the end, and a failing frame is counted and logged instead of
 * stopping the run.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.client.desktop.DesktopFlavor
import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.memory.UserMemoryDto
import com.bravitro.engine.api.memory.UserMemoryKind
import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.render.Panel.Chats as ChatsPanel
import com.bravitro.engine.client.render.Panel.Notice as NoticePanel
import com.bravitro.engine.client.render.Panel.Settings as SettingsPanel
import com.bravitro.engine.client.render.component.ComponentFactory
import com.bravitro.engine.client.render.storeshots.MemoryPreferencesFactory
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.StoreShotProviders
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.render.storeshots.PngWriter
import com.bravitro.engine.client.screens.chat.ChatIndexPane
import com.bravitro.engine.client.screens.chat.ChatListState
import com.bravitro.engine.client.screens.settings.MemoryNotice
import com.bravitro.engine.client.screens.settings.SettingsViewModel
import com.bravitro.engine.client.screens.settings.Screen
import com.bravitro.engine.client.screens.settings.SettingsContent
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.client.theme.ThemePalette
import com.bravitro.engine.client.theme.AppSettings
import com.russhwolf.settings.Settings
import kotlinx.coroutines.CoroutineScope
import java.io.File

internal const val memoryReviewTag = "memory-review"

/**
 * The pixel size is dp times density. The phone renders at 750x1624 (375x812 at 2f) and the
 * desktop at 1280x900.
 */
private val viewports = listOf(
    Viewport("phone", 375, 812, 2f),
    Viewport("desktop", 1280, 900, 1f),
)

/**
 * Only chat-3 has memory switched on, which is what the chat-menu-switch-on scenario opens the
 * menu of.
 */
private val sessionFixtures = listOf(
    createSession("chat-1", "Note to my landlord about the heater"),
    createSession("chat-2", "How to store basil"),
    createSession("chat-3", "Divorce: splitting a joint savings account", memoryOn = true),
)

/**
 * Eleven scenarios times two viewports times two themes give 44 frames. Each key goes into the
 * file name, tags are clicked in list order after the first settle, and note is a scroll anchor
 * applied after the clicks.
 */
private val scenarios = listOf(
    // Populated list.
    ScreenSpec2("memories", SettingsPanel(Screen.MEMORIES)),
    // Empty state.
    ScreenSpec2("memories-empty", SettingsPanel(Screen.MEMORIES, memories = emptyList())),
    // Full state.
    ScreenSpec2("memories-full", SettingsPanel(Screen.MEMORIES, full = true)),
    // Clear confirmation.
    ScreenSpec2(
        "memories-clear-confirm",
        SettingsPanel(Screen.MEMORIES),
        tags = listOf("engine.profile.memories.clear"),
    ),
    // Profile, scrolled to its memory setting.
    ScreenSpec2("profile-memory", SettingsPanel(Screen.PROFILE), note = "engine.profile.memory"),
    // The chat menu, and with one chat switched on.
    ScreenSpec2("chat-menu", ChatsPanel, tags = listOf(UiTestTags.chatIndexMenuKey("chat-1"))),
    ScreenSpec2("chat-menu-switch-on", ChatsPanel, tags = listOf(UiTestTags.chatIndexMenuKey("chat-3"))),
    // Turn-off confirmation.
    ScreenSpec2(
        "chat-off-confirm",
        ChatsPanel,
        tags = listOf(UiTestTags.chatIndexMenuKey("chat-1"), UiTestTags.chatIndexMemoryOffKey("chat-1")),
    ),
    // The introductory notice.
    ScreenSpec2("notice", NoticePanel),
    // German and Russian variants.
    ScreenSpec2("memories-de", SettingsPanel(Screen.MEMORIES), target = Language.GERMAN),
    ScreenSpec2("chat-menu-ru", ChatsPanel, target = Language.RUSSIAN, tags = listOf(UiTestTags.chatIndexMenuKey("chat-1"))),
)

@Composable
private fun MemoryReviewContent(scenario: ScreenSpec2, root: SettingsViewModel?) {
    // For the settings and notice panels, checkNotNull turns a null root into an
    // IllegalStateException, which the frame loop counts as a failed frame.
    when (scenario.spec) {
        is SettingsPanel -> SettingsContent(checkNotNull(root), {}, ComponentFactory.flagsEnabled, withNav = true)

        // The chat panel ignores root and uses the session fixtures with chat-1 active; its
        // callbacks do nothing because only the drawn state is captured.
        ChatsPanel ->
            ChatIndexPane(
                state = ChatListState.ReadyState("review", sessionFixtures),
                activeSessionId = "chat-1",
                onOpenChat = { _ -> },
                onNewChat = {},
                onRetry = {},
                onRenameChat = { _, _ -> },
                onDeleteChat = { _ -> },
                onMemoryOffChat = { _, _ -> },
            )

        // The notice is composed after the settings content, with a new Settings instance and a
        // callback that always returns true.
        NoticePanel -> {
            SettingsContent(checkNotNull(root), {}, ComponentFactory.flagsEnabled, withNav = true)
            MemoryNotice(Settings(), { true })
        }
    }
}

/**
 * Renders the memory feature's review screens — the notice, the memories page (populated, empty
 * and full), its clear confirmation, the profile setting, the chat menu and its turn-off
 * confirmation — at every viewport, light and dark, into [outDir].
 *
 * @return the number of frames that failed to render
 */
@OptIn(ExperimentalComposeUiApi::class)
fun renderMemoryReview(outDir: File): Int {
    // Sets the JVM preferences factory before anything reads java.util.prefs, since that property
    // is only consulted when the factory is first loaded.
    System.setProperty(
        "java.util.prefs.PreferencesFactory",
        MemoryPreferencesFactory::class.java.name,
    )
    // Copies the current app settings and changes only the accent, so every frame uses the Blue
    // palette.
    AppSettings.applySettings(AppSettings.state.value.copy(accent = ThemePalette.Blue))

    outDir.mkdirs()

    val payload = FlavorSpecPayload(SemVer("1.0.0"))

    // Frame counts every attempt, including failed ones, so file numbers stay fixed: 01 is
    // memories light phone, 02 memories dark phone and 03 memories light desktop. The %02d pad
    // grows to three digits past 99 frames.
    var frame = 0
    var failed = 0

    for (scenario in scenarios) {
        for (viewport in viewports) {
            for (dark in listOf(false, true)) {
                frame++
                val out = File(outDir, "%02d-%s-%s-%s.png".format(frame, scenario.key, if (dark) "dark" else "light", viewport.id))
                try {
                    // The language is global, so it must be set before the resolver is built; the
                    // resolver reads it back from LanguageSettings.
                    LanguageSettings.setLanguage(scenario.target)
                    val resolver = resolver(payload.copyBundle, LanguageSettings.language)

                    // A new dispatcher for each frame is shared by the view model's scope and the
                    // scene, so settling the driver runs both.
                    val dispatcher = QueueDispatcher()
                    // Only a SettingsPanel carries a page, memory list and full flag; chat and
                    // notice scenarios fall back to the fixtures, not full, and Screen.MAIN.
                    val spec = scenario.spec as? SettingsPanel
                    val root = ComponentFactory.createScreen(
                        strings = resolver,
                        scope = CoroutineScope(dispatcher),
                        account =
                            ComponentFactory.readerAccount.copy(
                                memories = spec?.memories ?: memoryFixtures,
                                memoriesFull = spec?.full == true,
                            ),
                        screen = spec?.page ?: Screen.MAIN,
                    )

                    // With the phone viewport, this gives width (375 * 2f).toInt() = 750.
                    val scene =
                        ImageComposeScene(
                            width = (viewport.widthDp * viewport.density).toInt(),
                            height = (viewport.heightDp * viewport.density).toInt(),
                            density = Density(viewport.density),
                            layoutDirection = LayoutDirection.Ltr,
                            coroutineContext = dispatcher,
                        ) {
                            StoreShotProviders(DesktopFlavor.load(), payload, scenario.target, LayoutDirection.Ltr, resolver, dark) {
                                MemoryReviewContent(scenario, root)
                            }
                        }
                    // The inner finally closes the scene even when clicking or capturing throws;
                    // the exception then reaches the outer catch.
                    try {
                        val driver = CaptureRenderer(scene, dispatcher)
                        // Settles the first composition before any clicks; each click or scroll is
                        // followed by its own settle so the next step sees the updated UI.
                        driver.settle()
                        for (tag in scenario.tags) {
                            driver.clickTag(tag)
                            driver.settle(30)
                        }
                        scenario.note?.let {
                            driver.scrollToAnchor(it, 0f)
                            driver.settle(30)
                        }
                        PngWriter.write(driver.capture(), out)
                    } finally {
                        scene.close()
                    }
                    println("[renderScreens] ${out.path}")
                } catch (e: Throwable) {
                    failed++
                    System.err.println("[renderScreens] ${out.name}: FAILED ${e::class.simpleName}: ${e.message}")
                    e.printStackTrace()
                }
            }
        }
    }

    // Restores English so code that runs after the review does not inherit the last scenario's
    // language.
    LanguageSettings.setLanguage(Language.ENGLISH)
    // The written count is frame - failed: 44 frames with 2 failures report 42 written.
    println("[renderScreens] memory review: ${frame - failed} written, $failed failed → ${outDir.absolutePath}")
    // Returns 0 when every frame was written.
    return failed
}
