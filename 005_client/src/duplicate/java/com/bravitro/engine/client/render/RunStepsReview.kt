package com.bravitro.engine.client.render

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.client.nav.ForcedFlagLocal
import com.bravitro.engine.client.render.assist.RootFactory
import com.bravitro.engine.client.render.assist.SamplePresets
import com.bravitro.engine.client.render.storeshots.MemoryPreferencesFactory
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.StoreFixture
import com.bravitro.engine.client.render.storeshots.StoreShotProviders
import com.bravitro.engine.client.render.storeshots.StoreShotRenderer
import com.bravitro.engine.client.render.storeshots.StoreShotState
import com.bravitro.engine.client.render.storeshots.defaultCommands
import com.bravitro.engine.client.render.storeshots.writePng
import com.bravitro.engine.client.screens.SessionDetailScreen
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.resolverFor
import com.bravitro.engine.client.theme.AccentColor
import com.bravitro.engine.client.theme.AppSettings
import java.io.File

/**
 * The devices every case is rendered onto — a phone and a desktop
 * window.
 */
private val viewports: List<DeviceSize> = listOf(
    DeviceSize("phone", 375, 812, 2.0f),
    DeviceSize("desktop", 1280, 900, 1.0f),
)

/** The 1.6x user text scale the large-text cases render at. */
private const val largeTextScale = 1.6f

/**
 * Scrolls the live document into view; shared by every case that
 * shows a written document.
 */
private val liveDriver: (StoreShotRenderer) -> Unit = { renderer ->
    renderer.scrollToAnchor("engine.session.live_document", 0f)
}

/**
 * The review matrix: the progress phases, the waiting sheet up and put
 * away, a revision's two-step history, the step-list sheet opened from
 * the document and from the running step card, older-daemon histories,
 * per-locale histories, large text and the planning accent matrix.
 */
private val cases: List<ReviewCase> = run {
    val history = SamplePresets.HistoryBuilder()
    // This history is built with no daemon features, and it feeds the older-daemon cases and the
    // direct answer.
    val olderDaemonHistory = SamplePresets.HistoryBuilder(daemonFeatures = null)
    val localizedCopies = listOf(
        Language.Uk to SamplePresets.ukrainianCopy,
        Language.De to SamplePresets.germanCopy,
        Language.Ar to SamplePresets.arabicCopy,
    )
    listOf(
        ReviewCase("understanding", history.understanding()),
        ReviewCase("researching-sites", history.researchingSites()),
        ReviewCase("researching-no-counter", history.researchingNoCounter()),
        ReviewCase("waiting-for-answers", history.waitingForAnswers()),
        ReviewCase(
            "waiting-sheet-put-away",
            history.waitingForAnswers(),
            drive = { renderer -> clickIfPresent(renderer, "engine.session.quiz_put_away") },
        ),
        ReviewCase("planning", history.planning()),
        ReviewCase("writing-section-2-of-6", history.writing(), drive = liveDriver),
        ReviewCase("delivered-checking", history.deliveredChecking(), drive = liveDriver),
        ReviewCase(
            "revision-two-steps",
            SamplePresets.HistoryBuilder(daemonFeatures = SamplePresets.revisionFeatures).revisionTwoSteps(),
            drive = liveDriver,
        ),
        ReviewCase(
            "step-list-open",
            history.researchingSites(),
            drive = { renderer -> clickIfPresent(renderer, "engine.session.run_steps") },
        ),
        ReviewCase(
            "step-list-open-on-card",
            history.writing(),
            drive = { renderer ->
                liveDriver(renderer)
                clickIfPresent(renderer, "engine.session.run_steps")
            },
        ),
        ReviewCase("older-daemon-researching", olderDaemonHistory.researchingSites()),
        ReviewCase("older-daemon-writing", olderDaemonHistory.writing()),
        ReviewCase("older-daemon-checking", olderDaemonHistory.deliveredChecking()),
        ReviewCase("direct-answer", olderDaemonHistory.directAnswer()),
    ) + localizedCopies.flatMap { (language, copy) ->
        val localized = SamplePresets.HistoryBuilder(copy)
        // Each locale adds two cases, researching and writing, named with the language tag, so
        // three locales give six cases.
        listOf(
            ReviewCase("researching-${language.tag}", localized.researchingSites(), language = language),
            ReviewCase("writing-${language.tag}", localized.writing(), language = language, drive = liveDriver),
        )
    } + listOf(
        ReviewCase("researching-large-text", history.researchingSites(), scale = largeTextScale),
        ReviewCase("writing-large-text", history.writing(), scale = largeTextScale, drive = liveDriver),
    ) + listOf(
        AccentColor.defaultAccent to "default",
        AccentColor.Icon to "icon",
        AccentColor.Graphite to "graphite",
        AccentColor.Yellow to "yellow",
    ).map { (accent, label) ->
        ReviewCase("planning-accent-$label", history.planning(), accent = accent)
    }
}

const val runStepsTag: String = "run-steps"

/**
 * Renders every case, light and dark, on each viewport into
 * [outputDir] and returns how many renders failed. A failing render is
 * logged and the batch goes on.
 */
fun renderRunStepsReview(outputDir: File): Int {
    // Keep java.util.prefs on the in-memory factory so rendering never
    // touches the machine's real preferences store.
    System.setProperty(
        "java.util.prefs.PreferencesFactory",
        MemoryPreferencesFactory::class.java.name,
    )
    // Creates the directory and any parents when missing; an existing directory is left as it is.
    outputDir.mkdirs()
    val flavor = RootFactory.flavorSpec
    val payload = FlavorSpecPayload(SemVer("1.0.0"))
    var index = 0
    var failed = 0
    for (review in cases) {
        for (dark in listOf(false, true)) {
            for (device in viewports) {
                // The index counts every attempt, failed ones included, so the three-digit prefix
                // keeps files in case, theme, device order, and a failed render leaves a gap in
                // the numbering. Order is cases, then light before dark, then phone before
                // desktop, as in 001-understanding-light-phone.png,
                // 002-understanding-light-desktop.png, 003-understanding-dark-phone.png.
                index += 1
                val outputFile = File(
                    outputDir,
                    "%03d-%s-%s-%s.png".format(index, review.name, if (dark) "dark" else "light", device.id),
                )
                // Everything for one render sits inside runCatching, so a throw in settings, scene
                // setup, drive or PNG writing counts as one failure and the loops move on to the
                // next file.
                val failure = runCatching {
                    // Accent and language are process-wide settings applied again before every
                    // render, so each case sets its own values instead of inheriting the previous
                    // case's.
                    AppSettings.applySettings(AppSettings.state.value.copy(accent = review.accent))
                    LanguageSettings.setLanguage(review.language)
                    val strings = resolverFor(payload.copyBundle)
                    val fixture = StoreFixture(
                        scenario = "run-steps-${review.name}",
                        artifactEvents = review.events,
                    )
                    val commands = defaultCommands()
                    val shotState = StoreShotState(
                        fixture = fixture,
                        strings = strings,
                        commands = commands,
                        initialCommand = commands.first { it.isDefault }.name,
                    )
                    val scheduler = QueueDispatcher()
                    // Only the Arabic cases render right-to-left; Ukrainian and German stay
                    // left-to-right.
                    val layoutDirection = if (review.language == Language.Ar) {
                        LayoutDirection.Rtl
                    } else {
                        LayoutDirection.Ltr
                    }
                    // The scene size is in pixels: the phone gives 375×2.0 = 750 by 812×2.0 =
                    // 1624, the desktop 1280 by 900 at density 1.0.
                    val scene = ImageComposeScene(
                        width = (device.widthDp * device.density).toInt(),
                        height = (device.heightDp * device.density).toInt(),
                        density = Density(device.density, review.scale),
                        layoutDirection = layoutDirection,
                        coroutineContext = scheduler,
                    ) {
                        StoreShotProviders(flavor, payload, review.language, layoutDirection, strings, dark) {
                            // The forced flag is pinned to false so every capture renders with it
                            // off.
                            CompositionLocalProvider(ForcedFlagLocal provides false) {
                                SessionDetailScreen(
                                    client = shotState,
                                    onBack = { },
                                )
                            }
                        }
                    }
                    // The scene is closed even when the drive or the PNG write throws, so a
                    // failing render does not leave its scene open while the batch goes on.
                    try {
                        val storeShotRenderer = StoreShotRenderer(scene, scheduler)
                        // Frames are advanced before the drive so the screen is composed and its
                        // tags have bounds when the drive looks them up.
                        storeShotRenderer.advanceFrames()
                        review.drive(storeShotRenderer)
                        writePng(storeShotRenderer.renderFrame(), outputFile)
                    } finally {
                        scene.close()
                    }
                    println("[renderScreens] ${outputFile.path}")
                }.exceptionOrNull()
                if (failure != null) {
                    failed += 1
                    System.err.println("[renderScreens] ${outputFile.name}: FAILED ${failure::class.simpleName}: ${failure.message}")
                    failure.printStackTrace()
                }
            }
        }
    }
    // The index ends as the total number of attempts, so subtracting the failures gives the number
    // of files written.
    println("[renderScreens] run steps review: ${index - failed} written, $failed failed → ${outputDir.absolutePath}")
    return failed
}

/**
 * Taps the tagged control only when it renders, then advances a frame.
 */
private fun clickIfPresent(renderer: StoreShotRenderer, tag: String) {
    // A control that does not render for a given history is skipped rather than clicked, so a case
    // whose tag is absent still captures the screen as it stands instead of failing the render.
    if (renderer.boundsOfTag(tag) == null) return
    renderer.clickTag(tag)
    renderer.advanceFrames()
}
