/*
 * Renders a fixed set of memory-related UI scenarios offscreen and writes each one as a PNG.
 * renderMemoryReview walks every scenario, device and light/dark combination. For each capture it
 * builds a dispatcher, a settings view model and an ImageComposeScene, and MemoryContent picks
 * what to draw from the scenario's content. The preferences factory, the accent and the locale are
 * process-wide settings changed here. The locale is switched per capture and reset to English
 * after the loop, and the count of failed captures is returned.
 */
package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.memory.UserMemoryDto
import com.bravitro.engine.api.memory.UserMemoryKind
import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.render.component.ComponentFactory
import com.bravitro.engine.client.render.storeshots.CaptureDispatcher
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.render.storeshots.PreferencesFactoryImpl
import com.bravitro.engine.client.render.storeshots.StoreShotProviders
import com.bravitro.engine.client.render.storeshots.writePng
import com.bravitro.engine.client.screens.chats.ChatPanel
import com.bravitro.engine.client.screens.chats.ChatPanelState
import com.bravitro.engine.client.screens.settings.MemoryNotice
import com.bravitro.engine.client.screens.settings.Screen
import com.bravitro.engine.client.screens.settings.SettingsScreen
import com.bravitro.engine.client.screens.settings.SettingsViewModel
import com.bravitro.engine.client.strings.AppSettings
import com.bravitro.engine.client.strings.createResolver
import com.bravitro.engine.client.theme.AppearanceSettings
import com.bravitro.engine.client.theme.ThemePalette
import com.russhwolf.settings.Settings
import kotlinx.coroutines.CoroutineScope
import java.io.File

/** Identifier of the memory review. */
const val MEMORY_REVIEW_ID = "memory-review"

/** A capture scenario: a label plus the content shown for it. */
private data class ScenarioSpec(
    val name: String,
    val content: ScenarioContent,
    val locale: Language = Language.ENGLISH,
    /** Keys to await before capture. */
    val waitFor: List<String> = emptyList(),
    /** Optional key handed to the renderer before capture. */
    val text: String? = null,
)

/** What a scenario renders into the flavour frame. */
private sealed class ScenarioContent {
    /** A settings-family screen. */
    data class ScreenContent(val screen: Screen, val memories: List<UserMemoryDto>? = null, val memoriesFull: Boolean = false) : ScenarioContent()

    /** The saved-chats panel. */
    object ChatMenuContent : ScenarioContent()

    /** Settings screen plus the memory notice. */
    object NoticeContent : ScenarioContent()
}

/**
 * Render memory-review captures: each memory-family settings screen and chat-index
 * popup at phone + desktop viewport, light and dark, into [outDir].
 *
 * @return The number of captures that failed to render.
 */
fun renderMemoryReview(outDir: File): Int {
    // This must run before the first java.util.prefs use in the JVM, because the factory named by
    // this property is chosen only once.
    System.setProperty("java.util.prefs.PreferencesFactory", PreferencesFactoryImpl::class.java.name)
    // Keeps the current reading state but forces the Blue accent, so every capture uses the same
    // accent.
    AppearanceSettings.saveReadingState(
        AppearanceSettings.readingStateFlow.value.copy(accent = ThemePalette.Blue),
    )
    outDir.mkdirs()
    // This single spec is shared by every resolver and by StoreShotProviders.
    val engineSpec = FlavorSpecPayload(SemVer("1.0.0"))
    var written = 0
    var failed = 0
    for (scenario in scenarios) {
        for (device in devices) {
            for (isDark in listOf(false, true)) {
                // The index counts failed captures as well as written ones, so file numbers follow
                // loop order. The first scenario yields 01 to 04 (phone light, phone dark, desktop
                // light, desktop dark) and the second starts at 05. With 11 scenarios, 2 devices
                // and 2 themes there are 44 files, for example 01-memories-light-phone.png.
                val idx = written + failed + 1
                val out = File(
                    outDir, "%02d-%s-%s-%s.png".format(
                        idx, scenario.name, if (isDark) "dark" else "light", device.name,
                    ),
                )
                // Any exception is caught here, from locale switching through PNG writing, so one
                // broken capture is only counted and the loop carries on.
                val outcome = runCatching {
                    AppSettings.applyLocale(scenario.locale)
                    val resolver = createResolver(engineSpec.copyBundle)
                    // A fresh dispatcher for each capture is shared by the view-model scope, the
                    // scene and the renderer, so the work they launch runs on the context the
                    // renderer drives.
                    val dispatcher = CaptureDispatcher()
                    // This is null for the chat-menu and notice scenarios, so the account falls
                    // back to the sample memories with memoriesFull false, and the screen falls
                    // back to MAIN.
                    val screenContent = scenario.content as? ScenarioContent.ScreenContent
                    val scope = CoroutineScope(dispatcher)
                    // Only a null list falls back to the samples, so the empty list of
                    // "memories-empty" is kept as an empty account.
                    val account = ComponentFactory.readerAccount.copy(
                        memories = screenContent?.memories ?: memories,
                        memoriesFull = screenContent?.memoriesFull ?: false,
                    )
                    val defaults = ComponentFactory.createScreenWithDefaults(
                        resolver,
                        scope,
                        account,
                        screenContent?.screen ?: Screen.MAIN,
                    )
                    // Pixel size is dp times density: phone 375×812 at 2 gives 750×1624, desktop
                    // 1280×900 at 1 stays 1280×900.
                    val scene = ImageComposeScene(
                        (device.widthDp * device.density).toInt(),
                        (device.heightDp * device.density).toInt(),
                        density = Density(device.density),
                        layoutDirection = LayoutDirection.Ltr,
                        coroutineContext = dispatcher,
                    ) {
                        StoreShotProviders(
                            spec = ComponentFactory.flavorSpec,
                            engineSpec = engineSpec,
                            locale = scenario.locale,
                            direction = LayoutDirection.Ltr,
                            resolver = resolver,
                            isDark = isDark,
                        ) {
                            MemoryContent(scenario, defaults)
                        }
                    }
                    try {
                        val capture = CaptureRenderer(scene, dispatcher)
                        // After this first pause, waitFor keys are awaited in list order, each
                        // followed by pause(30). The optional text step then runs before the frame
                        // is captured.
                        capture.pause()
                        for (key in scenario.waitFor) {
                            capture.awaitText(key)
                            capture.pause(30)
                        }
                        scenario.text?.let { text ->
                            capture.drawText(text, 0f)
                            capture.pause(30)
                        }
                        // The success line below is printed only after the PNG has been written.
                        writePng(capture.capture(), out)
                    } finally {
                        // The scene is closed even when awaiting or writing throws; the exception
                        // still reaches runCatching and is counted.
                        scene.close()
                    }
                    println("[renderScreens] ${out.path}")
                }
                // Each capture ends with exactly one of the two counters incremented, so written
                // plus failed equals the number of captures attempted.
                outcome.onFailure {
                    failed++
                    System.err.println(
                        "[renderScreens] ${out.name}: FAILED ${it::class.simpleName}: ${it.message}",
                    )
                    it.printStackTrace()
                }
                if (outcome.isSuccess) written++
            }
        }
    }
    // This restores English so code running after the review does not inherit the last scenario's
    // locale, which is Russian.
    AppSettings.applyLocale(Language.ENGLISH)
    println("[renderScreens] memory review: $written written, $failed failed → ${outDir.absolutePath}")
    // Zero means all 44 captures were written.
    return failed
}

/** Renders the content of [frame]; [settings] backs the settings-family screens. */
@Composable
private fun MemoryContent(frame: ScenarioSpec, settings: SettingsViewModel?) {
    // checkNotNull throws if no view model was passed; that happens during scene rendering inside
    // runCatching, so it is counted as a failed capture.
    when (frame.content) {
        is ScenarioContent.ScreenContent -> SettingsScreen(checkNotNull(settings), {}, ComponentFactory.settingsOptions, true)
        // The settings screen is built on Screen.MAIN here, because notice scenarios carry no
        // ScreenContent, and the notice is composed after it.
        ScenarioContent.NoticeContent -> {
            SettingsScreen(checkNotNull(settings), {}, ComponentFactory.settingsOptions, true)
            // The notice reads its state from the platform settings store.
            MemoryNotice(
                settings = Settings(),
                flavorMemoryAvailable = { true },
            )
        }
        ScenarioContent.ChatMenuContent -> {
            // The panel shows the three fixed sample sessions. The chat-menu scenarios await menu
            // keys for chat-1 and chat-3, the ids used in these sessions.
            val panelState = ChatPanelState.ChatStateLoaded(
                "review",
                sessions,
            )
            // Every callback is a no-op because captures only wait for keys and never interact
            // with the panel.
            ChatPanel(
                panelState = panelState,
                chatId = "chat-1",
                onResume = {},
                onNoop = {},
                onDismiss = {},
                onSearch = { _, _ -> },
                onSelect = {},
                onPin = { _, _ -> },
            )
        }
    }
}

/**
 * Viewport size in dp plus the density used to scale it to pixels.
 */
private data class DeviceSpec(
    val name: String,
    val widthDp: Int,
    val heightDp: Int,
    val density: Float,
)

/**
 * The order here decides the order of the capture index within each scenario: phone first, then
 * desktop.
 */
private val devices = listOf(
    DeviceSpec("phone", 375, 812, 2f),
    DeviceSpec("desktop", 1280, 900, 1f),
)

/**
 * Default memories for scenarios without their own list. The source chats chat-1 and chat-2 match
 * ids in the sample sessions, while m3 points at a chat that is absent from them and is flagged
 * sourceChatDeleted.
 */
val memories = listOf(
    UserMemoryDto("m1", "Works night shifts as a nurse", UserMemoryKind.SELF, "I'm a nurse working night shifts", "chat-1", 1),
    UserMemoryDto("m2", "Wants letters kept short", UserMemoryKind.PREFERENCE, "so please keep letters short", "chat-1", 1),
    UserMemoryDto(
        "m3",
        "Has two children, 7 and 10",
        UserMemoryKind.SELF,
        "I have two kids, 7 and 10",
        // Source chat no longer exists.
        "chat-gone",
        2,
        sourceChatDeleted = true,
    ),
    UserMemoryDto(
        "m4",
        "Prefers British English and no bullet points",
        UserMemoryKind.PREFERENCE,
        "always write to me in British English and skip the bullet points",
        "chat-2",
        3,
    ),
)

/**
 * chat-3 is the only pinned session; the "chat-menu-switch-on" scenario opens its menu.
 */
private val sessions = listOf(
    session("chat-1", "Note to my landlord about the heater"),
    session("chat-2", "How to store basil"),
    session(
        "chat-3",
        "Divorce: splitting a joint savings account",
        pinned = true,
    ),
)

/**
 * Both timestamps are fixed, so session rows render the same text on every run.
 */
fun session(id: String, title: String, pinned: Boolean = false) = SessionSummary(
    chatId = id,
    createdAt = "2026-11-08T09:00:00Z",
    lastActivityAt = "2026-11-08T10:30:00Z",
    title = title,
    pinned = pinned,
)

/**
 * List order sets the file numbering. In "chat-off-confirm" the memory-off key is awaited only
 * after the chat-1 menu key, and the German and Russian entries change only the locale.
 */
private val scenarios = listOf(
    ScenarioSpec("memories", ScenarioContent.ScreenContent(com.bravitro.engine.client.screens.settings.Screen.MEMORIES)),
    ScenarioSpec("memories-empty", ScenarioContent.ScreenContent(com.bravitro.engine.client.screens.settings.Screen.MEMORIES, memories = emptyList())),
    ScenarioSpec("memories-full", ScenarioContent.ScreenContent(com.bravitro.engine.client.screens.settings.Screen.MEMORIES, memoriesFull = true)),
    ScenarioSpec("memories-clear-confirm", ScenarioContent.ScreenContent(com.bravitro.engine.client.screens.settings.Screen.MEMORIES), waitFor = listOf("engine.profile.memories.clear")),
    ScenarioSpec("profile-memory", ScenarioContent.ScreenContent(com.bravitro.engine.client.screens.settings.Screen.PROFILE), text = "engine.profile.memory"),
    ScenarioSpec("chat-menu", ScenarioContent.ChatMenuContent, waitFor = listOf(UiKeys.chatIndexMenuKey("chat-1"))),
    ScenarioSpec("chat-menu-switch-on", ScenarioContent.ChatMenuContent, waitFor = listOf(UiKeys.chatIndexMenuKey("chat-3"))),
    ScenarioSpec("chat-off-confirm", ScenarioContent.ChatMenuContent, waitFor = listOf(UiKeys.chatIndexMenuKey("chat-1"), UiKeys.chatIndexMemoryOffKey("chat-1"))),
    ScenarioSpec("notice", ScenarioContent.NoticeContent),
    ScenarioSpec("memories-de", ScenarioContent.ScreenContent(com.bravitro.engine.client.screens.settings.Screen.MEMORIES), locale = Language.GERMAN),
    ScenarioSpec("chat-menu-ru", ScenarioContent.ChatMenuContent, locale = Language.RUSSIAN, waitFor = listOf(UiKeys.chatIndexMenuKey("chat-1"))),
)
