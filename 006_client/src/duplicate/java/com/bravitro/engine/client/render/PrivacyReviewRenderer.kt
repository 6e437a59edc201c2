/*
 * Renders a fixed catalogue of privacy, onboarding, pictures and settings screens to PNG files for
 * review. `reviewScreens` builds the list of `AnchoredContent` entries, and each entry holds a
 * factory that turns a `StringResolver` and `CoroutineScope` into composable content.
 * `renderPrivacyReview` walks every entry across each locale in `colorSchemes`, each size in
 * `screenSizes` and light then dark mode. For every frame it builds a fresh resolver, dispatcher
 * and `ImageComposeScene`, lets `CaptureRenderer` settle, click or scroll the scene, and writes a
 * snapshot. Failures are counted per frame rather than stopping the run.
 */
package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.image.ImageShape
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.client.render.component.ComponentFactory
import com.bravitro.engine.client.render.storeshots.CaptureDispatcher
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.render.storeshots.PngWriter
import com.bravitro.engine.client.render.storeshots.PreferencesFactoryImpl
import com.bravitro.engine.client.render.storeshots.StoreShotRenderer
import com.bravitro.engine.client.screens.onboarding.OnboardingScreen
import com.bravitro.engine.client.screens.privacy.PrivacyScreen
import com.bravitro.engine.client.screens.privacy.PrivacySection
import com.bravitro.engine.client.screens.settings.AccountState
import com.bravitro.engine.client.screens.settings.SettingsSections
import com.bravitro.engine.client.screens.settings.Screen
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.AppSettings
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.client.theme.AppearanceSettings
import com.bravitro.engine.client.theme.ThemePalette
import java.io.File
import kotlinx.coroutines.CoroutineScope

private typealias Content = @Composable () -> Unit

const val reviewTag = "privacy-review"

/**
 * Pixel size is dp times density: the phone renders at 750 x 1624 and the desktop at 1280 x 900.
 */
private val screenSizes = listOf(
    DeviceProfile2("phone", 375, 812, 2f),
    DeviceProfile2("desktop", 1_280, 900, 1f),
)

/**
 * Despite the name, these are the locales each entry is rendered in; with two sizes and two modes,
 * each entry yields 16 frames.
 */
private val colorSchemes = listOf(Language.ENGLISH, Language.GERMAN, Language.FRENCH, Language.JAPANESE)

/** Every review entry: privacy sections, onboarding pages, the pictures choice and settings pages. */
private fun reviewScreens(): List<AnchoredContent> {
    // One entry per `PrivacySection`, in enum order, with the id `privacy-` plus the section id.
    val privacy = PrivacySection.entries.map { section ->
        AnchoredContent("privacy-${section.id}",
            composable = { e, s -> privacyEntryButton(section, e, s) }
        )
    }
    // The id uses a 1-based step number while the factory gets the 0-based index, so the first
    // step becomes `onboarding-1-<name>` and calls `onboardingPage(0)`.
    val onboarding = ComponentFactory.steps().withIndex().map { (index, stepName) ->
        AnchoredContent(
            "onboarding-${index + 1}-$stepName",
            composable = { e, s -> onboardingEntryContent(index, e, s) },
        )
    }
    val pictures = listOf(
        AnchoredContent(
            "pictures-choice",
            composable = { e, s -> picturesChoiceContent(e, s) },
        ),
    )
    // Each triple is (section key, entry id, account state); the section key is later passed to
    // `scrollTo`, and only `engine.privacy.open` starts on the About screen.
    val settings = listOf(
        Triple("engine.settings.image_card", "settings-images-card", ComponentFactory.settingsOf()),
        Triple(
            "engine.settings.enhanced_card", "settings-enhanced-confirm",
            ComponentFactory.settingsOf().copy(showEnhancedConfirm = true),
        ),
        Triple(
            "engine.settings.image_card", "settings-images-enhanced",
            ComponentFactory.settingsOf().copy(
                imagesEnabled = true,
                imageShape = ImageShape.ROUNDED,
                imageFormat = "png",
                enhancedImages = true,
            ),
        ),
        Triple("engine.privacy.open", "settings-privacy-row", ComponentFactory.settingsOf()),
    ).map { (jumpTo, testTag, state) ->
        val aboutPage = jumpTo == "engine.privacy.open"
        AnchoredContent(
            testTag, section = jumpTo,
            composable = { e, s -> privacySettingsEntry(state, aboutPage, e, s) },
        )
    }
    // This concatenation order fixes the running index, and so the numeric prefix, of every output
    // file.
    return privacy + onboarding + pictures + settings
}

/**
 * An identity function that returns the block unchanged, typed as `Content`.
 */
private fun screen(block: Content): Content = block

/** The section's entry button, with a click that does nothing. */
private fun privacyEntryButton(
    b: PrivacySection,
    @Suppress("UNUSED_PARAMETER") e: StringResolver,
    @Suppress("UNUSED_PARAMETER") s: CoroutineScope,
): Content = screen {
    PrivacyScreen.EntryButton(b.id, {})
}

private fun onboardingEntryContent(
    index: Int,
    @Suppress("UNUSED_PARAMETER") e: StringResolver,
    @Suppress("UNUSED_PARAMETER") s: CoroutineScope,
): Content {
    val page = ComponentFactory.onboardingPage(index) // resolved eagerly, outside composition
    // The page is captured by the lambda, so every recomposition shows the same page object.
    return screen { OnboardingReview.Frame { OnboardingScreen(page) } }
}

private fun picturesChoiceContent(e: StringResolver, s: CoroutineScope): Content =
    screen(PrivacyReviewLambdas.picturesChoice)

/** A settings page over its view model; the privacy row opens on the About screen. */
private fun privacySettingsEntry(
    s: AccountState.ContentState,
    aboutPage: Boolean,
    e: StringResolver,
    c: CoroutineScope,
): Content {
    // A new view model is built for each frame, bound to that frame's resolver and capture-backed
    // scope, so work it launches runs on the frame's dispatcher.
    val w = ComponentFactory.settingsViewModel(
        e,
        c,
        account = s,
        startScreen = if (aboutPage) Screen.ABOUT else Screen.MAIN,
    )
    return screen {
        // `deviceIdOf` is given a no-op callback.
        SettingsSections.Content(w, deviceIdOf = {}, linkNames = ComponentFactory.linkNames())
    }
}

/**
 * Renders every review entry for each locale, device and light/dark mode
 * and writes one PNG per frame. Returns the failure count (0 = clean).
 */
fun renderPrivacyReview(outDir: File): Int {
    // Use the render tool's preferences factory and force the blue palette
    // before the first render.
    System.setProperty(
        "java.util.prefs.PreferencesFactory",
        PreferencesFactoryImpl::class.java.name,
    )
    // `copy` keeps every other reading setting and replaces only the palette.
    AppearanceSettings.setEffortLevel(
        AppearanceSettings.readingStateFlow.value.copy(palette = ThemePalette.Blue),
    )
    // Creates the folder and any missing parents before the first PNG is written.
    outDir.mkdirs()
    val spec: ClientFlavorSpec = ComponentFactory.flavorSpec
    // A bare payload: only the version is set.
    val payload = FlavorSpecPayload(coreVersion = SemVer("1.0.0"))
    // `index` is incremented for every attempted frame, including failed ones, so the written
    // count is `index - failures`.
    var index = 0
    var failures = 0
    // Entry is the outermost loop and dark mode the innermost, so neighbouring file numbers differ
    // first by light or dark, then by size, then by locale.
    for (entry in reviewScreens()) {
        for (locale in colorSchemes) {
            for (size in screenSizes) {
                for (dark in listOf(false, true)) {
                    index++
                    val name = "%03d-%s-%s-%s-%s.png".format(
                        index, entry.id, locale.code, if (dark) "dark" else "light", size.id,
                    )
                    // For example, the first frame is `001-privacy-<section id>-<locale
                    // code>-light-phone.png`.
                    val target = File(outDir, name)
                    try {
                        // The locale is set before this frame's resolver, content and scene are
                        // created.
                        AppSettings.setLocale(locale)
                        val resolver = resolver(payload.copyBundle)
                        val dispatcher = CaptureDispatcher()
                        // The content's scope and the scene share one dispatcher, so
                        // `CaptureRenderer` can drive both the composition and any coroutines the
                        // content starts.
                        val content = entry.composable(resolver, CoroutineScope(dispatcher))
                        val scene = ImageComposeScene(
                            width = (size.widthDp * size.density).toInt(),
                            height = (size.heightDp * size.density).toInt(),
                            density = Density(size.density),
                            layoutDirection = LayoutDirection.Ltr,
                            coroutineContext = dispatcher,
                            content = {
                                StoreShotRenderer.Frame(
                                    renderer = spec,
                                    payload = payload,
                                    locale = locale,
                                    direction = LayoutDirection.Ltr,
                                    resolver = resolver,
                                    dark = dark,
                                    content = { content() },
                                )
                            },
                        )
                        // The inner `finally` closes the scene even when settling or writing
                        // throws; the exception then reaches the outer catch.
                        try {
                            val capture = CaptureRenderer(scene, dispatcher)
                            // The scene settles first so the initial composition is complete
                            // before any click, scroll or snapshot.
                            capture.settle()
                            // If the entry has an anchor, it is clicked, then the scene settles
                            // again for 30 ms.
                            entry.anchor?.let {
                                capture.click(it)
                                capture.settle(settleMillis = 30)
                            }
                            // If the entry has a section key, the scene scrolls to it at offset 0,
                            // then settles again.
                            entry.section?.let {
                                capture.scrollTo(it, 0f)
                                capture.settle(settleMillis = 30)
                            }
                            PngWriter.write(capture.snapshot(), target)
                        } finally {
                            // Every render closes its scene.
                            scene.close()
                        }
                        // Printed only when the PNG was written without an exception.
                        println("[renderScreens] ${target.path}")
                    } catch (problem: Throwable) {
                        // Fail soft: one broken entry must not sink the rest.
                        failures++
                        System.err.println(
                            "[renderScreens] ${target.name}: FAILED " +
                                "${problem::class.simpleName}: ${problem.message}",
                        )
                        // The stack trace follows the one-line summary on standard error, and the
                        // loop continues with the next frame.
                        problem.printStackTrace()
                    }
                }
            }
        }
    }
    println(
        "[renderScreens] privacy review: ${index - failures} written, " +
            "$failures failed → ${outDir.absolutePath}",
    )
    // Zero means every frame was written; any other value is the number of frames that threw.
    return failures
}
