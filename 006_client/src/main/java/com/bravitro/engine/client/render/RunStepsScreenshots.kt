package com.bravitro.engine.client.render

import com.bravitro.engine.client.desktop.DesktopFlavor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.client.nav.LocalWideLayout
import com.bravitro.engine.client.render.assist.SamplePresets
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.render.storeshots.FixtureStepState
import com.bravitro.engine.client.render.storeshots.MemoryPreferencesFactory
import com.bravitro.engine.client.render.storeshots.StoreFixture
import com.bravitro.engine.client.render.storeshots.defaultCommands
import com.bravitro.engine.client.render.storeshots.StoreShotProviders
import com.bravitro.engine.client.render.storeshots.PngWriter
import com.bravitro.engine.client.screens.SessionDetailScreen
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.ThemePalette
import java.io.File

internal const val runStepsLabel: String = "run-steps"

/**
 * The list order sets the order of viewports within each panel's numbered files.
 */
private val viewports = listOf(
    // A handset-sized viewport and a desktop one: id, size in dp, pixel density.
    DisplayProfile("phone", 375, 812, 2.0f),
    DisplayProfile("desktop", 1280, 900, 1.0f),
)

/** The drive that puts the scene's session document into its live state (see [setLiveDocument]). */
internal val liveDocumentDrive: (CaptureRenderer) -> Unit = { setLiveDocument(it) }

/** Font scale of the large-text scenarios. */
private const val LARGEST_ACCESSIBILITY_FONT_SCALE = 1.6f

private fun buildScenarios(): List<StoreShotPanel> {
    // The default builder, and one built without a stage order for the older-daemon scenarios.
    val phases1 = SamplePresets.SessionEventFixtures()
    // A null stage order makes this builder produce the older-daemon event streams used below.
    val phases2 = SamplePresets.SessionEventFixtures(stageOrder = null)
    val formals =
        listOf(
            Language.UKRAINIAN to SamplePresets.ukrainianSample,
            Language.GERMAN to SamplePresets.germanSample,
            Language.ARABIC to SamplePresets.arabicSample,
        )
    return buildList {
        // --- The run-steps phases. ---
        add(StoreShotPanel(title = "understanding", events = phases1.startEvents))
        add(StoreShotPanel(title = "researching-sites", events = phases1.webSourcesEvents))
        add(StoreShotPanel(title = "researching-no-counter", events = phases1.researchPhaseEvents))
        add(StoreShotPanel(title = "waiting-for-answers", events = phases1.understandingPhaseEvents))
        // The quiz sheet after it has been put away.
        add(
            StoreShotPanel(
                title = "waiting-sheet-put-away",
                events = phases1.understandingPhaseEvents,
                onAction = { putAwayQuiz(it) },
            ),
        )
        add(StoreShotPanel(title = "planning", events = phases1.planningEvents))
        // The in-flight draft, with the document driven live.
        add(StoreShotPanel(title = "writing-section-2-of-6", events = phases1.writingEvents, onAction = liveDocumentDrive))
        // The states after writing: delivered/checking and a revision.
        add(StoreShotPanel(title = "delivered-checking", events = phases1.checkingEvents, onAction = liveDocumentDrive))
        // The revision scenario needs its own builder with the late (writing, checking) stages only.
        add(StoreShotPanel(title = "revision-two-steps", events = SamplePresets.SessionEventFixtures(stageOrder = SamplePresets.lateStageNames).checkingEvents, onAction = liveDocumentDrive))
        // The run-steps list opened over a researching trail, and over a writing card.
        add(StoreShotPanel(title = "step-list-open", events = phases1.webSourcesEvents, onAction = { openRunSteps(it) }))
        add(StoreShotPanel(title = "step-list-open-on-card", events = phases1.writingEvents, onAction = { openRunStepsOnCard(it) }))
        // --- Older-daemon prose. ---
        add(StoreShotPanel(title = "older-daemon-researching", events = phases2.webSourcesEvents))
        add(StoreShotPanel(title = "older-daemon-writing", events = phases2.writingEvents))
        add(StoreShotPanel(title = "older-daemon-checking", events = phases2.checkingEvents))
        // A prompt answered directly.
        add(StoreShotPanel(title = "direct-answer", events = phases2.answerEvents))
        // --- Translated prose: one builder per locale's sample. ---
        for ((locale, variant) in formals) {
            val builder = SamplePresets.SessionEventFixtures(variant)
            // The locale tag in the title keeps each locale's file names distinct.
            add(StoreShotPanel(title = "researching-${locale.code}", events = builder.webSourcesEvents, style = locale))
            add(StoreShotPanel(title = "writing-${locale.code}", events = builder.writingEvents, style = locale, onAction = liveDocumentDrive))
        }
        // --- Researching and writing at the large-text font scale. ---
        add(StoreShotPanel(title = "researching-large-text", events = phases1.webSourcesEvents, scale = LARGEST_ACCESSIBILITY_FONT_SCALE))
        add(StoreShotPanel(title = "writing-large-text", events = phases1.writingEvents, scale = LARGEST_ACCESSIBILITY_FONT_SCALE, onAction = liveDocumentDrive))
        // --- The planning state in each accent. ---
        for ((accent, slug) in
            listOf(
                ThemePalette.DEFAULT to "default",
                ThemePalette.Icon to "icon",
                ThemePalette.Graphite to "graphite",
                ThemePalette.Yellow to "yellow",
            )) {
            // Each accent gets its own title, so the planning shots do not overwrite one another.
            add(StoreShotPanel(title = "planning-accent-$slug", events = phases1.planningEvents, accent = accent))
        }
    }
}

/** Every run-steps scenario, in render order. */
private val scenarios: List<StoreShotPanel> = buildScenarios()

/** Render every scenario into [directory]; returns the number of shots that failed. */
internal fun renderAll(directory: File): Int = renderScenarios(directory, scenarios, "run steps")

/**
 * Render [panels] × both appearances × the viewports into [directory], one fixture per shot.
 * Returns the number of failed shots.
 *
 * Output: `<dir>/NNN-<title>-<light|dark>-<viewport>.png`.
 */
@OptIn(ExperimentalComposeUiApi::class)
internal fun renderScenarios(directory: File, panels: List<StoreShotPanel>, label: String): Int {
    // The preferences factory has to be named before any settings call below first touches
    // java.util.prefs, which picks its factory once on first use.
    System.setProperty("java.util.prefs.PreferencesFactory", MemoryPreferencesFactory::class.java.name)
    directory.mkdirs()
    val spec = DesktopFlavor.load()
    val flavor = FlavorSpecPayload(version = SemVer("1.0.0"))

    var written = 0
    var failed = 0
    for (panel in panels) {
        for (dark in listOf(false, true)) {
            for (viewport in viewports) {
                // The counter goes up before the try, so it counts attempts, not successes. A
                // failed shot still uses up its number and leaves a gap in the file sequence. With
                // two appearances and two viewports, each panel takes four numbers; the first
                // panel gives 001 to 004.
                written++
                val filename =
                    "%03d-%s-%s-%s.png".format(
                        written,
                        panel.title,
                        if (dark) "dark" else "light",
                        viewport.id,
                    )
                val out = File(directory, filename)
                try {
                    // Apply the panel's accent, workflow and locale before composing.
                    AppSettings.applySettings(
                        AppSettings.state.value.withValues(
                            accent = panel.accent,
                        ),
                    )
                    AppSettings.setProgressDetail(panel.workflow)
                    LanguageSettings.setLanguage(panel.style)
                    val strings = resolver(flavor.copyBundle)
                    // A fresh fixture per shot.
                    val fixture =
                        StoreFixture(
                            "run-steps-${panel.title}",
                            events = panel.events,
                        )
                    val commands = defaultCommands()
                    val state =
                        FixtureStepState(
                            fixture,
                            strings,
                            commands,
                            commands.first { it.isDefault }.name,
                            statusState = panel.uiState,
                        )
                    val dispatcher = QueueDispatcher()
                    // Right-to-left layout for the right-to-left locale.
                    val direction = if (panel.style == Language.ARABIC) LayoutDirection.Rtl else LayoutDirection.Ltr
                    // Pixel size is dp times density: the phone viewport is 375×812 dp at 2.0,
                    // giving 750×1624 px; the desktop viewport is 1280×900 px at 1.0.
                    val widthPx = (viewport.widthDp * viewport.density).toInt()
                    val heightPx = (viewport.heightDp * viewport.density).toInt()
                    val scene =
                        ImageComposeScene(
                            width = widthPx,
                            height = heightPx,
                            density = Density(viewport.density, panel.scale),
                            layoutDirection = direction,
                            coroutineContext = dispatcher,
                        ) {
                            composeScreenFrame(spec, flavor, panel, direction, strings, dark, state)
                        }
                    // The scene is closed even when the action, capture or PNG write throws; the
                    // outer catch then records the failure.
                    try {
                        val renderer = CaptureRenderer(scene, dispatcher)
                        // Settle the composition before the panel's action runs.
                        renderer.settle()
                        panel.onAction(renderer)
                        PngWriter.write(renderer.capture(), out)
                    } finally {
                        scene.close()
                    }
                    println("[renderScreens] ${out.path}")
                } catch (throwable: Throwable) {
                    failed++
                    System.err.println("[renderScreens] ${out.name}: FAILED ${throwable::class.simpleName}: ${throwable.message}")
                    throwable.printStackTrace()
                }
            }
        }
    }
    // Clear the progress detail left by the last panel.
    AppSettings.setProgressDetail(null)
    // Written minus failed is the number of PNGs actually produced in this run.
    val summary = "[renderScreens] $label review: ${written - failed} written, $failed failed" +
        " \u2192 ${directory.absolutePath}"
    println(summary)
    // A result of zero means every shot was written.
    return failed
}

/** Puts the session document into its live state through `engine.session.live_document`. */
private fun setLiveDocument(renderer: CaptureRenderer) {
    // The state is applied with a value of 0f.
    renderer.scrollToAnchor("engine.session.live_document", 0f)
}

/** Remove an overlay if one is up, then settle. */
internal fun dismissOverlay(
    renderer: CaptureRenderer,
    key: String,
) {
    // With no overlay under the key, this returns at once and skips the settle.
    renderer.boundsOfTag(key) ?: return
    renderer.clickTag(key)
    renderer.settle()
}

/** Puts the quiz sheet away. */
private fun putAwayQuiz(renderer: CaptureRenderer) {
    dismissOverlay(renderer, "engine.session.quiz_put_away")
}

/** Opens the run-steps list. */
private fun openRunSteps(renderer: CaptureRenderer) {
    dismissOverlay(renderer, "engine.session.run_steps")
}

/** Drives the document live, then opens the run-steps list. */
private fun openRunStepsOnCard(renderer: CaptureRenderer) {
    // The document is driven live before the overlay step, so the shot shows both.
    setLiveDocument(renderer)
    dismissOverlay(renderer, "engine.session.run_steps")
}

// Back callback for the embedded detail screen; does nothing.
private fun noOp() {}

/** The app's own detail screen over the fixture state. */
@Composable
private fun composeStepsPanel(state: FixtureStepState) {
    SessionDetailScreen(
        state.session.viewModel,
        state.session.command,
        onBack = ::noOp,
    )
}

/** Hosts the panel with [LocalWideLayout] set to false. */
@Composable
private fun composeLocalsHost(state: FixtureStepState) {
    // The flag is forced off for every shot, whatever the panel.
    CompositionLocalProvider(LocalWideLayout provides false) { composeStepsPanel(state) }
}

/** Wraps the panel in the store-shot providers for the panel's locale, direction and appearance. */
@Composable
private fun composeScreenFrame(
    spec: ClientFlavorSpec,
    flavor: FlavorSpecPayload,
    panel: StoreShotPanel,
    direction: LayoutDirection,
    strings: StringResolver,
    dark: Boolean,
    state: FixtureStepState,
) {
    StoreShotProviders(
        flavorSpec = spec,
        payload = flavor,
        language = panel.style,
        layoutDirection = direction,
        catalog = strings,
        dark = dark,
        content = { composeLocalsHost(state) },
    )
}
