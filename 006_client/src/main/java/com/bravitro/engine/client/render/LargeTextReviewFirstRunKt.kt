/*
 * Builds the large-text review's render cases, picks out the first-run subset, and groups the
 * captured files into sheets. firstRunCases and languageCases list PreviewSpec values through
 * addCases and addLanguageCases. contentFor supplies each case's composable, and driveCase
 * advances the renderer, replaying sign-in steps when a case has them. groupFilesByLanguage and
 * writeLanguageSheets then bucket the files. All of these share the preset map and scaleFactors,
 * and the order of those decides which entries count as smallest and largest.
 */
package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.render.component.ComponentFactory
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.render.storeshots.MemoryPreferencesFactory
import com.bravitro.engine.client.render.storeshots.PngWriter
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.StoreShotProviders
import com.bravitro.engine.client.screens.onboarding.OnboardingScreen
import com.bravitro.engine.client.screens.SignInScreen
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.client.theme.AppSettings
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

const val firstPrefix = "first-"

/** Device presets keyed by their width in dp. */
val presetsById: Map<Int, DeviceProfile3> = listOf(
    DeviceProfile3(320, 711, 24, homeIndicatorDp = 24),
    DeviceProfile3(393, 852, 54, homeIndicatorDp = 34),
    DeviceProfile3(411, 914, 24, homeIndicatorDp = 24),
    DeviceProfile3(430, 932, 54, homeIndicatorDp = 34),
).associateBy { it.widthDp }

/**
 * The list is ascending, so first() is the smallest scale (1.0) and last() the largest (2.0)
 * wherever one is picked.
 */
private val scaleFactors = listOf(1.0f, 1.3f, 1.5f, 2.0f)

/** Bucket key of the first-run cases in [groupFilesByLanguage]. */
const val firstLeadKey = "first-lead"

/**
 * Together these bound the sign-in wait in driveCase to 100 sleeps of 50 ms, about five seconds
 * plus frame time.
 */
private const val pollIntervalMs = 50L
private const val maxPollAttempts = 100

const val onboardingPageCount = 9

const val scrimOpacity = 0.4

const val languagesPrefix = "languages-"

/**
 * These are also subtracted when the other-scripts and light groups are built, so those groups
 * never repeat a lead locale.
 */
private val leadScripts = listOf(Language.ENGLISH, Language.ARABIC, Language.CHINESE)

private val largeTextScripts =
    listOf(Language.ENGLISH, Language.ARABIC, Language.SPANISH, Language.JAPANESE)

private val latinScripts =
    listOf(
        Language.SPANISH,
        Language.FRENCH,
        Language.GERMAN,
        Language.PORTUGUESE,
        Language.ITALIAN,
        Language.DUTCH,
        Language.POLISH,
        Language.TURKISH,
    )

private val sheetBounds = Rect(0f, 0f, 100_000f, 100_000f)

/**
 * Every preset crossed with every scale, both themes and three locales (one case per page
 * and one per sign-in step), plus the extreme scales for [Language.JAPANESE].
 */
fun firstRunCases(pageCount: Int): List<PreviewSpec> = buildList {
    // With 4 presets, 4 scales, 2 themes and 3 locales this loop makes 96 combinations. addCases
    // expands each into pageCount page cases plus one case per AuthStep, so 9 pages give 864 page
    // cases.
    for (width in presetsById.keys) {
        for (scale in scaleFactors) {
            for (isDark in listOf(true, false)) {
                for (direction in listOf(Language.ENGLISH, Language.ARABIC, Language.SPANISH)) {
                    addCases(pageCount, this, width, scale, direction, isDark)
                }
            }
        }
    }
    // Only scales 1.0 and 2.0 are used here, which adds 16 Japanese combinations.
    for (width in presetsById.keys) {
        for (scale in listOf(scaleFactors.first(), scaleFactors.last())) {
            for (isDark in listOf(true, false)) {
                addCases(pageCount, this, width, scale, Language.JAPANESE, isDark)
            }
        }
    }
}

/** Dark cases at the smallest preset with the largest scale, or at 393 dp with the smallest scale. */
fun isFirstRunCase(source: PreviewSpec): Boolean =
    source.dark && source.language != Language.JAPANESE &&
        (source.width == presetsById.keys.first() && source.scale == scaleFactors.last() ||
            source.width == 393 && source.scale == scaleFactors.first())

private fun signInConfig(scope: CoroutineScope): AuthManager {
    return AuthManager("https://fixture.invalid", "large-text-review", scope, "large-text-review")
}

/** Onboarding page content for paged cases, the signed-out sign-in screen otherwise. */
fun contentFor(source: PreviewSpec, scope: CoroutineScope): @Composable () -> Unit {
    // A non-null index marks an onboarding page case. addCases never sets both an index and a
    // step, so the other branch is a sign-in case.
    val page = source.onboardingStep
    if (page != null) {
        val component = ComponentFactory.runSteps(page)
        return { OnboardingStepFrame { OnboardingScreen(component) } }
    }
    // The auth manager is built once per call, outside the returned lambda, so recomposing the
    // lambda reuses the same instance.
    val auth = signInConfig(scope)
    return { SignInScreen(auth, {}) }
}

internal fun driveCase(content: PreviewSpec, renderer: CaptureRenderer) {
    // Only sign-in cases carry a path. The early return keeps them from also getting the 30-frame
    // settle that pages get.
    content.signInStep?.path?.let { path ->
        // Wait until the sign-in email field is shown before replaying the steps.
        var waited = 0
        while (renderer.boundsOfTag("engine.sign_in.email") == null) {
            // waited++ lets the check pass for the values 0 through 99, so the 101st poll throws
            // IllegalStateException.
            check(waited++ < maxPollAttempts) { "sign-in never left its launch state" }
            Thread.sleep(pollIntervalMs)
            renderer.settle(10)
        }
        path.forEach { action ->
            renderer.clickTag(action)
            renderer.settle(30)
        }
        return
    }
    renderer.settle(30)
}

/** Files bucketed by language, led by the first-run cases sorted by width. */
fun groupFilesByLanguage(
    labeled: List<Pair<PreviewSpec, File>>,
): Map<String, List<File>> {
    // A LinkedHashMap puts the first-lead bucket first in iteration order.
    val buckets = LinkedHashMap<String, MutableList<File>>()
    buckets[firstLeadKey] = labeled
        .filter { (source, _) -> isFirstRunCase(source) }
        .sortedBy { (source, _) -> source.width }
        .map { (_, file) -> file }
        .toMutableList()
    // Every file, first-run ones included, also goes into the bucket named by describe(), so lead
    // files appear twice. sortedBy is stable, so files of equal width keep their input order.
    for ((source, file) in labeled) {
        buckets.getOrPut(source.fileLabel()) { ArrayList() }.add(file)
    }
    return buckets
}

/** Labeled cases for the per-language sheets. */
fun languageCases(pageCount: Int): List<Pair<String, PreviewSpec>> = buildList {
    // This is 320, the smallest preset, which the large-text group pairs with scale 2.0.
    val firstWidth = presetsById.keys.first()
    for (isDark in listOf(true, false)) {
        for (direction in leadScripts) {
            addLanguageCases(pageCount, this, "lead", 393, 1.0f, direction, isDark)
        }
    }
    for (direction in latinScripts) {
        addLanguageCases(pageCount, this, "latin", 393, 1.0f, direction, true)
    }
    for (direction in Language.entries - leadScripts.toSet() - latinScripts.toSet()) {
        addLanguageCases(pageCount, this, "other-scripts", 393, 1.0f, direction, true)
    }
    for (direction in largeTextScripts) {
        addLanguageCases(pageCount, this, "large-text", firstWidth, scaleFactors.last(), direction, true)
    }
    // Light extras are only Spanish and Japanese, because English and Arabic already get light
    // cases in the lead group.
    for (direction in largeTextScripts - leadScripts.toSet()) {
        addLanguageCases(pageCount, this, "light", 393, 1.0f, direction, false)
    }
}

/** Writes one `languages-<key>-sheet.png` per label, one tile per captured case. */
fun writeLanguageSheets(cases: List<Triple<String, PreviewSpec, File>>, outDir: File) {
    for ((name, languages) in cases.groupBy { it.first }) {
        // Language cases always have an index, so this is one more than the highest page index: 9
        // pages indexed 0..8 give 9.
        val languagePages = languages.maxOf { it.second.onboardingStep ?: 0 } + 1
        // Every tile uses the same sheetBounds rectangle. Subtitles show the page one-based, so
        // index 0 prints as page 1.
        writeFrameSheet(
            languages.map { (_, source, file) ->
                ScreenshotAnnotation(
                    file = file,
                    bounds = sheetBounds,
                    captions = listOf(
                        "${source.language.code} · page ${(source.onboardingStep ?: 0) + 1} · " +
                            "${source.width} dp, x${source.scale}, ${if (source.dark) "dark" else "light"}"
                    ),
                )
            },
            languagePages,
            File(outDir, "$languagesPrefix$name-sheet.png"),
        )
    }
}

private fun addCases(
    pageCount: Int,
    list: MutableList<PreviewSpec>,
    width: Int,
    scale: Float,
    direction: Language,
    isDark: Boolean,
) {
    // Page cases carry an index and no step, and sign-in cases the reverse; contentFor and
    // driveCase branch on this.
    for (page in 0 until pageCount) {
        list.add(PreviewSpec(width, scale, direction, isDark, page, null))
    }
    for (step in SignInStep.entries) {
        list.add(PreviewSpec(width, scale, direction, isDark, null, step))
    }
}

private fun addLanguageCases(
    pageCount: Int,
    list: MutableList<Pair<String, PreviewSpec>>,
    label: String,
    width: Int,
    scale: Float,
    direction: Language,
    isDark: Boolean,
) {
    // This adds page cases only, with languagesPrefix as the final argument and no sign-in steps.
    for (page in 0 until pageCount) {
        list.add(label to PreviewSpec(width, scale, direction, isDark, page, null, languagesPrefix))
    }
}

/**
 * Writes [annotations] as one contact sheet to [file], [columns] tiles a row: each tile is its
 * screenshot cut to its bounds' rows, under its first caption, drawn at a third of its size.
 */
fun writeFrameSheet(annotations: List<ScreenshotAnnotation>, columns: Int, file: File) {
    file.parentFile?.mkdirs()
    renderSheet(
        annotations.chunked(columns.coerceAtLeast(1)).map { row ->
            ScreenshotSection(
                title = "",
                cells = row.map {
                    ScreenshotCell(it.file, it.captions.firstOrNull().orEmpty(), it.bounds.top.toInt(), it.bounds.bottom.toInt())
                },
                shrink = 0.3,
            )
        },
        file,
    )
}

/**
 * The large-text review board: every first-run case and every language case drawn at its preset's
 * size (twice its dp), its text scale, language and theme, each PNG numbered in case order (a
 * renderFrames filter keeps the frames whose file name holds one of its tokens); then one sheet per
 * bucket of [groupFilesByLanguage], a row per language, and the per-language sheets of
 * [writeLanguageSheets]. Returns the failure count (0 = clean).
 */
object LargeTextReviewRenderer {
    @OptIn(ExperimentalComposeUiApi::class)
    fun renderScreens(outDir: File): Int {
        System.setProperty("java.util.prefs.PreferencesFactory", MemoryPreferencesFactory::class.java.name)
        AppSettings.applySettings(AppSettings.state.value.copy(scale = 100))
        outDir.mkdirs()
        val flavor = DesktopFlavor.load()
        val payload = FlavorSpecPayload(SemVer("1.0.0"))
        val only = System.getProperty("renderFrames")?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }
        var index = 0
        var failed = 0

        fun render(spec: PreviewSpec): File? {
            index++
            val file = File(outDir, "%04d-%s-%s-%s.png".format(index, spec.language.code, spec.fileLabel(), spec.fileKey()))
            if (only != null && only.none { file.name.contains(it) }) return null
            val preset = presetsById.getValue(spec.width)
            return runCatching {
                LanguageSettings.setLanguage(spec.language)
                val strings = resolver(payload.copyBundle, spec.language)
                val dispatcher = QueueDispatcher()
                val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
                val content = contentFor(spec, scope)
                // Arabic is the right-to-left language of the cases (PreviewSpec marks it "rtl-").
                val direction = if (spec.language == Language.ARABIC) LayoutDirection.Rtl else LayoutDirection.Ltr
                val scene = ImageComposeScene(
                    width = preset.widthDp * 2,
                    height = preset.heightDp * 2,
                    density = Density(2f, fontScale = spec.scale),
                    layoutDirection = direction,
                    coroutineContext = dispatcher,
                ) { StoreShotProviders(flavor, payload, spec.language, direction, strings, spec.dark) { content() } }
                try {
                    val renderer = CaptureRenderer(scene, dispatcher)
                    // A first frame lays the screen out, so the sign-in steps' clicks land on it.
                    renderer.settle()
                    driveCase(spec, renderer)
                    PngWriter.write(renderer.capture(), file)
                } finally {
                    scene.close()
                    scope.cancel()
                }
                println("[renderScreens] ${file.path}")
                file
            }.onFailure { e ->
                failed++
                System.err.println("[renderScreens] ${file.name}: FAILED ${e::class.simpleName}: ${e.message}")
                e.printStackTrace()
            }.getOrNull()
        }

        val firstRun = firstRunCases(onboardingPageCount).mapNotNull { spec -> render(spec)?.let { spec to it } }
        val languages = languageCases(onboardingPageCount).mapNotNull { (label, spec) -> render(spec)?.let { Triple(label, spec, it) } }
        for ((key, files) in groupFilesByLanguage(firstRun)) {
            if (files.isEmpty()) continue
            writeFrameSheet(
                files.map { ScreenshotAnnotation(it, sheetBounds, listOf(it.nameWithoutExtension)) },
                onboardingPageCount + SignInStep.entries.size,
                File(outDir, "$key-sheet.png"),
            )
        }
        if (languages.isNotEmpty()) writeLanguageSheets(languages, outDir)
        LanguageSettings.setLanguage(Language.ENGLISH)
        println("[renderScreens] large-text review: ${firstRun.size + languages.size} written, $failed failed → ${outDir.absolutePath}")
        return failed
    }
}
