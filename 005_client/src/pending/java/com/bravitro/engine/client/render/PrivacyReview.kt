/*
 * Builds a fixed list of named screen entries and renders each one once for every language, device
 * size and light/dark mode, writing numbered PNG files. reviewScreens pairs each filename stem
 * with a factory that takes a string resolver and a coroutine scope and returns composable
 * content. Some entries can also name a tag to click and an anchor to scroll to.
 * renderPrivacyReview sets process-wide state first: the preferences backend, a fixed accent and,
 * per capture, the current language. After that, each capture settles the scene, clicks, scrolls,
 * settles again and saves the frame.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.client.desktop.DesktopFlavor
import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.PluralRules
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.image.ImageFormats
import com.bravitro.engine.client.render.component.ComponentFactory
import com.bravitro.engine.client.render.storeshots.MemoryPreferencesFactory
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.StoreShotProviders
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.render.storeshots.PngWriter
import com.bravitro.engine.client.screens.onboarding.OnboardingScreen
import com.bravitro.engine.client.screens.privacy.PrivacyScreen
import com.bravitro.engine.client.screens.privacy.PrivacySection
import com.bravitro.engine.client.screens.settings.AccountState.Content as ContentState
import com.bravitro.engine.client.screens.settings.Screen
import com.bravitro.engine.client.screens.settings.SettingsContent
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.client.theme.ThemePalette
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.StringResolver
import kotlinx.coroutines.CoroutineScope
import java.io.File

/**
 * Renders the production Compose screens — [SettingsContent], [OnboardingScreen] and
 * the privacy and pictures-choice panels — into PNGs for review. Each capture
 * drives an [ImageComposeScene] through a manual frame-advance loop on a
 * [QueueDispatcher].
 */
internal const val privacyReviewTag = "privacy-review"

/** Output filename stems → real content composables. */
private fun reviewScreens(): List<ScreenEntry> {
    // One entry per PrivacySection value, named from its slug; the resolver and scope passed in
    // are not used by settingsRow.
    val privacy = PrivacySection.entries.map { section ->
        ScreenEntry("privacy-${section.slug}") { engine, actions ->
            settingsRow(section, engine, actions)
        }
    }
    // The index is zero-based, but the filename counts from one. For example, index 0 with name
    // "x" gives "onboarding-1-x", while onboardingPanel still receives 0.
    val onboarding = ComponentFactory.screenNames.mapIndexed { i, name ->
        ScreenEntry("onboarding-${i + 1}-$name") { engine, actions ->
            onboardingPanel(i, engine, actions)
        }
    }
    val pictures = ScreenEntry("pictures-choice") { engine, actions -> picturesChoice(engine, actions) }

    // Review variants of the full tabbed settings screen. Each render frames a
    // specific card by anchor tag (`scrollToAnchor`) so the image-settings cards
    // are in view instead of off the top of a fixed 375x812 frame.
    val review = listOf(
        Triple("engine.settings.image_card", "settings-images-card", ComponentFactory.readerAccount),
        Triple("engine.settings.image_card", "settings-enhanced-confirm",
            ComponentFactory.readerAccount.copy(confirmingEnhanced = true)),
        Triple("engine.settings.image_card", "settings-images-enhanced",
            ComponentFactory.readerAccount.copy(enhancedImages = true,
                imageDefaultShape = ImageFormats.ALTERNATE,
                imageDefaultFormat = "png",
                imageTransparentBackground = true)),
        Triple("engine.privacy.open", "settings-privacy-row", ComponentFactory.readerAccount),
    ).map { (anchor, name, state) ->
        val isPrivacyRow = anchor == "engine.privacy.open"
        // The privacy row builds its component on Screen.ABOUT (startOnAbout = true); the other
        // three start on Screen.MAIN.
        ScreenEntry(name = name, anchor = anchor,
            // Every entry except the privacy row opens the Advanced tab before scrolling.
            click = if (isPrivacyRow) null else "engine.settings.advanced",
        ) { engine, actions ->
            reviewScreen(state, isPrivacyRow, engine, actions)
        }
    }
    // This order sets the running number at the front of every filename, so reordering or adding
    // entries renumbers all later files.
    return privacy + onboarding + listOf(pictures) + review
}


/**
 * Pixel size is dp times density: the phone renders at 750x1624 and the desktop at 1280x900.
 */
private val devices = listOf(
    RenderTarget("phone", widthDp = 375, heightDp = 812, density = 2f),
    RenderTarget("desktop", widthDp = 1280, heightDp = 900, density = 1f),
)

/**
 * Each language's code becomes part of the filename.
 */
private val flavors = listOf(
    PluralRules.Language.PRIMARY, PluralRules.Language.SECONDARY,
    PluralRules.Language.TERTIARY, PluralRules.Language.QUATERNARY,
)

/**
 * Render every screen × [flavors] × [devices] × light/dark, and write one PNG
 * per combination into [outputDir].
 *
 * Returns the failure count (0 on success).
 */
@OptIn(ExperimentalComposeUiApi::class)
fun renderPrivacyReview(outputDir: File): Int {
    // Back the settings the screens read with the in-memory preferences factory.
    System.setProperty(
        "java.util.prefs.PreferencesFactory",
        MemoryPreferencesFactory::class.java.name,
    )
    // Pin one accent so every review capture looks the same.
    AppSettings.applySettings(AppSettings.state.value.copy(accent = ThemePalette.Blue))

    outputDir.mkdirs()
    // The flavor spec and payload are built once and shared by every capture.
    val spec = DesktopFlavor.load()
    val payload = FlavorSpecPayload(version = SemVer("1.0.0"))

    // written counts attempted captures, not saved files. It is incremented before rendering, so
    // the summary subtracts failed.
    var written = 0
    var failed = 0
    // Each screen yields 4 languages × 2 devices × 2 modes = 16 files.
    for (screen in reviewScreens()) {
        for (flavor in flavors) {
            for (device in devices) {
                for (isDark in listOf(false, true)) {
                    // Example name: "001-<screen>-<code>-light-phone.png". The zero padding keeps
                    // three digits up to 999.
                    val file = File(
                        outputDir,
                        "%03d-%s-%s-%s-%s.png".format(
                            ++written, screen.name, flavor.code,
                            if (isDark) "dark" else "light", device.id,
                        ),
                    )
                    try {
                        // The language is set before the resolver and content are created, so both
                        // see the language for this capture.
                        LanguageSettings.setLanguage(flavor)
                        val engine = resolver(payload.copyBundle)
                        // Each capture gets a fresh dispatcher and scope, and the scene runs on
                        // that same dispatcher. Work queued in one capture therefore cannot run
                        // during another.
                        val dispatcher = QueueDispatcher()
                        val scope = CoroutineScope(dispatcher)
                        // The content lambda is built outside the scene. Its engine is also passed
                        // to the providers as the catalog, so both read the same strings.
                        val content = screen.content(engine, scope)
                        // toInt truncates the scaled size; with the densities above, both devices
                        // give whole numbers.
                        val scene = ImageComposeScene(
                            width = (device.widthDp * device.density).toInt(),
                            height = (device.heightDp * device.density).toInt(),
                            density = Density(device.density),
                            // Explicit LTR, matching the providers below.
                            layoutDirection = LayoutDirection.Ltr,
                            coroutineContext = dispatcher,
                            content = {
                                StoreShotProviders(
                                    flavorSpec = spec, payload = payload,
                                    language = flavor, layoutDirection = LayoutDirection.Ltr,
                                    catalog = engine, dark = isDark,
                                    content = { content() },
                                )
                            },
                        )
                        // The scene is closed even when settling, clicking or writing throws. The
                        // exception then reaches the outer catch and is counted.
                        try {
                            // Run the first frames before interacting with the screen.
                            val aStore = CaptureRenderer(scene, dispatcher)
                            // The click and scroll steps each settle for 30 frames afterwards, so
                            // their effects are drawn before capture.
                            aStore.settle()
                            // Open the requested tab before scrolling.
                            screen.click?.let { aStore.clickTag(it); aStore.settle(30) }
                            // Scroll a tagged card into the viewport so it's
                            // visible in the fixed-size frame.
                            screen.anchor?.let { aStore.scrollToAnchor(it, 0.0f); aStore.settle(30) }
                            // The capture happens only after every settle, so it shows the clicked
                            // tab and the scrolled position.
                            PngWriter.write(aStore.capture(), file)
                        } finally {
                            scene.close()
                        }
                        // This line is reached only when the PNG was written without throwing.
                        println("[renderScreens] ${file.path}")
                    } catch (t: Throwable) {
                        // Catching Throwable lets the loop continue, so one failed combination
                        // does not stop the rest.
                        failed++
                        System.err.println(
                            "[renderScreens] ${file.name}: FAILED ${t::class.simpleName}: " +
                                "${t.message}",
                        )
                        t.printStackTrace()
                    }
                }
            }
        }
    }
    println(
        "[renderScreens] privacy review: ${written - failed} written, $failed failed " +
            "→ ${outputDir.absolutePath}",
    )
    // Zero means every combination produced a file.
    return failed
}

/**
 * Only the section slug matters here; going back is a no-op.
 */
@Suppress("UnusedParameter")
private fun settingsRow(
    section: PrivacySection,
    engine: StringResolver,
    componentScope: CoroutineScope,
): @Composable () -> Unit = content {
    PrivacyScreen(section = section.slug, onBack = {})
}

@Suppress("UnusedParameter")
private fun onboardingPanel(
    index: Int,
    engine: StringResolver,
    componentScope: CoroutineScope,
): @Composable () -> Unit {
    // runSteps runs each time the entry's content factory is called, which happens once per
    // capture before the scene is built.
    val navigation = ComponentFactory.runSteps(index)
    return content { OnboardingStepFrame { OnboardingScreen(navigation) } }
}

@Suppress("UnusedParameter")
private fun picturesChoice(
    engine: StringResolver,
    componentScope: CoroutineScope,
): @Composable () -> Unit =
    content { PicturesChoiceFrame() }

@Suppress("UnusedParameter")
private fun reviewScreen(
    state: ContentState,
    startOnAbout: Boolean,
    engine: StringResolver,
    componentScope: CoroutineScope,
): @Composable () -> Unit {
    // The component gets the capture's resolver and its dispatcher-backed scope, so its coroutines
    // advance only as the capture loop settles frames.
    val component = ComponentFactory.createScreen(
        engine, componentScope, state,
        if (startOnAbout) Screen.ABOUT
        else Screen.MAIN,
    )
    // Navigation is turned off and the second argument is an empty lambda.
    return content { SettingsContent(component, {}, ComponentFactory.flagsEnabled, withNav = false) }
}

/** Types a composable lambda as a screen's content function. */
private fun content(block: @Composable () -> Unit): @Composable () -> Unit = block
