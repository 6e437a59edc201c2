/*
 * Renders a fixed set of color-scheme review screenshots into numbered PNG files. Each Frame pairs
 * a drive step, which scrolls or taps on a StoreShotRenderer2 before capture, with a content
 * builder that turns a QueueDispatcher, a string resolver and a dark flag into a composable. For
 * every frame, renderSchemeFrames applies a ReadingAppearance through AppSettings, then builds a
 * fresh dispatcher, resolver and ImageComposeScene. It advances frames, runs the drive step and
 * writes the image. AppSettings is global state shared by all frames, so each render sets it first
 * and the run ends by restoring the default appearance.
 */
package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.nav.ForcedFlagLocal
import com.bravitro.engine.client.render.assist.RootFactory
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.StoreFixture
import com.bravitro.engine.client.render.storeshots.StoreShotProviders
import com.bravitro.engine.client.render.storeshots.StoreShotRenderer2
import com.bravitro.engine.client.render.storeshots.StoreShotState
import com.bravitro.engine.client.render.storeshots.defaultCommands
import com.bravitro.engine.client.render.storeshots.writePng
import com.bravitro.engine.client.screens.ArtifactScreenController
import com.bravitro.engine.client.screens.SessionDetailScreen
import com.bravitro.engine.client.screens.settings.ScreenHost
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.stringResolverOf
import com.bravitro.engine.client.theme.AccentColor
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.ReadingAppearance
import com.bravitro.engine.client.theme.ThemeMode
import com.bravitro.engine.client.theme.usesPalette
import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.io.FileFilter

/**
 * Frame size in dp; multiplied by density 2 the scene is 750 by 1624 pixels.
 */
private const val frameWidth = 375
private const val frameHeight = 812
private const val density = 2f

/**
 * The settings hub as first shown, with no scroll and no tap.
 */
private val settingsFrame = settingsFrame("settings", null)
private val pickerFrame = settingsFrame("picker", "engine.settings.theme")
/**
 * Scrolls to the theme section, then taps the Custom accent so its dialog is open at capture.
 */
private val customDialogFrame = settingsFrame(
    "custom-dialog", "engine.settings.theme", UiTestTags.accentKey("Custom"),
)

/** Seed color of the Custom accent in the review frames. */
val accentColor = Color(0xFF00B894)

/** The chat screen with a fixed prompt and the default command selected. */
private val CHAT = Frame("chat", content = { _, resolver, _ ->
    val workers = defaultCommands()
    val prompt = "Plan a three-day trip to Lisbon in March for two adults, mid-range budget."
    val fixture = StoreFixture(
        script = "scheme-review",
        prompt = prompt,
        events = buildEvents(),
        dayHint = dayHint(Language.DEFAULT),
    )
    val state = StoreShotState(
        fixture,
        resolver,
        workers,
        workers.first { it.isDefault() }.name,
    )
    val content: @Composable () -> Unit = {
        CompositionLocalProvider(ForcedFlagLocal provides false) {
            // remember keeps one no-op callback across recompositions instead of a new lambda each
            // time.
            val onBack = remember { {} }
            SessionDetailScreen(state as ArtifactScreenController, onBack = onBack)
        }
    }
    content
})

/**
 * Ignores the dispatcher, resolver and dark flag it is handed.
 */
private val paywallFrame = Frame("paywall", content = { _, _, _ -> SchemeReviewLambdas.paywallLambda() })

/** A settings-screen frame: before capture, scrolls [scrollTag] into view and taps [clickTag], each when given. */
private fun settingsFrame(name: String, scrollTag: String?, clickTag: String? = null): Frame = Frame(
    name,
    { renderer ->
        if (scrollTag != null) {
            // Scrolls before any tap, so the tapped tag is on screen when clicked.
            renderer.scrollToAnchor(scrollTag, 0f)
            // Lets 30 frames pass after the scroll before the tap or the capture.
            renderer.advanceFrames(30)
        }
        if (clickTag != null) {
            renderer.clickTag(clickTag)
            renderer.advanceFrames(30)
        }
    },
    { queue, resolver, dark ->
        val component = RootFactory.createRootComponent(
            resolver,
            CoroutineScope(queue),
            RootFactory.defaultState.copy(themeMode = if (dark) null else ThemeMode.Light),
        )
        val content: @Composable () -> Unit = {
            val onAccent = remember { { _: String -> } }
            ScreenHost(component, onAccent, RootFactory.isFeatureFlagsEnabled(), true)
        }
        content
    },
)

/** Renders the scheme-review frames into [outDir], replacing its prior PNGs, and returns the failed-render count. */
fun renderSchemeFrames(locales: Map<String, String>, outDir: File): Int {
    // Only .png files are removed; listFiles gives null when the directory is missing, so the safe
    // call skips deletion and mkdirs then creates it.
    outDir.listFiles(FileFilter { it.extension == "png" })?.forEach { it.delete() }
    outDir.mkdirs()
    // One payload serves every frame; its copyBundle feeds each frame's resolver.
    val payload = FlavorSpecPayload(flavorVersion = SemVer("1.0.0"))
    val language = Language.DEFAULT
    LanguageSettings.setLanguage(language)
    // index counts every attempt, failed or not, so file numbers follow render order and written
    // is index minus failures.
    var index = 0
    var failures = 0

    // Renders one frame; a failure is logged and counted so the rest still capture.
    fun render(slug: String, appearance: ReadingAppearance, frame: Frame, dark: Boolean) {
        // Incremented before naming, so the first file is 001-default-settings-light.png.
        index++
        val file = File(outDir, "%03d-%s-%s-%s.png".format(index, slug, frame.name, if (dark) "dark" else "light"))
        // runCatching catches any Throwable from setup, drive or write, so one broken frame does
        // not stop the loops.
        runCatching {
            AppSettings.applySettings(appearance)
            val resolver = stringResolverOf(payload.copyBundle)
            // A fresh dispatcher per frame drives the scene; settings frames also hand it to their
            // CoroutineScope.
            val queue = QueueDispatcher()
            val content = frame.content(queue, resolver, dark)
            // Width 375 × 2 = 750 and height 812 × 2 = 1624 pixels.
            val scene = ImageComposeScene(
                (frameWidth * density).toInt(),
                (frameHeight * density).toInt(),
                Density(density),
                LayoutDirection.Ltr,
                queue,
            ) {
                StoreShotProviders(
                    RootFactory.flavorSpec, payload, language, LayoutDirection.Ltr, resolver, dark,
                ) { content() }
            }
            try {
                val renderer = StoreShotRenderer2(scene, queue)
                // The first advance composes the content before the drive step looks for tags.
                renderer.advanceFrames()
                frame.drive(renderer)
                writePng(renderer.renderFrame(), file)
            } finally {
                // The scene is closed even when drive or writePng throws; the exception then
                // reaches onFailure.
                scene.close()
            }
            // Printed only after the PNG is written and the scene closed.
            println("[renderScreens] ${file.path}")
        }.onFailure { t ->
            failures++
            System.err.println("[renderScreens] ${file.name}: FAILED ${t::class.simpleName}: ${t.message}")
            t.printStackTrace()
        }
    }

    // Default scheme under both modes across the settings hub, the theme picker, the chat and the paywall.
    for (dark in listOf(false, true)) {
        // Four frames in two modes make eight renders.
        for (frame in listOf(settingsFrame, pickerFrame, CHAT, paywallFrame)) {
            render("default", ReadingAppearance(), frame, dark)
        }
    }

    // Each accent that uses a palette for these locales, under both modes.
    val capturable = AccentColor.entries.filter { usesPalette(locales, it) }
    // Each palette accent gets six renders: three frames in each mode.
    for (accent in capturable) {
        for (dark in listOf(false, true)) {
            // Only the Custom accent carries a seed color; the others pass null.
            val appearance = ReadingAppearance(
                accent = accent,
                customColor = if (accent == AccentColor.Custom) accentColor else null,
            )
            // The settings hub is captured only for the default scheme above.
            for (frame in listOf(pickerFrame, CHAT, paywallFrame)) {
                render(accent.name, appearance, frame, dark)
            }
        }
    }

    // Custom-scheme dialog for the default and the Custom accent.
    for (dark in listOf(false, true)) {
        // The dialog is captured with the default scheme and with Custom, in both modes: four
        // renders.
        render("default", ReadingAppearance(), customDialogFrame, dark)
        render(
            "Custom",
            ReadingAppearance(accent = AccentColor.Custom, customColor = accentColor),
            customDialogFrame,
            dark,
        )
    }

    // Restore the default appearance.
    AppSettings.applySettings(ReadingAppearance())

    // For example, with two palette accents, index reaches 8 + 12 + 4 = 24; two failures leave 22
    // written.
    val written = index - failures
    println("[renderScreens] scheme review frames: $written written, $failures failed → ${outDir.absolutePath}")
    // Returns the failure count, so zero means every frame was written.
    return failures
}
