package com.bravitro.engine.client.render

import com.bravitro.engine.client.desktop.DesktopFlavor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.nav.LocalWideLayout
import com.bravitro.engine.client.render.component.ComponentFactory
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.render.storeshots.FixtureStepState
import com.bravitro.engine.client.render.storeshots.MemoryPreferencesFactory
import com.bravitro.engine.client.render.storeshots.StoreFixture
import com.bravitro.engine.client.render.storeshots.defaultCommands
import com.bravitro.engine.client.render.storeshots.StoreShotProviders
import com.bravitro.engine.client.render.storeshots.PngWriter
import com.bravitro.engine.client.screens.SessionDetailScreen
import com.bravitro.engine.client.screens.settings.Screen
import com.bravitro.engine.client.screens.settings.SettingsContent
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.ReadingAppearance
import com.bravitro.engine.client.theme.ThemeMode
import com.bravitro.engine.client.theme.ThemePalette
import com.bravitro.engine.client.theme.ColorParser
import kotlinx.coroutines.CoroutineScope
import java.io.File

/*
 * Review-only phone-frame PNGs (375x812dp at 2x): per-screen frames at light and dark for the
 * default appearance and for each enabled theme palette, plus per-theme frames for the theme catalog.
 */

private const val frameWidth = 375
private const val frameHeight = 812
private const val frameDensity = 2f

private val settingsSpec = buildScenario("settings", scrollTag = null)

private val pickerSpec = buildScenario("picker", scrollTag = "engine.settings.theme")

private val customDialogSpec = buildScenario(
    "custom-dialog",
    scrollTag = "engine.settings.theme",
    tapTag = UiTestTags.accentKey("Custom"),
)

/** Custom-palette color used by the Custom review frames. */
val customColor: Color = Color(0xFF00B894)

private val chatSpec = ScreenScenario("chat") { host, strings, dark ->
    buildChatFrame(host, strings, dark)
}

private val paywallSpec = ScreenScenario("paywall") { host, strings, dark ->
    buildPaywallFrame(host, strings, dark)
}

private val homeSpec = ScreenScenario("home") { host, strings, dark ->
    buildHomeFrame(host, strings, dark)
}

/** Fixture id of the Home review frame. */
const val themesReviewTag = "themes-review"

/** A Settings-screen scenario that optionally scrolls to [scrollTag] and then taps [tapTag]. */
private fun buildScenario(name: String, scrollTag: String?, tapTag: String? = null): ScreenScenario =
    ScreenScenario(name, { renderer -> configureFrame(scrollTag, tapTag, renderer) }) { host, strings, dark ->
        // The theme picker stands on the settings' appearance page (the live settings root shows it first).
        buildSettingsFrame(host, strings, dark, if (scrollTag != null) Screen.APPEARANCE else Screen.MAIN)
    }

/**
 * Renders the Settings, theme picker, Chat and Paywall frames at light and dark for the default
 * appearance and for every enabled [ThemePalette], plus the custom-dialog frames. Returns the number
 * of frames that failed to render; a single failure does not abort the set.
 */
fun renderSchemeReviewFrames(env: Map<String, String>, outputDir: File): Int {
    // Only PNGs are removed, so leftover frames from a previous run can't mix with this run's
    // numbering. listFiles returns null when the directory doesn't exist yet, hence the safe call
    // before mkdirs.
    outputDir.listFiles { file -> file.extension == "png" }?.forEach { it.delete() }
    outputDir.mkdirs()
    LanguageSettings.setLanguage(Language.ENGLISH)
    var count = 0
    var failed = 0
    // count is bumped before rendering, so a failed frame still uses its number and later names
    // don't shift. The first frame is "001-default-settings-light.png".
    fun frame(label: String, appearance: ReadingAppearance, spec: ScreenScenario, dark: Boolean) {
        count++
        val name = "%03d-%s-%s-%s.png".format(count, label, spec.name, if (dark) "dark" else "light")
        // The written total is reported as count - failed.
        if (!renderFrame(File(outputDir, name), appearance, spec, dark)) failed++
    }

    // (1) Default-theme review set at light + dark.
    for (dark in listOf(false, true)) {
        // Loop order fixes the numbering: all light frames come before dark, then per-theme, then
        // the custom dialog. The default set is 2 × 4 = 8 frames.
        for (spec in listOf(settingsSpec, pickerSpec, chatSpec, paywallSpec)) {
            frame("default", ReadingAppearance(), spec, dark)
        }
    }

    // (2) Per-theme frames for every enabled palette.
    val themeFrames = ThemePalette.entries.filter { ColorParser.matches(env, it) }
    for (theme in themeFrames) {
        for (dark in listOf(false, true)) {
            // customColor is set only for the Custom palette and is null for every other palette.
            // Each enabled palette adds 2 × 3 = 6 frames.
            val appearance = ReadingAppearance(
                accent = theme,
                customAccent = customColor.takeIf { theme == ThemePalette.Custom },
            )
            for (spec in listOf(pickerSpec, chatSpec, paywallSpec)) {
                frame(theme.name, appearance, spec, dark)
            }
        }
    }

    // (3) Custom dialog with the default appearance and with the Custom palette.
    for (dark in listOf(false, true)) {
        // Custom-dialog frames come last, 2 × 2 = 4 of them.
        frame("default", ReadingAppearance(), customDialogSpec, dark)
        frame(
            "Custom",
            ReadingAppearance(accent = ThemePalette.Custom, customAccent = customColor),
            customDialogSpec,
            dark,
        )
    }
    // renderFrame leaves the last appearance in AppSettings, so it is reset to the default
    // once the set is done.
    AppSettings.applySettings(ReadingAppearance())

    println("[renderScreens] scheme review frames: ${count - failed} written, $failed failed → ${outputDir.absolutePath}")
    return failed
}

/**
 * Renders Home, Chat, Paywall and the theme picker at light and dark for every catalog palette,
 * after a default-theme Home pair. Only the kvinta flavor offers a theme catalog. Returns the
 * number of frames that failed to render.
 */
fun renderThemeFrames(flavor: String, outputDir: File): Int {
    // Set before anything touches java.util.prefs, because the factory is chosen on first use.
    System.setProperty("java.util.prefs.PreferencesFactory", MemoryPreferencesFactory::class.java.name)
    // This throws before any file is deleted, so a wrong flavor leaves the output directory
    // untouched.
    if (flavor != "kvinta") {
        error("$flavor offers no theme catalog; only Kvinta does")
    }
    val env = ComponentFactory.flavorSpec.defaultThemeTokens
    outputDir.listFiles { file -> file.extension == "png" }?.forEach { it.delete() }
    outputDir.mkdirs()
    LanguageSettings.setLanguage(Language.ENGLISH)
    var count = 0
    var failed = 0

    for (dark in listOf(false, true)) {
        count++
        val name = "%03d-default-%s-%s.png".format(count, homeSpec.name, if (dark) "dark" else "light")
        if (!renderFrame(File(outputDir, name), ReadingAppearance(), homeSpec, dark)) failed++
    }

    // A palette must both have a catalog entry and be enabled in env to get frames.
    val themes = ThemePalette.entries.filter { it.fallbackScheme != null && ColorParser.matches(env, it) }
    for (theme in themes) {
        for (dark in listOf(false, true)) {
            for (spec in listOf(homeSpec, chatSpec, paywallSpec, pickerSpec)) {
                count++
                val name = "%03d-%s-%s-%s.png".format(
                    count,
                    theme.name.lowercase(),
                    spec.name,
                    if (dark) "dark" else "light",
                )
                // Each catalog palette adds 2 × 4 = 8 frames after the two default Home frames.
                if (!renderFrame(File(outputDir, name), ReadingAppearance(accent = theme), spec, dark)) failed++
            }
        }
    }
    // The appearance is reset after the last frame, for the same reason as the scheme review set.
    AppSettings.applySettings(ReadingAppearance())

    println("[renderScreens] theme frames: ${count - failed} written, $failed failed → ${outputDir.absolutePath}")
    return failed
}

@OptIn(ExperimentalComposeUiApi::class)
private fun renderFrame(
    file: File,
    appearance: ReadingAppearance,
    scenario: ScreenScenario,
    dark: Boolean,
): Boolean = try {
    val payload = FlavorSpecPayload(SemVer("1.0.0"))
    val locale = Language.ENGLISH
    // The appearance is updated before strings and content are built, so they pick up this frame's
    // palette.
    AppSettings.applySettings(appearance)
    val strings = resolver(payload.copyBundle, LanguageSettings.language)
    val host = QueueDispatcher()
    // Content is built inside the try, so a builder that throws only fails this frame. An example
    // is first finding no default command.
    val content = scenario.content(host, strings, dark)
    // The bitmap is 750 × 1624 px: 375 × 2 by 812 × 2.
    val scene = ImageComposeScene(
        width = (frameWidth * frameDensity).toInt(),
        height = (frameHeight * frameDensity).toInt(),
        density = Density(frameDensity),
        layoutDirection = LayoutDirection.Ltr,
        coroutineContext = host,
    ) {
        StoreShotProviders(DesktopFlavor.load(), payload, locale, LayoutDirection.Ltr, strings, dark) {
            content()
        }
    }
    // The inner finally closes the scene even when driving or capture throws. The outer catch
    // turns any Throwable into false so the set goes on.
    try {
        val renderer = CaptureRenderer(scene, host)
        // The first composition settles before the scenario scrolls or taps against it.
        renderer.settle()
        scenario.drive(renderer)
        PngWriter.write(renderer.capture(), file)
    } finally {
        scene.close()
    }
    println("[renderScreens] ${file.path}")
    true
} catch (t: Throwable) {
    System.err.println("[renderScreens] ${file.name}: FAILED ${t::class.simpleName}: ${t.message}")
    t.printStackTrace()
    false
}

/** Scrolls to [scrollTag], then taps [tapTag], letting the scene settle after each step. */
private fun configureFrame(scrollTag: String?, tapTag: String?, renderer: CaptureRenderer) {
    // Each step is optional. A null tag skips that step along with its settle.
    scrollTag?.let {
        renderer.scrollToAnchor(it, 0f)
        renderer.settle(30)
    }
    tapTag?.let {
        renderer.clickTag(it)
        renderer.settle(30)
    }
}

/** Live Settings screen; light mode is pinned explicitly, dark leaves the theme unset. */
private fun buildSettingsFrame(host: QueueDispatcher, strings: StringResolver, dark: Boolean, page: Screen): (@Composable () -> Unit) {
    val base = ComponentFactory.readerAccount
    // Light is pinned to ThemeMode.Light. Dark frames pass null instead.
    val pin = base.copy(appearance = if (!dark) ThemeMode.Light else null)
    val vm = ComponentFactory.createScreen(strings, CoroutineScope(host), pin, page)
    return { SettingsContent(vm, {}, ComponentFactory.flagsEnabled, true) }
}

private fun buildChatFrame(host: QueueDispatcher, strings: StringResolver, dark: Boolean): (@Composable () -> Unit) {
    val commands = defaultCommands()
    val scenario = StoreFixture(
        "scheme-review",
        "Plan a three-day trip to Lisbon in March for two adults, mid-range budget.",
    )
    val entryPoint = commands.first { it.isDefault }
    val chatHost = FixtureStepState(scenario, strings, commands, entryPoint.name)
    return {
        CompositionLocalProvider(LocalWideLayout provides false) {
            SessionDetailScreen(chatHost.session.viewModel, chatHost.session.command, onBack = {})
        }
    }
}

private fun buildPaywallFrame(host: QueueDispatcher, strings: StringResolver, dark: Boolean): (@Composable () -> Unit) {
    return { SchemeReviewLambdas.paywallLambda() }
}

private fun buildHomeFrame(host: QueueDispatcher, strings: StringResolver, dark: Boolean): (@Composable () -> Unit) {
    val commands = defaultCommands()
    val scenario = StoreFixture(sessionId = themesReviewTag)
    val entry = commands.first { it.isDefault }
    val chatHost = FixtureStepState(scenario, strings, commands, entry.name)
    return {
        CompositionLocalProvider(LocalWideLayout provides false) {
            SessionDetailScreen(chatHost.session.viewModel, chatHost.session.command, onBack = {})
        }
    }
}
