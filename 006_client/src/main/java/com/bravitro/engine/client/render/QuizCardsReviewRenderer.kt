/*
 * Builds a fixed list of screenshot frames for the quiz overlay and renders each one off-screen to
 * a numbered PNG. `cardFrames` pairs a frame name, device size, language and dark flag with a
 * composable that draws a prepared `QuizOverlayState`. `renderQuizCardsReview` walks that list,
 * sizes an `ImageComposeScene` from each device, and wraps the content in `StoreShotProviders`
 * through `renderScreenScene`. It then captures the scene and writes it to disk. The saved palette
 * and the locale are set before rendering so that results do not depend on earlier settings.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.client.desktop.DesktopFlavor
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.render.storeshots.PngWriter
import com.bravitro.engine.client.render.storeshots.MemoryPreferencesFactory
import com.bravitro.engine.client.render.storeshots.StoreShotProviders
import com.bravitro.engine.client.screens.ComposerPresentation
import com.bravitro.engine.client.screens.englishQuestions
import com.bravitro.engine.client.screens.QuizOverlay
import com.bravitro.engine.client.screens.QuizOverlayState
import com.bravitro.engine.client.screens.QuizSheet
import com.bravitro.engine.client.screens.QuizWaitingEntry
import com.bravitro.engine.client.screens.russianQuestions
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.ThemePalette
import com.bravitro.engine.core.state.WorkflowPhase
import java.io.File

// Store-screenshot generator for the quiz cards and review screens, in both languages,
// across phone and desktop sizes.
const val quizCardsReviewSlug = "quiz-cards-review"

/**
 * Width and height are multiplied by the density at render time to get pixels, and the first
 * argument becomes part of each PNG file name.
 */
private val phone360x800Scale1 = DeviceSpec("360x800-s1.0", 360, 800, 2f)
private val phone360x800Scale2 = DeviceSpec("360x800-s2.0", 360, 800, 2f, 2f)
private val phone320x640Scale1 = DeviceSpec("320x640-s1.0", 320, 640, 2f)
private val phone320x640Scale2 = DeviceSpec("320x640-s2.0", 320, 640, 2f, 2f)
private val desktop1280x800 = DeviceSpec("desktop-1280x800", 1280, 800, 1f)

/**
 * Holds only the four phone sizes, so the default `phones` call never produces desktop frames;
 * desktop frames are added one by one in `cardFrames`.
 */
private val allSpecs = listOf(phone360x800Scale1, phone360x800Scale2, phone320x640Scale1, phone320x640Scale2)

// The question with [firstId] is sorted to the front of the deck. [filledAll] pre-fills
// every answer with its default answer, or the first option's label.
private fun createSheetState(
    firstId: String,
    russian: Boolean,
    filledAll: Boolean = false,
): QuizOverlayState {
    // The language flag picks the question set here and the `languageTag` below.
    val base = if (russian) russianQuestions else englishQuestions
    // False sorts before true, so only the matching question moves to the front and the others
    // keep their order, because sorting is stable. With firstId "tone", the order [amount, tone,
    // years] becomes [tone, amount, years]. If no id matches, the order is unchanged.
    val questions = base.sortedWith(compareBy { it.id != firstId })
    return QuizOverlayState(
        phaseId = WorkflowPhase.Planning.name,
        questions = questions,
        selections =
            if (filledAll) {
                // If a question has no default answer and no options, `first()` throws. Inside
                // `renderQuizCardsReview` that exception counts the frame as failed.
                questions.associate { it.id to (it.defaultAnswer ?: it.options.first().label) }
            } else {
                emptyMap()
            },
        languageTag = if (russian) "ru" else "en",
    )
}

// The quiz overlay in its sheet presentation, on a full-size surfaceContainerLow surface.
@Composable
private fun PhoneSheet(quiz: QuizOverlayState) {
    // The surface fills the whole scene, so the phone frame has no transparent margin around the
    // sheet.
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surfaceContainerLow) {
        QuizOverlay(
            quiz = quiz,
            onAnswerChange = { questionId, answer -> onAnswerChanged(questionId, answer) },
            onAnswersChange = { answers -> onAnswersChanged(answers) },
            modifier = Modifier.fillMaxSize(),
            onClose = { onDismiss() },
            presentation = ComposerPresentation.Sheet,
            onConfirm = { onConfirm() },
        )
    }
}

/**
 * The desktop dialog with the "tone" question first and no answers filled in. A dark copy of it is
 * rendered as well.
 */
@Composable
private fun desktopDialogFrame(russian: Boolean) {
    val sheetQuiz = createSheetState("tone", russian)
    QuizSheet(
        state = sheetQuiz,
        onAnswerChange = { questionId, answer -> onNoteChanged(questionId, answer) },
        onAnswersChange = { answers -> onNotesChanged(answers) },
        onDismiss = { onReset() },
    )
}

// The waiting entry, aligned to the bottom of the screen.
@Composable
private fun waitingEntryFrame(russian: Boolean) {
    // The Box fills the screen so that `BottomCenter` puts the entry at the bottom edge and not at
    // the top of the content.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        val sheetQuiz = createSheetState("tone", russian)
        QuizWaitingEntry(
            state = sheetQuiz,
            onEdit = { onLayoutChanged() },
            modifier = Modifier.padding(LocalSpacing.current.screenPadding),
        )
    }
}

// The desktop dialog with every answer filled in.
@Composable
private fun desktopReviewFrame(russian: Boolean) {
    val sheetQuiz = createSheetState("tone", russian, filledAll = true)
    QuizSheet(
        state = sheetQuiz,
        onAnswerChange = { questionId, answer -> onFeedbackChanged(questionId, answer) },
        onAnswersChange = { feedback -> onFeedbacksChanged(feedback) },
        onDismiss = { onClose() },
    )
}

/**
 * These handlers have empty bodies, so taps and edits passed to the overlays change nothing, and
 * each frame shows exactly the state it was built with.
 */
private fun onAnswerChanged(
    questionId: String,
    answer: String,
) {
}

private fun onAnswersChanged(answers: Map<String, String>) {
}

private fun onDismiss() {
}

private fun onNoteChanged(
    questionId: String,
    note: String,
) {
}

private fun onNotesChanged(notes: Map<String, String>) {
}

private fun onConfirm() {
}

private fun onFeedbackChanged(
    questionId: String,
    feedback: String,
) {
}

private fun onFeedbacksChanged(feedbacks: Map<String, String>) {
}

private fun onLayoutChanged() {
}

private fun onReset() {
}

private fun onClose() {
}

/**
 * The order of the `add` calls sets the frame index, which becomes the numeric prefix of every
 * file name. The list holds 32 phone-card frames and then 5 frames for each language, 42 in all.
 */
private fun cardFrames(): List<ScreenEntry2> =
    buildList {
        // Light phone frames of one card in both languages on each of [specs].
        fun phones(
            name: String,
            firstId: String,
            specs: List<DeviceSpec> = allSpecs,
            filledAll: Boolean = false,
        ) {
            // Language is the outer loop, so all English sizes of a card come before the Russian
            // ones.
            for (russian in listOf(false, true)) {
                for (spec in specs) {
                    // The state is built inside the content lambda, so each frame gets its own
                    // state when the scene composes it.
                    add(ScreenEntry2(name, spec, russian, false) { PhoneSheet(createSheetState(firstId, russian, filledAll)) })
                }
            }
        }

        phones("two-answers-swipe-card", "amount")
        phones("two-answers-and-own-answer", "years", listOf(phone360x800Scale1, phone320x640Scale1))
        phones("three-answers-four-edges", "tone")
        phones("four-answers-four-edges", "length", listOf(phone360x800Scale1, phone320x640Scale1))
        phones("long-answers", "remedy", listOf(phone360x800Scale1, phone320x640Scale2))
        // The last argument is `filledAll`, so the review frames show every answer already filled
        // in.
        phones("review", "amount", listOf(phone360x800Scale1, phone320x640Scale2), true)
        for (russian in listOf(false, true)) {
            add(ScreenEntry2("waiting-entry", phone360x800Scale1, russian, false) { waitingEntryFrame(russian) })
            for (dark in listOf(false, true)) {
                // Only this desktop frame is rendered in both light and dark.
                add(ScreenEntry2("desktop-dialog", desktop1280x800, russian, dark) { desktopDialogFrame(russian) })
            }
            add(ScreenEntry2("desktop-review", desktop1280x800, russian, false) { desktopReviewFrame(russian) })
            add(ScreenEntry2("phone-dark", phone360x800Scale1, russian, true) { PhoneSheet(createSheetState("amount", russian)) })
        }
    }

/**
 * Supplies the flavor spec, locale, string resolver and the frame's dark flag to the content. The
 * layout direction is always Ltr, for Russian frames too.
 */
@Composable
private fun renderScreenScene(
    flavorSpec: FlavorSpecPayload,
    locale: Language,
    resolver: StringResolver,
    frame: ScreenEntry2,
) {
    StoreShotProviders(
        flavorSpec = DesktopFlavor.load(),
        payload = flavorSpec,
        language = locale,
        layoutDirection = LayoutDirection.Ltr,
        catalog = resolver,
        dark = frame.fullScreen,
    ) { frame.content() }
}

/**
 * Renders every frame into [outputDir]. A per-frame try/catch so one failing
 * combination can't stop the other frames.
 *
 * @return the number of frames that failed.
 */
@OptIn(ExperimentalComposeUiApi::class)
fun renderQuizCardsReview(outputDir: File): Int {
    // This is set before `AppSettings` is first used on the next statement.
    // `java.util.prefs` picks its factory from this property when it is first used, so it must
    // come early.
    System.setProperty("java.util.prefs.PreferencesFactory", MemoryPreferencesFactory::class.java.name)
    // Pin the palette to Blue so the frames don't depend on the previously saved palette.
    AppSettings.applySettings(
        AppSettings.state.value.copy(accent = ThemePalette.Blue),
    )
    outputDir.mkdirs()
    // One spec serves all frames, and its `copyBundle` feeds a fresh resolver for each frame.
    val flavorSpec = FlavorSpecPayload(SemVer("1.0.0"))
    // Every frame uses this same locale. The Russian or English choice only changes the question
    // set and its language tag.
    val locale = Language.ENGLISH

    val frames = cardFrames()
    var failures = 0
    frames.forEachIndexed { index, frame ->
        val spec = frame.device
        // The first frame gives "01-two-answers-swipe-card-360x800-s1.0-en.png". Dark frames get a
        // "-dark" suffix, and two digits cover all 42 indices.
        val file = File(outputDir, "%02d-%s-%s-%s%s.png".format(index + 1, frame.id, spec.id, if (frame.darkMode) "ru" else "en", if (frame.fullScreen) "-dark" else ""))
        val result =
            runCatching {
                // The locale and the resolver are reset inside the per-frame block, so a frame
                // that failed earlier cannot leave changed state for the next one.
                LanguageSettings.setLanguage(locale)
                val resolver = resolver(flavorSpec.copyBundle)
                // The device size is scaled to pixels. A 360x800 phone at density 2 renders at
                // 720x1600, and the desktop at density 1 stays 1280x800. `toInt` truncates any
                // fraction.
                val widthPx = (spec.widthDp * spec.density).toInt()
                val heightPx = (spec.heightDp * spec.density).toInt()
                // The same dispatcher drives the scene's coroutines and is handed to
                // `CaptureRenderer`.
                val dispatcher = QueueDispatcher()
                val scene =
                    ImageComposeScene(
                        width = widthPx,
                        height = heightPx,
                        density = Density(density = spec.density, fontScale = spec.fontScale),
                        layoutDirection = LayoutDirection.Ltr,
                        coroutineContext = dispatcher,
                    ) {
                        renderScreenScene(flavorSpec, locale, resolver, frame)
                    }
                // The scene is closed even if rendering or writing throws, and the exception still
                // reaches `runCatching`, which marks the frame as failed.
                try {
                    val renderer = CaptureRenderer(scene, dispatcher)
                    renderer.settle()
                    PngWriter.write(renderer.capture(), file)
                } finally {
                    scene.close()
                }
                println("[renderScreens] ${file.path}")
            }
        // Only the failure count comes back to the caller. The name and stack trace are printed to
        // the error stream.
        result.onFailure {
            failures++
            System.err.println("[renderScreens] ${file.name}: FAILED ${it::class.simpleName}: ${it.message}")
            it.printStackTrace()
        }
    }
    // The written count is the frame count minus failures, so with 42 frames and 2 failures it
    // reports 40 written.
    println(
        "[renderScreens] quiz cards review: ${frames.size - failures} written, $failures failed → ${outputDir.absolutePath}",
    )
    return failures
}
