package com.bravitro.engine.client.render

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.locale.PluralRules
import com.bravitro.engine.client.localSpacing
import com.bravitro.engine.client.render.assist.RootFactory
import com.bravitro.engine.client.render.storeshots.MemoryPreferencesFactory
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.StoreShotProviders
import com.bravitro.engine.client.render.storeshots.StoreShotRenderer
import com.bravitro.engine.client.render.storeshots.writePng
import com.bravitro.engine.client.screens.DesktopQuizGallery
import com.bravitro.engine.client.screens.PhoneTwoQuestions
import com.bravitro.engine.client.screens.PresentationStyle
import com.bravitro.engine.client.screens.QuizOverlayState
import com.bravitro.engine.client.screens.QuizWaitingEntry
import com.bravitro.engine.client.screens.englishQuestions
import com.bravitro.engine.client.screens.russianQuestions
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.resolverFor
import com.bravitro.engine.client.theme.AccentColor
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.core.state.WorkflowPhase
import java.io.File

/**
 * Renders PNG shots of the quiz question cards, the waiting entry, the desktop dialog and the
 * review screen across phone and desktop viewports, in English and Russian.
 */

/** Name of this screen set. */
const val screenName: String = "quiz-cards-review"

// Device ids encode the viewport size and the font scale (`<w>x<h>-s<fontScale>`).
private val phone360x800Dpr1 = DeviceSpec(id = "360x800-s1.0", widthDp = 360, heightDp = 800, density = 2.0f)
private val phone360x800Dpr2 = DeviceSpec(id = "360x800-s2.0", widthDp = 360, heightDp = 800, density = 2.0f, fontScale = 2.0f)
private val phone320x640Dpr1 = DeviceSpec(id = "320x640-s1.0", widthDp = 320, heightDp = 640, density = 2.0f)
private val phone320x640Dpr2 = DeviceSpec(id = "320x640-s2.0", widthDp = 320, heightDp = 640, density = 2.0f, fontScale = 2.0f)
private val desktop1280x800 = DeviceSpec(id = "desktop-1280x800", widthDp = 1280, heightDp = 800, density = 1.0f)

/** The default phone viewports: 360×800 and 320×640, each at font scale 1 and 2. */
private val viewports = listOf(phone360x800Dpr1, phone360x800Dpr2, phone320x640Dpr1, phone320x640Dpr2)

/** A quiz overlay state built from the sample questions, with optional pre-filled review answers. */
private fun buildState(questionType: String, dark: Boolean, review: Boolean = false): QuizOverlayState {
    // The question with the requested id is moved to the front; the sample set follows the language.
    val base = if (dark) russianQuestions else englishQuestions
    // The comparator key is false for the matching id and true otherwise, and false sorts first;
    // sortedWith is stable, so the remaining questions keep their sample order. An unknown id
    // leaves the order unchanged.
    val questions = base.sortedWith(compareBy { it.id != questionType })
    // In review mode every question is answered with its default answer or its first option.
    val selections = if (review) questions.associate { it.id to (it.defaultAnswer ?: it.options.first().label) }
    else emptyMap()
    // The dark flag picks both the Russian sample set and the "ru" language, so every dark shot is
    // also a Russian shot.
    return QuizOverlayState(phase = WorkflowPhase.Quiz.name, questions = questions, selections = selections, language = if (dark) "ru" else "en")
}

/** All shots in capture order; the position gives the file-name prefix. */
private fun buildEntries(): List<ScreenEntry> = buildList {
    // Phone sheet shots per question type, for both languages.
    addSwipeCardEntries("two-answers-swipe-card", "amount", viewports, review = false)
    // Only the scale-1 phone viewports are used here.
    addSwipeCardEntries("two-answers-and-own-answer", "years", listOf(phone360x800Dpr1, phone320x640Dpr1), review = false)
    addSwipeCardEntries("three-answers-four-edges", "tone", viewports, review = false)
    addSwipeCardEntries("four-answers-four-edges", "length", listOf(phone360x800Dpr1, phone320x640Dpr1), review = false)
    // The narrow phone is shown at font scale 2 here, where long answers are most likely to wrap.
    addSwipeCardEntries("long-answers", "remedy", listOf(phone360x800Dpr1, phone320x640Dpr2), review = false)
    // Phone sheet with all questions answered.
    addSwipeCardEntries("review", "amount", listOf(phone360x800Dpr1, phone320x640Dpr2), review = true)
    // Waiting entry, desktop dialog (light and dark), desktop review and dark phone sheet, for both languages.
    for (darkMode in listOf(false, true)) {
        add(ScreenEntry("waiting-entry", phone360x800Dpr1, darkMode, fullScreen = false) { toneFrame(darkMode) })
        // The dialog is added twice per language, once rendered light and once dark, both showing
        // the unanswered state.
        for (review in listOf(false, true)) add(ScreenEntry("desktop-dialog", desktop1280x800, darkMode, fullScreen = review) { dialogFrame(darkMode) })
        add(ScreenEntry("desktop-review", desktop1280x800, darkMode, fullScreen = false) { reviewFrame(darkMode) })
        add(ScreenEntry("phone-dark", phone360x800Dpr1, darkMode, fullScreen = true) { darkPhoneFrame(darkMode) })
    }
}

/**
 * Renders every shot into [outputDir] as a PNG and returns the number of shots that failed.
 */
fun renderScreens(outputDir: File): Int {
    // Java preferences are kept in memory, so settings changed while rendering do not touch the
    // user's stored preferences.
    System.setProperty("java.util.prefs.PreferencesFactory", MemoryPreferencesFactory::class.java.name)
    // The blue accent is applied once before any scene is built, so every shot uses the same
    // accent.
    AppSettings.applySettings(AppSettings.state.value.copy(accent = AccentColor.Blue))
    outputDir.mkdirs()
    val payload = FlavorSpecPayload(version = SemVer("1.0.0"))
    val language = PluralRules.defaultLanguage
    var failed = 0
    buildEntries().forEachIndexed { index, entry ->
        val dev = entry.device
        // The file name is the 1-based position, entry id, device id, then "ru" for dark entries
        // and "en" otherwise, plus "-dark" when fullScreen is set; fullScreen is also what forces
        // dark mode below, so the third entry renders as
        // 03-two-answers-swipe-card-320x640-s1.0-en.png.
        val out = File(outputDir, "%02d-%s-%s-%s%s.png".format(index + 1, entry.id, dev.id, if (entry.darkMode) "ru" else "en", if (entry.fullScreen) "-dark" else ""))
        runCatching {
            // The language is reset before each shot so a shot that changed it cannot carry over
            // to the next one.
            LanguageSettings.setLanguage(language)
            val strings = resolverFor(payload.copyBundle)
            val queue = QueueDispatcher()
            val scene = ImageComposeScene(
                width = (dev.widthDp * dev.density).toInt(),
                height = (dev.heightDp * dev.density).toInt(),
                density = Density(dev.density, dev.fontScale),
                layoutDirection = LayoutDirection.Ltr,
                coroutineContext = queue,
            ) {
                // Dark rendering is driven by entry.fullScreen, not entry.darkMode; darkMode only
                // selects the language of the sample questions.
                StoreShotProviders(flavorSpec = RootFactory.flavorSpec(), payload = payload, platformPluralLanguage = language, layoutDirection = LayoutDirection.Ltr, strings = strings, forceDarkMode = entry.fullScreen) { entry.content() }
            }
            // The scene is closed even when capture or the PNG write throws; the exception still
            // reaches runCatching and is counted as a failure.
            try {
                val renderer = StoreShotRenderer(scene, queue)
                // The capture is taken only after the queued work has gone idle, so the frame
                // reflects the settled composition.
                renderer.awaitIdle()
                writePng(renderer.capture(), out)
            } finally {
                scene.close()
            }
            println("[renderScreens] ${out.path}")
        }.onFailure { err -> failed++; System.err.println("[renderScreens] ${out.name}: FAILED ${err::class.simpleName}: ${err.message}"); err.printStackTrace() }
    }
    // The entry list is rebuilt only to count it; the written count is the total minus the
    // failures.
    println("[renderScreens] quiz cards review: ${buildEntries().size - failed} written, $failed failed → ${outputDir.absolutePath}")
    return failed
}

/** Appends a phone sheet entry for [questionType] for each language and each of [devices]. */
private fun MutableList<ScreenEntry>.addSwipeCardEntries(
    id: String, questionType: String, devices: List<DeviceSpec> = viewports, review: Boolean = false,
) {
    // Languages are the outer loop, so all English devices come before all Russian ones, which
    // fixes the numbering.
    for (darkMode in listOf(false, true)) for (device in devices) {
        add(ScreenEntry(id, device, darkMode, fullScreen = false) { phonesFrame(questionType, darkMode, review) })
    }
}

/** The phone sheet for one question type. */
@Composable private fun phonesFrame(questionType: String, dark: Boolean, review: Boolean) =
    PhoneSheet(buildState(questionType, dark, review))

/** The quiz shown as a full-size bottom sheet on a phone surface. */
@Composable
private fun PhoneSheet(quiz: QuizOverlayState) {
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surfaceContainerLow) {
        // Callbacks are no-ops because the shot is static; nothing is ever selected or dismissed.
        PhoneTwoQuestions(quiz, onPairChanged = { _, _ -> }, onMapChanged = {}, modifier = Modifier.fillMaxSize(), onDismiss = {}, style = PresentationStyle.Sheet, onConfirm = {})
    }
}

/** The waiting entry card, aligned to the bottom of the screen. */
@Composable private fun toneFrame(dark: Boolean) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        // Uses the shared screen padding from the current spacing provider.
        QuizWaitingEntry(state = buildState("tone", dark), onTapCard = {}, modifier = Modifier.padding(localSpacing.current.screenPadding))
    }
}

/** The desktop quiz dialog. */
@Composable private fun dialogFrame(dark: Boolean) =
    DesktopQuizGallery(buildState("tone", dark), onPairChanged = { _, _ -> }, onMapChanged = {}, onDismiss = {})

/** The desktop quiz dialog with all questions answered. */
@Composable private fun reviewFrame(dark: Boolean) =
    DesktopQuizGallery(buildState("tone", dark, review = true), onPairChanged = { _, _ -> }, onMapChanged = {}, onDismiss = {})

/** The phone sheet for the `amount` question, rendered in dark mode. */
@Composable private fun darkPhoneFrame(dark: Boolean) =
    PhoneSheet(buildState("amount", dark))
