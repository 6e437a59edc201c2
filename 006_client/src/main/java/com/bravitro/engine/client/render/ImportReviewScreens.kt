/*
 * Renders a fixed list of memory-import and settings screens to numbered PNG files, each once in
 * light and once in dark. Top-level sample values build up from one pasted text and one import
 * result into several ImportUiState variants, and screenSpecs pairs each variant with a page, a
 * title and sometimes a language. For each request and theme, renderScreens sets the global
 * language, builds a settings view model whose import actions come from a ScreenStateHolder, and
 * draws importContent into an offscreen ImageComposeScene. That scene and the view model's
 * coroutine scope share one QueueDispatcher, which CaptureRenderer settles before the frame is
 * written.
 */
package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.memory.ImportField
import com.bravitro.engine.api.memory.ImportOutcome
import com.bravitro.engine.api.memory.ImportedField
import com.bravitro.engine.api.memory.ImportedMemory
import com.bravitro.engine.api.memory.MemoryImportResponse
import com.bravitro.engine.api.memory.UserMemoryDto
import com.bravitro.engine.api.memory.UserMemoryKind
import com.bravitro.engine.api.profile.BusinessProfileDto
import com.bravitro.engine.api.profile.UserProfileDto
import com.bravitro.engine.client.render.component.ComponentFactory
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.render.storeshots.MemoryPreferencesFactory
import com.bravitro.engine.client.render.storeshots.StoreShotProviders
import com.bravitro.engine.client.render.storeshots.PngWriter
import com.bravitro.engine.client.screens.settings.ImportActions
import com.bravitro.engine.client.screens.settings.ImportMode
import com.bravitro.engine.client.screens.settings.ImportStep
import com.bravitro.engine.client.screens.settings.ImportUiState
import com.bravitro.engine.client.screens.settings.ImportedItem
import com.bravitro.engine.client.screens.settings.MemoryImportOffer
import com.bravitro.engine.client.screens.settings.Screen
import com.bravitro.engine.client.screens.settings.SettingsContent
import com.bravitro.engine.client.screens.settings.SettingsViewModel
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.ThemePalette
import com.russhwolf.settings.Settings
import java.io.File
import kotlinx.coroutines.CoroutineScope

/*
 * Renders the memory-import screens to PNG files, each once in a light and once in a
 * dark theme.
 */

const val importReviewKey = "import-review"

/** Sample text pasted into the importer. */
private val profileSample =
    "- Your name is Dana Reyes and you live in Porto.\n" +
        "- You run Northwind Bakery, a small sourdough bakery.\n" +
        "- You prefer short replies without bullet points.\n" +
        "- You use metric units and euros."

// Sample import result with two fields and two memories.
private val importResponse = MemoryImportResponse(
    memories = listOf(
        ImportedMemory(UserMemoryKind.PREFERENCE,
            "Prefers short replies without bullet points",
            "You prefer short replies without bullet points.", "s1"),
        ImportedMemory(UserMemoryKind.SELF,
            "Bakes sourdough", "a small sourdough bakery", "s2"),
    ),
    fields = listOf(
        ImportedField(ImportField.BUSINESS_NAME, "Northwind Bakery", ""),
        ImportedField(ImportField.CITY, "Porto", "Lisbon"),
    ),
    outcome = ImportOutcome.PARTLY_READ,
    costUsd = 0.03,
)
/**
 * Field entries get ids f0 and f1 and memory cards get m0 and m1, in that order. The decision maps
 * and taken lists below key on these ids.
 */
private val importFieldRows = importResponse.fields.mapIndexed { i, f -> ImportedItem.ConflictEntry("f$i", f) } +
    importResponse.memories.mapIndexed { i, m -> ImportedItem.MemoryCard("m$i", m) }
/**
 * The memories page shows up to two fixture memories followed by two entries flagged as imported,
 * so both kinds appear on the same screen.
 */
private val importedMemoryDtos = memoryFixtures.take(2) + listOf(
    UserMemoryDto("i1", "Prefers short replies without bullet points", UserMemoryKind.PREFERENCE,
        "You prefer short replies without bullet points.", "", 0, imported = true),
    UserMemoryDto("i2", "Bakes sourdough", UserMemoryKind.SELF,
        "a small sourdough bakery", "", 0, imported = true),
)
/**
 * Passed as the account's business profile in renderScreens, so the profile pages show these six
 * values.
 */
private val businessProfile = BusinessProfileDto(
    "Northwind Bakery", "Sourdough bakery", "Porto", "Neighbours and two local cafés",
    "Warm and plain", "Metric, euros",
)

/**
 * This is the base state for every review variant below; each one changes it only through copy.
 */
private val reviewState = ImportUiState(
    step = ImportStep.REVIEW, pasted = profileSample, cards = importFieldRows,
    read = importResponse,
)
/**
 * Replaces all four cards with a single ABOUT_ME entry whose two texts differ.
 */
private val reviewNoteAddState = reviewState.copy(cards = listOf(
    ImportedItem.ConflictEntry("f0", ImportedField(
        ImportField.ABOUT_ME, "I run a small sourdough bakery with my sister.",
        "I teach piano to children after school."),
    ),
))
/**
 * Has a single BUSINESS_TONE entry whose second text is several sentences long, unlike the short
 * first one.
 */
private val reviewNoteCutState = reviewState.copy(cards = listOf(
    ImportedItem.ConflictEntry("f0", ImportedField(
        ImportField.BUSINESS_TONE,
        "Plain and friendly, never pushy, with a little humour.",
        "Warm and plain. We write the way we talk at the counter: short sentences, " +
            "no jargon, no exclamation marks, first names where we know them, and always " +
            "a thank you at the end. Prices are stated plainly and never hidden in small " +
            "print. When something sells out we say so and say when it is back. We never " +
            "promise what the oven cannot do. Allergens are listed in full.",
    )),
))
// A review partly decided, with three more memory cards.
private val keepRestCards = importFieldRows + (1..3).map { i ->
    ImportedItem.MemoryCard("m${i + 1}", ImportedMemory(
        UserMemoryKind.PREFERENCE, "Imported preference $i", "preference $i", "s$i"))
}
/**
 * Seven cards (f0, f1, m0, m1 and the added m2 to m4) with only the two fields decided, which
 * leaves five memory cards open.
 */
private val keepRestState = reviewState.copy(
    cards = keepRestCards,
    decisions = mapOf("f0" to ImportMode.KEEP, "f1" to ImportMode.SKIP),
    taken = listOf(listOf("f0"), listOf("f1")),
)

/**
 * Holds 19 requests, so 38 files are written. The title goes into the file name, the third
 * positional argument sets the language, and message names an anchor to scroll to before capture.
 */
private val screenSpecs = listOf(
    ScreenRequest("profile-import-row", ScreenState.Settings(Screen.PROFILE)),
    ScreenRequest("profile-business", ScreenState.Settings(Screen.PROFILE), message = "engine.profile.business"),
    ScreenRequest("paste-empty", ScreenState.Settings(Screen.IMPORT)),
    ScreenRequest("paste-filled", ScreenState.Settings(Screen.IMPORT,
        ImportUiState(pasted = profileSample))),
    ScreenRequest("paste-unread", ScreenState.Settings(Screen.IMPORT,
        ImportUiState(pasted = profileSample,
            read = MemoryImportResponse(outcome = ImportOutcome.UNREAD)))),
    ScreenRequest("reading", ScreenState.Settings(Screen.IMPORT,
        ImportUiState(step = ImportStep.READING, pasted = profileSample))),
    ScreenRequest("review-field", ScreenState.Settings(Screen.IMPORT,
        reviewState.copy(decisions = mapOf("f0" to ImportMode.KEEP)))),
    ScreenRequest("review-memory", ScreenState.Settings(Screen.IMPORT,
        reviewState.copy(
            decisions = mapOf("f0" to ImportMode.KEEP, "f1" to ImportMode.SKIP)))),
    ScreenRequest("review-summary", ScreenState.Settings(Screen.IMPORT,
        reviewState.copy(decisions = mapOf("f0" to ImportMode.KEEP, "f1" to ImportMode.SKIP,
            "m0" to ImportMode.KEEP, "m1" to ImportMode.KEEP)))),
    ScreenRequest("saved", ScreenState.Settings(Screen.IMPORT,
        ImportUiState(step = ImportStep.SAVED, savedFields = 2, savedMemories = 1))),
    ScreenRequest("memories-imported", ScreenState.Settings(Screen.MEMORIES,
        memories = importedMemoryDtos)),
    ScreenRequest("home-offer", ScreenState.Offer),
    // German.
    ScreenRequest("paste-de", ScreenState.Settings(Screen.IMPORT,
        ImportUiState(pasted = profileSample)), Language.GERMAN),
    // Arabic, laid out right to left.
    ScreenRequest("review-field-ar", ScreenState.Settings(Screen.IMPORT,
        reviewState.copy(decisions = mapOf("f0" to ImportMode.KEEP))), Language.ARABIC),
    ScreenRequest("review-note-add", ScreenState.Settings(Screen.IMPORT, reviewNoteAddState)),
    ScreenRequest("review-note-cut", ScreenState.Settings(Screen.IMPORT, reviewNoteCutState)),
    ScreenRequest("review-keep-rest", ScreenState.Settings(Screen.IMPORT, keepRestState)),
    ScreenRequest("paste-parts-unread", ScreenState.Settings(Screen.IMPORT,
        ImportUiState(pasted = profileSample, read = MemoryImportResponse(
            outcome = ImportOutcome.PARTLY_READ, partsUnread = 2, parts = 3,
            costUsd = 0.01)))),
    ScreenRequest("review-note-add-ar", ScreenState.Settings(Screen.IMPORT, reviewNoteAddState), Language.ARABIC),
)

/** The settings screen for one request, with the home offer on top where the request asks for it. */
@Composable
private fun importContent(request: ScreenRequest, viewModel: SettingsViewModel) {
    // The settings page is composed for every request; for Offer requests the page falls back to
    // PROFILE with an empty import state.
    SettingsContent(viewModel, {}, ComponentFactory.flagsEnabled, true)
    if (request.state is ScreenState.Offer) {
        // Marks the memory notice as seen and clears the offer flag so the offer is shown.
        val importSettings = Settings()
        // On the JVM, no-argument Settings() is backed by java.util.prefs, so these writes go
        // through the factory installed at the start of renderScreens.
        importSettings.putBoolean("profile.memory_notice_seen", true)
        importSettings.remove("profile.import_offer_seen")
        MemoryImportOffer(
            importSettings,
            canInteract = { true },
            onOpenSettings = {},
        )
    }
}

/**
 * Holds the single entry point; callers pass a directory, not a file.
 */
object ImportReviewScreens {
/**
 * Writes every screen to [file] in light and dark and returns how many failed.
 */
@OptIn(ExperimentalComposeUiApi::class)
fun renderScreens(file: File): Int {
    // This must run before the first java.util.prefs lookup in the process, because the JDK reads
    // the property only once, when it creates its factory.
    System.setProperty(
        "java.util.prefs.PreferencesFactory",
        MemoryPreferencesFactory::class.java.name,
    )
    // Every frame is drawn with the blue palette.
    AppSettings.applySettings(
        AppSettings.state.value.copy(
            accent = ThemePalette.Blue,
        ),
    )

    // mkdirs ignores an existing directory. Its result is not checked, so a directory that cannot
    // be created surfaces only as per-file write failures.
    val out = file
    out.mkdirs()

    // Its copyBundle feeds the string resolver for every frame, and it is also handed to
    // StoreShotProviders.
    val spec = FlavorSpecPayload(SemVer("1.0.0"))
    // These are logical dp; with scale 2 each image is 750 by 1624 pixels.
    val w = 375
    val h = 812
    val scale = 2f

    var index = 0
    var failed = 0
    // Light comes before dark for each request, so the file pair for a request sits next to each
    // other.
    for (request in screenSpecs) for (dark in listOf(false, true)) {
        // The index is incremented before naming, so numbering starts at 01. For example, the
        // first request gives 01-profile-import-row-light.png and 02-profile-import-row-dark.png.
        index++
        val file = File(out, "%02d-%s-%s.png".format(index, request.title, if (dark) "dark" else "light"))
        // Any Throwable, including Errors, is counted and logged, and the loop goes on with the
        // next file.
        try {
            // The language is global state; it is set before resolving strings so that both the
            // catalog and the view model see the same language.
            LanguageSettings.setLanguage(request.tier)
            val strings = resolver(spec.copyBundle, LanguageSettings.language)
            // A fresh dispatcher per frame keeps queued work from one scene from leaking into the
            // next.
            val dispatcher = QueueDispatcher()
            val settingsState = request.state as? ScreenState.Settings
            // The profile's city, Lisbon, differs from the imported city, Porto, so the CITY field
            // shows two different values.
            val viewModel = ReviewScreenDelegate(
                base = ComponentFactory.createScreen(strings, CoroutineScope(dispatcher),
                    ComponentFactory.readerAccount.copy(profile = UserProfileDto(
                        firstName = "Dana", city = "Lisbon"),
                        memories = settingsState?.memories ?: memoryFixtures,
                        business = businessProfile),
                    settingsState?.page ?: Screen.PROFILE),
                stateHolder = ScreenStateHolder(settingsState?.import ?: ImportUiState()),
            )
            // Arabic is laid out right to left.
            val layout = if (request.tier == Language.ARABIC) LayoutDirection.Rtl else LayoutDirection.Ltr
            val scene = ImageComposeScene(
                (w * scale).toInt(), (h * scale).toInt(), Density(scale),
                layout, dispatcher,
            ) {
                // The same layout direction goes to both the scene and the providers, so RTL
                // applies to layout and to composition locals alike.
                StoreShotProviders(
                    flavorSpec = ComponentFactory.flavorSpec, payload = spec, language = request.tier,
                    layoutDirection = layout, catalog = strings, dark = dark,
                ) { importContent(request, viewModel) }
            }
            // The inner finally closes the scene even when capture throws; the exception then
            // reaches the outer catch and counts as a failure.
            try {
                val capture = CaptureRenderer(scene, dispatcher)
                // Runs the queued work on the shared dispatcher before anything is captured or
                // scrolled.
                capture.settle()
                // Types the request's text, then lets the frame settle.
                request.message?.let { capture.scrollToAnchor(it, 0f); capture.settle(30) }
                PngWriter.write(capture.capture(), file)
            } finally {
                scene.close()
            }
            // The path is printed only after the PNG was written without an exception.
            println("[renderScreens] ${file.path}")
        } catch (e: Throwable) {
            failed++
            System.err.println("[renderScreens] ${file.name}: FAILED ${e::class.simpleName}: ${e.message}")
            e.printStackTrace()
        }
    }
    // Back to the default language.
    LanguageSettings.setLanguage(Language.ENGLISH)
    // Every loop pass increments index, so index minus failed is the number written. For example,
    // 38 passes with 1 failure reports 37.
    val summary = "[renderScreens] import review: ${index - failed} written, $failed failed → ${out.absolutePath}"
    println(summary)
    // A nonzero return lets the caller treat the run as failed.
    return failed
}
}

/**
 * Passes everything to [base] except the import actions, which come from [stateHolder].
 */
private class ReviewScreenDelegate(
    private val base: SettingsViewModel,
    private val stateHolder: ScreenStateHolder,
) : SettingsViewModel by base {
    /**
     * The getter returns stateHolder on every read, so import screens drive the fixed sample state
     * while every other member goes to base through delegation.
     */
    override val importActions: ImportActions get() = stateHolder
}
