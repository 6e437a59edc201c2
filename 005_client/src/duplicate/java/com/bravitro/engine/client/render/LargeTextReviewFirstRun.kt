package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Rect
import com.bravitro.engine.api.PluralRules
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.render.component.ComponentFactory
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.screens.SignInScreen
import com.bravitro.engine.client.screens.onboarding.OnboardingContent
import kotlinx.coroutines.CoroutineScope
import java.io.File

const val languagePrefix = "languages-"
const val pagesPerSheet = 9
const val dimAmount = 0.4
private const val pollDelayMs = 50L
private const val maxPolls = 100
private val fontScales = listOf(1f, 1.3f, 1.5f, 2f)
/**
 * Keyed by width, so two profiles of the same width would keep only the last; presets.keys.first()
 * is 320 because the map keeps insertion order.
 */
val presets = listOf(
        DeviceProfile(320, 711, 24, bottomInsetDp = 24),
        DeviceProfile(393, 852, 54, bottomInsetDp = 34),
        DeviceProfile(411, 914, 24, bottomInsetDp = 24),
        DeviceProfile(430, 932, 54, bottomInsetDp = 34),
).associateBy { it.widthDp }

private val latinScripts: List<PluralRules.Language> = listOf(
        PluralRules.Language.LATIN_FIRST,
        PluralRules.Language.LATIN_SECOND,
        PluralRules.Language.LATIN_THIRD,
        PluralRules.Language.LATIN_FOURTH,
        PluralRules.Language.LATIN_FIFTH,
        PluralRules.Language.LATIN_SIXTH,
        PluralRules.Language.LATIN_SEVENTH,
        PluralRules.Language.LATIN_EIGHTH,
)

private val leadScripts: List<PluralRules.Language> = listOf(
        PluralRules.Language.PRIMARY,
        PluralRules.Language.TERTIARY,
        PluralRules.Language.SECONDARY,
)

// The languages rendered at the largest font scale.
private val largeTextScripts: List<PluralRules.Language> = listOf(
        PluralRules.Language.PRIMARY,
        PluralRules.Language.TERTIARY,
        PluralRules.Language.LATIN_FIRST,
        PluralRules.Language.EXTENDED,
)

// Every device, font scale and brightness, for the pages and each sign-in step.
fun buildCases(count: Int): List<PreviewSpec> = buildList {
    // Per width this gives 4 scales × 2 brightnesses × 3 languages = 24 case sets, each holding
    // count pages plus one case per sign-in step.
    for (width in presets.keys) {
        for (scale in fontScales) for (dark in listOf(true, false)) {
            for (language in listOf(
                    PluralRules.Language.PRIMARY,
                    PluralRules.Language.TERTIARY,
                    PluralRules.Language.LATIN_FIRST,
            )) addCases(count, this, width, scale, language, dark)
        }
    }
    // EXTENDED only at the smallest and the largest font scale.
    for (width in presets.keys) for (scale in listOf(fontScales.first(), fontScales.last())) {
        for (dark in listOf(true, false)) {
            addCases(count, this, width, scale, PluralRules.Language.EXTENDED, dark)
        }
    }
}

/** Whether this case belongs on the first-run lead sheet: dark, not EXTENDED, and
 * either the first preset at the largest scale or the 393 dp preset at the
 * smallest. */
fun isFirstRunCase(spec: PreviewSpec): Boolean =
        spec.dark && spec.language != PluralRules.Language.EXTENDED &&
                (spec.widthDp == presets.keys.first() && spec.scale == fontScales.last() ||
                        spec.widthDp == 393 && spec.scale == fontScales.first())

/** The language review cases, each labelled with the sheet it goes on. */
fun buildLanguageCases(count: Int): List<Pair<String, PreviewSpec>> = buildList {
    // The lead languages in both brightnesses.
    for (dark in listOf(true, false)) for (language in leadScripts) {
        addLabeledCases(count, this, "lead", 393, 1f, language, dark)
    }
    for (language in latinScripts) addLabeledCases(count, this, "latin", 393, 1f, language, true)
    // Every language in neither of the groups above.
    val others = (PluralRules.Language.entries - leadScripts.toSet() -
            latinScripts.toSet())
    for (language in others) addLabeledCases(count, this, "other-scripts", 393, 1f,
            language, true)
    for (language in largeTextScripts) addLabeledCases(count, this, "large-text", presets.keys.first(),
            fontScales.last(), language, true)
    // Light mode for the large-text languages the lead group does not cover.
    for (language in largeTextScripts - leadScripts.toSet()) {
        addLabeledCases(count, this, "light", 393, 1f, language, false)
    }
}

private fun addLabeledCases(count: Int, list: MutableList<Pair<String, PreviewSpec>>, label: String,
                            width: Int, scale: Float, language: PluralRules.Language, dark: Boolean) {
    // Every labelled case is written under the languages- directory, unlike the cases from
    // addCases.
    for (page in 0 until count) list.add(label to PreviewSpec(width, scale, language, dark,
            page = page, signInStep = null, directory = languagePrefix))
}

// The group label of the first-run cases.
const val firstPrefix = "first-"
/**
 * Expands to "first-lead".
 */
const val firstLead = "${firstPrefix}lead"

private fun addCases(count: Int, list: MutableList<PreviewSpec>, width: Int, scale: Float,
                     language: PluralRules.Language, dark: Boolean) {
    for (page in 0 until count) list.add(
            PreviewSpec(width, scale, language, dark, page = page, signInStep = null))
    // One case per sign-in step.
    for (step in SignInStep.entries) list.add(
            PreviewSpec(width, scale, language, dark, page = null, signInStep = step))
}

fun contentFor(spec: PreviewSpec, scope: CoroutineScope): (@Composable () -> Unit) {
    // Page cases take the onboarding branch; every other case renders the sign-in screen with a
    // fresh auth state.
    spec.page?.let { page ->
        val nav = ComponentFactory.runSteps(page)
        return { onboardingWithMark { OnboardingContent(nav) } }
    }
    val auth = createSignInState(scope)
    return { SignInScreen(auth, onFloatingPointerChanged = {}) }
}

fun driveScreen(spec: PreviewSpec, renderer: CaptureRenderer) {
    // Page cases have no sign-in step; they only settle for thirty frames and skip the tap path.
    val steps = spec.signInStep?.let(SignInStep::path) ?: run {
        renderer.settle(30)
        return
    }
    // Wait for the sign-in form, then tap through the step's path.
    var polls = 0
    // Polls up to maxPolls times, 50 ms apart plus ten frames each, so about five seconds of sleep
    // before the check fails.
    while (renderer.boundsOfTag("engine.sign_in.email") == null) {
        check(polls++ < maxPolls) { "sign-in never left its launch state" }
        Thread.sleep(pollDelayMs)
        renderer.settle(10)
    }
    for (tag in steps) {
        renderer.clickTag(tag)
        renderer.settle(30)
    }
}

/**
 * The endpoint uses the reserved .invalid domain, so it never resolves to a real host.
 */
private fun createSignInState(scope: CoroutineScope) = AuthManager(
        engineEndpoint = "https://fixture.invalid",
        storePrefix = "large-text-review",
        scope = scope,
        platformContext = "large-text-review",
)

// Bounds that cover any page.
private val canvasBounds = Rect(0f, 0f, 100000f, 100000f)

fun groupByLanguage(rendered: List<Pair<PreviewSpec, File>>): Map<String, List<File>> {
    val grouped = LinkedHashMap<String, MutableList<File>>()
    // The first-run cases lead, in width order.
    grouped[firstLead] = rendered.filter { (spec, _) -> isFirstRunCase(spec) }
            .sortedBy { (spec, _) -> spec.widthDp }.map { (_, file) -> file }.toMutableList()
    // Every render also goes into its own group.
    rendered.forEach { (spec, file) -> grouped.getOrPut(spec.group) { mutableListOf() }.add(file) }
    return grouped
}

fun writeSheets(rendered: List<Triple<String, PreviewSpec, File>>,
                outputDir: File) {
    // Groups by the label string, so all renders sharing a label land on one sheet; the page count
    // is the highest page index plus one, so sign-in cases with no page count as page 0.
    rendered.groupBy { it.first }.forEach { (language, items) ->
        val pages = items.maxOf { (_, spec, _) -> spec.page ?: 0 } + 1
        val sheetItems = items.map { (_, spec, file) -> SheetItem(
                file = file,
                layer = canvasBounds,
                tags = listOf("${spec.language.code} · page ${(spec.page ?: 0) + 1} · " +
                        "${spec.widthDp} dp, x${spec.scale}, " +
                        if (spec.dark) "dark" else "light"),
        ) }
        writeContactSheet(sheetItems, pages, File(outputDir, "$languagePrefix$language-sheet.png"))
    }
}
