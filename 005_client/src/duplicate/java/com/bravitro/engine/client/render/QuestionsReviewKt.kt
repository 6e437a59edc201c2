/*
 * Renders the questions-review screen to PNG files for a fixed set of scenarios, for use as store
 * shots. Each scenario pairs a user request with the assistant's text and its question cards.
 * buildSessionEvents turns a scenario into the four session events a run would emit. renderScreens
 * feeds those events through a StoreFixture and StoreShotState into SessionDetailScreen, wrapped
 * in StoreShotTheme and a ForcedFlagLocal provider, and draws it in an offscreen ImageComposeScene
 * for each scenario, theme and device profile. The preferences factory and the accent are set once
 * before the loop, while the language, fixture, state, dispatcher and scene are rebuilt for every
 * frame.
 */
package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.quiz.QuizMessages
import com.bravitro.engine.api.quiz.QuizOptionDto
import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.client.nav.ForcedFlagLocal
import com.bravitro.engine.client.render.assist.RootFactory
import com.bravitro.engine.client.render.storeshots.MemoryPreferencesFactory
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.StoreFixture
import com.bravitro.engine.client.render.storeshots.StoreShotRenderer
import com.bravitro.engine.client.render.storeshots.StoreShotState
import com.bravitro.engine.client.render.storeshots.StoreShotTheme
import com.bravitro.engine.client.render.storeshots.defaultCommands
import com.bravitro.engine.client.render.storeshots.writePng
import com.bravitro.engine.client.screens.ArtifactScreenController
import com.bravitro.engine.client.screens.SessionDetailScreen
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.resolverFor
import com.bravitro.engine.client.theme.AccentColor
import com.bravitro.engine.client.theme.AppSettings
import java.io.File

/** Name of the screen these frames show. */
const val SCREEN_ID = "questions-review"

/**
 * The scene's pixel size is the dp size times the density. For phone that is 375×2 by 812×2,
 * giving 750×1624 pixels; for desktop it is 1280×900 at density 1. The id becomes the last part of
 * each file name.
 */
private val DEVICE_PROFILES = listOf(
    DeviceProfile(id = "phone", widthDp = 375, heightDp = 812, density = 2.0f),
    DeviceProfile(id = "desktop", widthDp = 1280, heightDp = 900, density = 1.0f),
)

/** Scenarios of the screen: each pairs a user request with the questions that came back. */
internal val scenarios =
    listOf(
        QuizSection(
            name = "particulars",
            request = "Write a cover letter for the dental assistant opening at Smile Clinic.",
            text =
                "To write it in your own voice I need a few facts only you know: " +
                    "how long you have worked as a dental assistant, where you work now, " +
                    "and which certification you hold.",
            cards =
                listOf(
                    "How long you have worked as a dental assistant",
                    "Where you work now",
                    "The certification you hold",
                ).mapIndexed { i, prompt ->
                    QuizQuestionDto(
                        id = QuizMessages.questionId(i),
                        prompt = prompt,
                        options = listOf(QuizMessages.defaultOption()),
                        allowFreeForm = false,
                        freeForm = true,
                    )
                },
        ),
        QuizSection(
            name = "which-entry",
            request = "What are the opening hours of the third one?",
            text = "The list had two clinics. Which one do you mean?",
            cards =
                listOf(
                    QuizQuestionDto(
                        id = "which_entry",
                        prompt = "The list had two clinics. Which one do you mean?",
                        options =
                            listOf(
                                QuizOptionDto(label = "Smile Clinic"),
                                QuizOptionDto(label = "Bright Dental Care"),
                            ),
                    ),
                ),
        ),
        QuizSection(
            name = "unread-files",
            request = "What does this letter say?",
            text =
                "I could not read scan.heic. Paste its text here, or send a clearer picture of it.",
            cards =
                listOf(
                    QuizQuestionDto(
                        id = "unread_files",
                        prompt =
                            "I could not read scan.heic. Paste its text here, or send " +
                                "a clearer picture of it.",
                    ),
                ),
        ),
        buildUnclearScenario(
            request = "grandma's 90th",
            prompt = "Which of these do you mean? Pick one, or say it in your own words.",
            readings =
                listOf(
                    "Write a toast for my grandma's 90th birthday",
                    "Suggest gift ideas for my grandma's 90th birthday",
                    "Help me plan a party for my grandma's 90th birthday",
                ),
        ),
    )

/** An unclear request: the text lists the numbered readings, the card offers them as options. */
private fun buildUnclearScenario(
    request: String,
    prompt: String,
    readings: List<String>,
): QuizSection =
    QuizSection(
        name = "unclear",
        request = request,
        text = prompt + "\n\n" + readings.mapIndexed { i, r -> "${i + 1}. $r" }.joinToString("\n"),
        cards =
            listOf(
                QuizQuestionDto(
                    id = "readings",
                    prompt = prompt,
                    options = readings.map { QuizOptionDto(label = it) },
                ),
            ),
    )

/**
 * The session events a run produces for [section]: the phase change, the assistant message,
 * the question cards and the completion.
 */
internal fun buildSessionEvents(section: QuizSection): List<SessionEvent> =
    listOf(
        SessionEvent(
            type = SessionEventType.WORKFLOW_PHASE_CHANGED,
            message = section.request,
            status = "answering",
            workflow = "ANSWER",
        ),
        SessionEvent(
            type = SessionEventType.IMPLEMENTER_ASSISTANT_MESSAGE,
            message = section.text,
            workflow = "ANSWER",
        ),
        SessionEvent(
            type = SessionEventType.QUESTION,
            questions = section.cards.map { it.copy(runId = "review-run") },
            questionWorkflow = "ANSWER",
        ),
        SessionEvent(
            type = SessionEventType.WORKFLOW_COMPLETE,
            status = "asked",
            workflow = "ANSWER",
        ),
    )

/** Shows the session detail screen for the given store-shot state. */
@Composable
private fun renderReviewScreen(state: StoreShotState) {
    // The cast throws ClassCastException if the state is not an ArtifactScreenController, and
    // renderScreens then counts that frame as failed.
    SessionDetailScreen(
        controller = state as ArtifactScreenController,
        onBack = {},
    )
}

/**
 * Composes the review screen with ForcedFlagLocal set to false, so every composable beneath it
 * reads false from that local.
 */
@Composable
private fun renderWithLocalProvider(state: StoreShotState) {
    val provide = ForcedFlagLocal provides false
    CompositionLocalProvider(provide) {
        renderReviewScreen(state)
    }
}

/**
 * Applies the flavor theme, language, string resolver and light or dark mode around the review
 * screen, always with left-to-right layout.
 */
@Composable
private fun renderWithTheme(
    spec: ClientFlavorSpec,
    payload: FlavorSpecPayload,
    language: Language,
    resolver: StringResolver,
    darkTheme: Boolean,
    state: StoreShotState,
) {
    // Ltr here matches the layoutDirection given to ImageComposeScene, so the theme and the scene
    // agree on direction.
    StoreShotTheme(spec, payload, language, LayoutDirection.Ltr, resolver, darkTheme, false, false) {
        renderWithLocalProvider(state)
    }
}

/**
 * Renders the questions review screen for every scenario, theme and device profile into
 * [outDir] and returns the number of frames that failed.
 */
fun renderScreens(outDir: File): Int {
    // Java's Preferences API reads this property when it first picks its factory, so it is set
    // before AppSettings or LanguageSettings are touched.
    System.setProperty(
        "java.util.prefs.PreferencesFactory",
        MemoryPreferencesFactory::class.java.name,
    )
    // Copies the current settings and changes only the accent, so every frame is drawn with the
    // blue accent whatever was stored before.
    AppSettings.applySettings(AppSettings.state.value.copy(accent = AccentColor.Blue))

    outDir.mkdirs()
    // The flavor spec and payload are built once and shared by all frames; the payload sets only a
    // bundle version.
    val spec = RootFactory.buildFlavorSpec()
    val payload =
        FlavorSpecPayload(
            bundleVersion = SemVer("1.0.0"),
        )
    val lang = Language.EN
    var failed = 0

    // Counts every attempted frame, failed ones included, so it numbers the files and gives the
    // written total in the summary.
    var index = 0
    // Loop order is scenario, then light before dark, then phone before desktop, which gives 4 × 2
    // × 2 = 16 frames.
    for (scenario in scenarios) {
        for (dark in listOf(false, true)) {
            for (profile in DEVICE_PROFILES) {
                index++
                val i = index
                // %02d zero-pads the sequence number, so the first frame is
                // 01-particulars-light-phone.png, the second is 02-particulars-light-desktop.png
                // and the third is 03-particulars-dark-phone.png.
                val name = "%02d-%s-%s-%s.png".format(i, scenario.name, if (dark) "dark" else "light", profile.id)
                val file = File(outDir, name)
                // One failing frame must not stop the batch: log the failure and keep rendering.
                try {
                    // The language is set before the resolver is built on the next line, and this
                    // happens again for every frame.
                    LanguageSettings.setLanguage(lang)
                    val resolver = resolverFor(payload.copyBundle)
                    // The fixture is rebuilt for each frame from the scenario's events, so no
                    // state carries over between frames. The folder id, for example
                    // questions-review-particulars, is shared by the four frames of one scenario.
                    val fixture =
                        StoreFixture(
                            folderId = "questions-review-${scenario.name}",
                            name = scenario.request,
                            events = buildSessionEvents(scenario),
                        )
                    val commands = defaultCommands()
                    // first throws NoSuchElementException if no command is marked default; the
                    // catch below then counts the frame as failed.
                    val state =
                        StoreShotState(
                            fixture = fixture,
                            resolver = resolver,
                            commands = commands,
                            selectedCommand = commands.first { it.isDefault }.name,
                        )
                    // The same dispatcher is the scene's coroutine context and is handed to the
                    // renderer, so the renderer works on the queue that the scene's coroutines run
                    // on.
                    val dispatcher = QueueDispatcher()
                    val scene =
                        ImageComposeScene(
                            width = (profile.widthDp * profile.density).toInt(),
                            height = (profile.heightDp * profile.density).toInt(),
                            density = Density(profile.density),
                            layoutDirection = LayoutDirection.Ltr,
                            coroutineContext = dispatcher,
                        ) {
                            renderWithTheme(
                                spec = spec,
                                payload = payload,
                                language = lang,
                                resolver = resolver,
                                darkTheme = dark,
                                state = state,
                            )
                        }
                    // The finally block closes the scene even when rendering or writing throws,
                    // and the exception still reaches the outer catch.
                    try {
                        val renderer = StoreShotRenderer(scene, dispatcher)
                        // Frames are advanced before the single frame that is captured and written
                        // to the file.
                        renderer.advanceFrames()
                        writePng(renderer.renderFrame(), file)
                    } finally {
                        scene.close()
                    }
                    // Printed only after the PNG has been written; failures go to stderr instead.
                    println("[renderScreens] ${file.path}")
                } catch (t: Throwable) {
                    // Catching Throwable also counts Errors, not just Exceptions, as failed
                    // frames, and the loop goes on to the next frame.
                    failed++
                    System.err.println("[renderScreens] ${file.name}: FAILED ${t::class.simpleName}: ${t.message}")
                    t.printStackTrace()
                }
            }
        }
    }
    // index minus failed is the number of files written; with no failures that is all 16.
    println("[renderScreens] questions review: ${index - failed} written, $failed failed → ${outDir.absolutePath}")
    // A return of zero means every frame was written; any other value is the count of frames that
    // failed.
    return failed
}
