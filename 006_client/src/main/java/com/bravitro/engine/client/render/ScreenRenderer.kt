/*
 * Renders client screens headlessly to PNG files from the command line. main picks a mode from its
 * first argument: each named review mode hands a directory to its own renderer and ends the
 * process with code 1 when that call returns a count above zero, else 0. Any other name goes
 * through renderScreenToFile, which resolves the route, builds a minimal flavor spec and slot
 * table, and brings a lifecycle to resumed. It then passes a composable chain to
 * writeComposeToPng, which draws one frame and writes the encoded bytes. The chain nests
 * MaterialTheme, then empty composition locals, then EngineRoot.
 */
package com.bravitro.engine.client.render

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.renderComposeScene
import androidx.compose.ui.unit.Density
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.api.client.DaemonBinding
import com.bravitro.engine.client.EngineRoot
import com.bravitro.engine.client.EngineState
import com.bravitro.engine.client.LocalFeatureFlags
import com.bravitro.engine.client.LocalStringFallbacks
import com.bravitro.engine.client.LocalStringOverrides
import com.bravitro.engine.client.registry.SlotRegistry
import com.bravitro.engine.client.registry.SlotTable
import com.bravitro.engine.client.render.assist.ScreenResolver
import java.io.File
import kotlin.system.exitProcess
import org.jetbrains.skia.EncodedImageFormat

/**
 * Pixel size for single-screen renders; at density 1.0 these also equal the dp size the layout
 * sees.
 */
private const val DEFAULT_WIDTH = 800
private const val DEFAULT_HEIGHT = 600

/**
 * Usage: [screenName] [flavor]  (defaults: HomeScreen coder)
 * Output: build/renders/<flavor>_<screenName>.png
 *
 * Set system property `renderOutputDir` to override the output directory.
 * Review modes render into a subdirectory of the output directory and exit non-zero
 * when the review reports any failures. For `quiz-composer-review`, `series-review`,
 * `strings-review` and `themes-review`, the system property `renderFramesDir`
 * overrides that subdirectory.
 */
fun main(args: Array<String>) {
    // Missing arguments fall back to defaults, so a run with no arguments renders HomeScreen for
    // coder into build/renders/coder_HomeScreen.png.
    val screenName = args.getOrElse(0) { "HomeScreen" }
    val flavor = args.getOrElse(1) { "coder" }
    val outputDir = System.getProperty("renderOutputDir") ?: "build/renders"
    // The result of mkdirs is ignored, so an existing directory is reused as is.
    val outDir = File(outputDir).apply { mkdirs() }

    // Each mode branch ends in exitProcess, so at most one branch runs and later checks are never
    // reached once a name matches.
    if (screenName == "questions-review") {
        exitProcess(if (renderQuestionsReview(File(outDir, "questions-review")) > 0) 1 else 0)
    }

    if (screenName == "file-preview-review") {
        exitProcess(if (renderFilePreviewReview(File(outDir, "file-preview-review")) > 0) 1 else 0)
    }

    if (screenName == "local-title") {
        exitProcess(if (LocalTitleRenderer.renderScreens(File(outDir, "local-title")) > 0) 1 else 0)
    }

    if (screenName == "quiz-cards-review") {
        exitProcess(if (renderQuizCardsReview(File(outDir, "quiz-cards-review")) > 0) 1 else 0)
    }

    if (screenName == "onboarding-flow-review") {
        exitProcess(if (OnboardingFlowReview.renderScreens(File(outDir, "onboarding-flow-review")) > 0) 1 else 0)
    }

    if (screenName == "memory-review") {
        exitProcess(if (renderMemoryReview(File(outDir, "memory-review")) > 0) 1 else 0)
    }

    if (screenName == "import-review") {
        exitProcess(if (ImportReviewScreens.renderScreens(File(outDir, "import-review")) > 0) 1 else 0)
    }

    if (screenName == "settings-review") {
        exitProcess(if (renderSettingsReview(File(outDir, "settings-review")) > 0) 1 else 0)
    }

    if (screenName == "large-text-review") {
        exitProcess(if (LargeTextReviewRenderer.renderScreens(File(outDir, "large-text-review")) > 0) 1 else 0)
    }

    if (screenName == "strings-review") {
        // When set, renderFramesDir is used exactly as given rather than nested under outDir.
        val framesDir = System.getProperty("renderFramesDir")
        val baseDir = if (framesDir != null) File(framesDir) else File(outDir, "strings-review")
        exitProcess(if (renderStringsReview(baseDir) > 0) 1 else 0)
    }

    if (screenName == "chrome-review") {
        exitProcess(if (renderChromeReview(File(outDir, "chrome-review")) > 0) 1 else 0)
    }

    if (screenName == "store-fix-review") {
        exitProcess(if (renderStoreFixReview(File(outDir, "store-fix-review")) > 0) 1 else 0)
    }

    if (screenName == "goal-loop") {
        exitProcess(if (GoalLoopRenderer.renderScreens(File(outDir, "goal-loop")) > 0) 1 else 0)
    }

    if (screenName == "run-steps") {
        exitProcess(if (renderAll(File(outDir, "run-steps")) > 0) 1 else 0)
    }

    if (screenName == "quiz-composer-review") {
        val framesDir = System.getProperty("renderFramesDir")
        val baseDir = if (framesDir != null) File(framesDir) else File(outDir, "quiz-composer-review")
        exitProcess(if (renderQuizComposerReview(baseDir) > 0) 1 else 0)
    }

    if (screenName == "coder-completion-review") {
        exitProcess(if (renderCoderCompletionReview(File(outDir, "coder-completion-review")) > 0) 1 else 0)
    }

    // Unlike most modes, scheme-review gets the flavor and writes into outDir itself, not into a
    // subdirectory.
    if (screenName == "scheme-review") {
        exitProcess(if (SchemeReviewRenderer.writeReport(flavor, outDir) > 0) 1 else 0)
    }

    if (screenName == "themes-review") {
        val framesDir = System.getProperty("renderFramesDir")
        val baseDir = if (framesDir != null) File(framesDir) else File(outDir, "themes-review")
        // The flavor argument also reaches this mode, so themes are rendered for the chosen
        // flavor.
        exitProcess(if (renderThemeFrames(flavor, baseDir) > 0) 1 else 0)
    }

    if (screenName == "series-review") {
        val framesDir = System.getProperty("renderFramesDir")
        val baseDir = if (framesDir != null) File(framesDir) else File(outDir, "series-review")
        exitProcess(if (renderSeriesReview(baseDir) > 0) 1 else 0)
    }

    if (screenName == "iap-review") {
        exitProcess(if (renderIapReview(File(outDir, "iap-review")) > 0) 1 else 0)
    }

    // The other review modes (renderReviewBoard, ScreenRendererBoards.kt) wait in src/pending/java with the boards
    // they call; once those build, the main calls renderReviewBoard(screenName, flavor, outDir) here.

    val out = File(outDir, "${flavor}_${screenName}.png")
    println("[renderScreens] rendering $screenName / $flavor → ${out.absolutePath}")
    renderScreenToFile(screenName, flavor, out)
    // out.length() is read after writing, so it reports the size of the PNG just encoded.
    println("[renderScreens] done → ${out.name} (${out.length()} bytes)")
    // Exits explicitly with 0 so the run always ends here after a successful write.
    exitProcess(0)
}

/**
 * Renders the specified screen + flavor to a PNG file via the Decompose component tree.
 */
private fun renderScreenToFile(
    screenName: String,
    flavor: String,
    out: File,
    widthPx: Int = DEFAULT_WIDTH,
    heightPx: Int = DEFAULT_HEIGHT,
) {
    // The resolved route is the EngineState that EngineRoot finally renders.
    val screenState = ScreenResolver.resolveRoute(screenName, flavor)

    // Minimal flavor spec with a placeholder daemon binding.
    val displayName = flavor.replaceFirstChar { it.uppercase() }
    // The .invalid top-level domain is reserved and never resolves, so the binding points at no
    // reachable host.
    val daemonBinding = DaemonBinding("https://fixture.invalid")
    val spec = ClientFlavorSpec(id = flavor, displayName = displayName, daemonBinding = daemonBinding)
    // Slots are resolved from the spec with an empty map as the second argument.
    val slots = SlotRegistry.resolve(spec, emptyMap())

    // The lifecycle is moved through create, start and resume before the context is built, so
    // components made from it start in the resumed state.
    val lifecycle = LifecycleRegistry()
    lifecycle.onCreate()
    lifecycle.onStart()
    lifecycle.onResume()
    val context = DefaultComponentContext(lifecycle)

    // The lambda is only invoked inside renderComposeScene, which composes it for a single frame.
    writeComposeToPng(out, widthPx, heightPx) { materialThemeContent(screenState, slots, context) }
}

/**
 * Renders [content] inside a [renderComposeScene] at [widthPx]×[heightPx] at density 1.0
 * and writes a PNG to [out].
 *
 * Throws [IllegalArgumentException] when Skia PNG encoding fails.
 */
@OptIn(ExperimentalComposeUiApi::class)
private fun writeComposeToPng(
    out: File,
    widthPx: Int,
    heightPx: Int,
    content: @Composable () -> Unit,
) {
    // Density 1.0 makes one dp equal one pixel, so an 800×600 call lays out 800×600 dp.
    val bitmap = renderComposeScene(
        width = widthPx,
        height = heightPx,
        density = Density(1.0f),
        content = content,
    )
    // encodeToData returns null on encoding failure, which is turned into an exception naming the
    // target file.
    val snapshot = bitmap.encodeToData(EncodedImageFormat.PNG)
        ?: throw IllegalArgumentException("Skia PNG encoding failed for ${out.name}")
    // Creates the parent directory here as well, since callers may pass paths under directories
    // that main did not create.
    out.parentFile?.mkdirs()
    out.writeBytes(snapshot.bytes)
}

/**
 * Innermost layer of the chain; onRetry is a no-op lambda.
 */
@Composable
private fun screenContent(state: EngineState, slots: SlotTable, context: DefaultComponentContext) {
    // Retries are ignored in fixture renders.
    EngineRoot(state, slots, context, onRetry = {})
}

/**
 * Provides empty maps for the client's composition locals so the screen renders
 * without live providers.
 */
@Composable
private fun providedContent(state: EngineState, slots: SlotTable, context: DefaultComponentContext) {
    // Every local gets an empty map, so lookups in strings, fallbacks and flags find no entries.
    CompositionLocalProvider(
        LocalStringOverrides provides emptyMap(),
        LocalFeatureFlags provides emptyMap(),
        LocalStringFallbacks provides emptyMap(),
    ) {
        screenContent(state, slots, context)
    }
}

/**
 * Outermost layer: MaterialTheme wraps providedContent, which wraps screenContent, so the theme
 * applies to everything EngineRoot draws.
 */
@Composable
private fun materialThemeContent(state: EngineState, slots: SlotTable, context: DefaultComponentContext) {
    MaterialTheme {
        providedContent(state, slots, context)
    }
}
