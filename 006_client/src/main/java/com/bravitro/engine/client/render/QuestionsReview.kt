/*
 * Renders a fixed set of question-card scenarios to PNG images for review. Each QuizCardSet in
 * scenarios becomes a list of session events through toSessionEvents, which is wrapped in a
 * StoreFixture and FixtureStepState and shown by SessionDetailScreen inside an offscreen
 * ImageComposeScene. renderQuestionsReview draws every scenario in light and dark mode on each
 * viewport, captures the frame with CaptureRenderer and writes it with PngWriter. Global settings
 * for the preferences factory, palette and locale are set before each scene is built. The flavor
 * spec, payload and locale are shared by all images.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.client.desktop.DesktopFlavor
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.quiz.QuizOptionDto
import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.api.quiz.PersonalDetailsOptions
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.client.nav.LocalWideLayout
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.render.storeshots.FixtureStepState
import com.bravitro.engine.client.render.storeshots.PngWriter
import com.bravitro.engine.client.render.storeshots.MemoryPreferencesFactory
import com.bravitro.engine.client.render.storeshots.StoreFixture
import com.bravitro.engine.client.render.storeshots.StoreShotProviders
import com.bravitro.engine.client.render.storeshots.defaultCommands
import com.bravitro.engine.client.screens.SessionDetailScreen
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.ThemePalette
import java.io.File

const val reviewSlug: String = "questions-review"

/**
 * Each viewport gives an id used in file names, a width and height in dp, and a density that
 * scales both to pixels.
 */
private val viewports: List<Viewport> = listOf(
    Viewport("phone", 375, 812, 2f),
    Viewport("desktop", 1280, 900, 1f),
)

/** The four review scenarios. */
private val scenarios: List<QuizCardSet> = listOf(
    QuizCardSet(
        name = "particulars",
        request = "Write a cover letter for the dental assistant opening at Smile Clinic.",
        text = "To write it in your own voice I need a few facts only you know: how long you have worked as a dental assistant, where you work now, and which certification you hold.",
        cards = listOf("How long you have worked as a dental assistant", "Where you work now", "The certification you hold")
            .mapIndexed { idx, prompt ->
                QuizQuestionDto(
                    id = PersonalDetailsOptions.personalDetailsKeyAt(idx),
                    text = prompt,
                    options = listOf(PersonalDetailsOptions.leaveGapsOption),
                    allowsOwnAnswer = false,
                    required = true,
                )
            },
    ),
    QuizCardSet(
        name = "which-entry",
        request = "What are the opening hours of the third one?",
        text = "The list had two clinics. Which one do you mean?",
        cards = listOf(
            QuizQuestionDto(
                id = "which_entry",
                text = "The list had two clinics. Which one do you mean?",
                options = listOf(
                    QuizOptionDto("Smile Clinic"),
                    QuizOptionDto("Bright Dental Care"),
                ),
            ),
        ),
    ),
    QuizCardSet(
        name = "unread-files",
        request = "What does this letter say?",
        text = "I could not read scan.heic. Paste its text here, or send a clearer picture of it.",
        cards = listOf(
            QuizQuestionDto(
                id = "unread_files",
                text = "I could not read scan.heic. Paste its text here, or send a clearer picture of it.",
            ),
        ),
    ),
    // A multiple-choice card asking which reading of the request is meant.
    createScenario(
        name = "grandma's 90th",
        request = "Which of these do you mean? Pick one, or say it in your own words.",
        options = listOf(
            "Write a toast for my grandma's 90th birthday",
            "Suggest gift ideas for my grandma's 90th birthday",
            "Help me plan a party for my grandma's 90th birthday",
        ),
    ),
)

/** Builds an "unclear" scenario whose text lists the numbered readings below the intro. */
private fun createScenario(
    name: String,
    request: String,
    options: List<String>,
): QuizCardSet {
    // Readings are numbered from 1 below a blank line, so the grandma scenario's text ends with
    // "1. Write a toast…", "2. Suggest gift ideas…" and "3. Help me plan a party…" on separate
    // lines.
    val text = request + "\n\n" + options.mapIndexed { idx, option -> "${idx + 1}. $option" }.joinToString("\n")
    // There is one option per reading, in the given order, all under the fixed id "readings". The
    // card prompt is the intro alone, without the numbered list.
    val card = QuizQuestionDto(id = "readings", text = request, options = options.map { QuizOptionDto(it) })
    // The set is always named "unclear", so its images are named like
    // "13-unclear-light-phone.png". The caller's name argument becomes the request, which
    // toSessionEvents puts on the phase-change event and the fixture uses as its title.
    return QuizCardSet(name = "unclear", request = name, text = text, cards = listOf(card))
}

/**
 * Build the session events that present one scenario: the phase change, the
 * assistant message, the question cards and the completion event.
 */
fun toSessionEvents(set: QuizCardSet): List<SessionEvent> = listOf(
    SessionEvent(
        SessionEventType.WORKFLOW_PHASE_CHANGED,
        text = set.request,
        workflowPhase = "ANSWER",
    ),
    SessionEvent(
        SessionEventType.IMPLEMENTER_ASSISTANT_MESSAGE,
        text = set.text,
        workflowPhase = "ANSWER",
    ),
    SessionEvent(
        SessionEventType.QUESTION,
        questions = set.cards.map { it.copy(quizId = "review-run") },
        phaseId = "ANSWER",
    ),
    SessionEvent(
        SessionEventType.WORKFLOW_COMPLETE,
        stopReason = "asked",
        workflowPhase = "ANSWER",
    ),
)

/**
 * Render the review set. Returns the number of per-image failures
 * encountered (0 = every PNG written). Per-image errors are caught
 * individually so a single broken scenario cannot abort the run.
 */
@OptIn(ExperimentalComposeUiApi::class)
fun renderQuestionsReview(outputDir: File): Int {
    // This is set before any preferences use below, because java.util.prefs picks its factory from
    // this property when Preferences is first accessed.
    System.setProperty("java.util.prefs.PreferencesFactory", MemoryPreferencesFactory::class.java.name)
    // This starts from the current reading state and changes only the palette, so every image is
    // drawn with the Blue palette whatever was saved before.
    AppSettings.applySettings(
        AppSettings.state.value.copy(accent = ThemePalette.Blue),
    )
    outputDir.mkdirs()

    // The spec, payload and locale are built once and shared by every image. The payload sets only
    // a schema version, and its copyBundle feeds each image's string resolver.
    val flavorSpec = DesktopFlavor.load()
    val payload = FlavorSpecPayload(version = SemVer("1.0.0"))
    val locale = Language.ENGLISH

    // total counts attempted images and also serves as the running file-name number. failures
    // counts the attempts that threw.
    var total = 0
    var failures = 0
    // The loop order fixes the numbering: scenario first, then light before dark, then phone
    // before desktop. This gives 4 × 2 × 2 = 16 images, from 01-particulars-light-phone.png to
    // 16-unclear-dark-desktop.png.
    for (set in scenarios) {
        for (darkMode in listOf(false, true)) {
            for (viewport in viewports) {
                // total is incremented before the name is built and before rendering, so numbering
                // starts at 01 and a failed image still uses up its number.
                total++
                val imageName = "%02d-%s-%s-%s.png".format(
                    total, set.name, if (darkMode) "dark" else "light", viewport.id,
                )
                val outputFile = File(outputDir, imageName)
                // runCatching catches any Throwable from this block, so one broken scenario or
                // viewport is counted and logged while the loops go on.
                runCatching {
                    // The locale is set again for every image because it goes through a global
                    // settings object rather than being passed in.
                    LanguageSettings.setLanguage(locale)
                    // Each image gets a fresh resolver built from the shared payload's copy
                    // bundle.
                    val resolver = resolver(payload.copyBundle)
                    val fixture = StoreFixture(
                        sessionId = "questions-review-${set.name}",
                        title = set.request,
                        events = toSessionEvents(set),
                    )
                    // first throws NoSuchElementException when no command is marked default, and
                    // that ends this image as a failure.
                    val commands = defaultCommands()
                    val state = FixtureStepState(
                        fixture = fixture,
                        stringResolver = resolver,
                        commands = commands,
                        initialPrompt = commands.first { it.isDefault }.name,
                    )

                    // The same dispatcher is the scene's coroutine context and is handed to
                    // CaptureRenderer, so the scene and the capture share one context.
                    val dispatcher = QueueDispatcher()
                    // Pixel size is dp times density, truncated to Int. The phone gives 375 × 2 =
                    // 750 by 812 × 2 = 1624, and the desktop at 1x stays 1280 by 900.
                    val scene = ImageComposeScene(
                        width = (viewport.widthDp * viewport.density).toInt(),
                        height = (viewport.heightDp * viewport.density).toInt(),
                        density = Density(viewport.density),
                        layoutDirection = LayoutDirection.Ltr,
                        coroutineContext = dispatcher,
                    ) {
                        // The providers get this pass's dark-mode flag, which is the only input
                        // that differs between the light and dark images of one scenario and
                        // viewport.
                        StoreShotProviders(
                            flavorSpec = flavorSpec,
                            payload = payload,
                            language = locale,
                            layoutDirection = LayoutDirection.Ltr,
                            catalog = resolver,
                            dark = darkMode,
                        ) {
                            // Flag filters see the default: the flag navigation local is off.
                            CompositionLocalProvider(LocalWideLayout provides false) {
                                // The fixture state hands the screen its replayed session.
                                SessionDetailScreen(state.session.viewModel, state.session.command, onBack = {})
                            }
                        }
                    }
                    // finally closes the scene even when capture or writing throws. The exception
                    // still reaches runCatching and is counted.
                    try {
                        val capture = CaptureRenderer(scene, dispatcher)
                        capture.capture()
                        PngWriter.write(capture.capture(), outputFile)
                    } finally {
                        scene.close()
                    }
                    // This line is printed only after the PNG has been written.
                    println("[renderScreens] ${outputFile.path}")
                }.onFailure { t ->
                    failures++
                    System.err.println("[renderScreens] ${outputFile.name}: FAILED ${t::class.simpleName}: ${t.message}")
                    // The stack trace goes to standard error after the one-line failure summary.
                    t.printStackTrace()
                }
            }
        }
    }
    // The written count is total minus failures, so 16 attempts with 1 failure reports 15 written.
    println("[renderScreens] questions review: ${total - failures} written, $failures failed → ${outputDir.absolutePath}")
    return failures
}
