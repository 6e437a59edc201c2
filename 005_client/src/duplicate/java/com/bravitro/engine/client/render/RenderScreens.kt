package com.bravitro.engine.client.render

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.renderComposeScene
import androidx.compose.ui.unit.Density
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.api.client.DaemonBinding
import com.bravitro.engine.client.EngineRoot
import com.bravitro.engine.client.LocalStringOverrides
import com.bravitro.engine.client.LocalTonePalette
import com.bravitro.engine.client.MotionIntensity
import com.bravitro.engine.client.registry.SlotRegistry
import com.bravitro.engine.client.render.assist.ScreenResolver
import org.jetbrains.skia.EncodedImageFormat
import java.io.File
import kotlin.system.exitProcess

/**
 * Command-line entry point: either renders a single screen for a flavor to a PNG,
 * or runs one of the named review boards and exits non-zero when it reports failures.
 *
 * ### Usage
 *
 * ```
 * java -cp <classpath> com.bravitro.engine.client.render.RenderScreensKt HomeScreen coder
 * java -cp <classpath> com.bravitro.engine.client.render.RenderScreensKt privacy-review
 * ```
 *
 * A single screen is written as `<flavor>_<screen>.png`, e.g. `coder_HomeScreen.png`.
 */
fun main(args: Array<String>) {
    val flavor = "coder"
    // The first argument is either a review-board name or a screen route key; it defaults to
    // HomeScreen when no argument is given.
    val screenloadState = args.getOrElse(0) { "HomeScreen" }
    // The second argument is only read by the single-screen path and the scheme report, so board
    // names ignore it.
    val flavorId = args.getOrElse(1) { flavor }

    // Output directory, overridable through the renderOutputDir system property.
    val outputDir = File(System.getProperty("renderOutputDir") ?: "build/renders")
    // Created up front so every board and the single-screen path can write beneath it; a failed
    // mkdirs is not checked here.
    outputDir.mkdirs()

    // Each board returns a failure count, and any count above zero maps to exit status 1 so a
    // calling build step fails.
    when (screenloadState) {
        "privacy-review" -> {
            val rc = renderPrivacyReview(File(outputDir, "privacy-review"))
            exitProcess(if (rc > 0) 1 else 0)
        }
        "age-gate-review" -> {
            val rc = AgeGateReview.renderScreens(File(outputDir, "age-gate-review"))
            exitProcess(if (rc > 0) 1 else 0)
        }
        "store-fix-review" -> {
            val rc = StoreFixReview.renderAll(File(outputDir, "store-fix-review"))
            exitProcess(if (rc > 0) 1 else 0)
        }
        "iap-review" -> {
            val rc = IapReviewRenderer.renderReviewShots(File(outputDir, "iap-review"))
            exitProcess(if (rc > 0) 1 else 0)
        }
        "questions-review" -> {
            val rc = renderQuestionsReview(File(outputDir, "questions-review"))
            exitProcess(if (rc > 0) 1 else 0)
        }
        "goal-loop" -> {
            val rc = GoalLoopReview.renderScreens(File(outputDir, "goal-loop"))
            exitProcess(if (rc > 0) 1 else 0)
        }
        "run-steps" -> {
            val rc = RunStepsReviewRenderer.renderAll(File(outputDir, "run-steps"))
            exitProcess(if (rc > 0) 1 else 0)
        }
        "settings-review" -> {
            val rc = renderSettingsReview(File(outputDir, "settings-review"))
            exitProcess(if (rc > 0) 1 else 0)
        }
        "file-preview-review" -> {
            val rc = renderFilePreviewReview(File(outputDir, "file-preview-review"))
            exitProcess(if (rc > 0) 1 else 0)
        }
        "memory-review" -> {
            val rc = MemoryReviewRenderer.renderMemoryReview(File(outputDir, "memory-review"))
            exitProcess(if (rc > 0) 1 else 0)
        }
        "local-title" -> {
            val rc = renderLocalTitleReview(File(outputDir, "local-title"))
            exitProcess(if (rc > 0) 1 else 0)
        }
        "chrome-review" -> {
            val rc = ChromeReview.renderScreens(File(outputDir, "chrome-review"))
            exitProcess(if (rc > 0) 1 else 0)
        }
        "coder-completion-review" -> {
            val rc = renderCoderCompletionReview(File(outputDir, "coder-completion-review"))
            exitProcess(if (rc > 0) 1 else 0)
        }
        "quiz-cards-review" -> {
            val rc = renderQuizCardsReview(File(outputDir, "quiz-cards-review"))
            exitProcess(if (rc > 0) 1 else 0)
        }
        "large-text-review" -> {
            val rc = LargeTextReviewRenderer.renderAll(File(outputDir, "large-text-review"))
            exitProcess(if (rc > 0) 1 else 0)
        }
        "strings-review" -> {
            // Frames go to renderFramesDir when it is set, else under the output directory.
            val framesDir = System.getProperty("renderFramesDir")
            // Setting renderFramesDir moves this board's frames out of the output directory
            // entirely rather than into a subfolder of it.
            val stringOutDir = if (framesDir != null) File(framesDir) else File(outputDir, "strings-review")
            val rc = renderStringsReview(stringOutDir)
            exitProcess(if (rc > 0) 1 else 0)
        }
        "scheme-review" -> {
            // This board writes straight into the output directory, not a named subfolder, and is
            // the only one given the flavor id.
            val rc = SchemeReviewReport.writeReport(flavorId, outputDir)
            exitProcess(if (rc > 0) 1 else 0)
        }
        else -> {
            // Single-screen path.
            val screenName = screenloadState
            // An unknown route key still lands here, so any string that is not a board name is
            // treated as a screen to render.
            val outFile = File(outputDir, "${flavorId}_$screenloadState.png")
            println("[renderScreens] rendering $screenName / $flavorId → ${outFile.absolutePath}")
            renderScreenToFile(screenName, flavorId, outFile)
            println("[renderScreens] done → ${outFile.name} (${outFile.length()} bytes)")
            // Exits explicitly with 0 after the write; a failed render throws before this line and
            // never reaches it.
            exitProcess(0)
        }
    }
}

// ---------------------------------------------------------------------------
// Core rendering logic
// ---------------------------------------------------------------------------

/**
 * Default render dimensions.
 */
private const val defaultWidth = 800
/**
 * With density fixed at 1, these logical sizes equal the PNG's pixel size, so the default frame is
 * 800×600 pixels.
 */
private const val defaultHeight = 600

/**
 * Render [screen] for [flavor] at [width]×[height] and write it as a PNG to [outFile].
 *
 * @param screen     Route key of the screen to render (e.g. "HomeScreen").
 * @param flavor     Flavor id passed to [ClientFlavorSpec] (e.g. "coder").
 * @param outFile    Destination PNG file.
 * @param width      Frame width in logical pixels.
 * @param height     Frame height in logical pixels.
 */
private fun renderScreenToFile(
    screen: String,
    flavor: String,
    outFile: File,
    width: Int = defaultWidth,
    height: Int = defaultHeight,
) {
    val state = ScreenResolver.resolveRoute(screen = screen, flavor = flavor)
    // The placeholder daemon URL uses the reserved .invalid domain, so it can never resolve to a
    // real host.
    val slots = SlotRegistry.resolve(
        ClientFlavorSpec(
            id = flavor,
            displayName = flavor.replaceFirstChar { it.uppercase() },
            daemonBinding = DaemonBinding(placeholderUrl = "https://fixture.invalid"),
        ),
        moduleIntents = emptyMap(),
    )

    // A DefaultComponentContext whose LifecycleRegistry is driven through
    // CREATED / STARTED / RESUMED before rendering.
    val lifecycle = LifecycleRegistry()
    // Driving the lifecycle to RESUMED before composing means components created from this context
    // start in the resumed state, as in a live window.
    lifecycle.onCreate()
    lifecycle.onStart()
    lifecycle.onResume()
    val context = DefaultComponentContext(lifecycle = lifecycle)

    renderComposeToPng(outFile, width, height) {
        MaterialTheme {
            // Every override map starts out empty in this harness.
            CompositionLocalProvider(
                LocalStringOverrides provides emptyMap(),
                MotionIntensity provides emptyMap(),
                LocalTonePalette provides emptyMap(),
            ) {
                // Wrapped in remember so the same no-op lambda is reused across recompositions
                // instead of a fresh one each time.
                val onThemeRequest: (Boolean) -> Unit = remember { { _ -> } }
                EngineRoot(
                    state = state,
                    slots = slots,
                    context = context,
                    onThemeRequest = onThemeRequest,
                )
            }
        }
    }
}

/**
 * Renders [content] into a headless Skia surface at [width]×[height] and writes it
 * as a PNG to [outFile], creating its parent directory if needed. Fails with an
 * [IllegalArgumentException] when Skia cannot encode the frame.
 */
@OptIn(ExperimentalComposeUiApi::class)
private fun renderComposeToPng(
    outFile: File,
    width: Int,
    height: Int,
    content: @Composable () -> Unit,
) {
    // Density 1 makes one dp map to one pixel, so width and height are both the logical and the
    // pixel size of the frame.
    val scene = renderComposeScene(width = width, height = height, density = Density(1f), content = content)
    val image = requireNotNull(scene.encodeToData(EncodedImageFormat.PNG)) {
        "Skia PNG encoding failed for ${outFile.name}"
    }
    // The parent is created here as well because callers may pass a file inside a directory that
    // does not exist yet.
    outFile.parentFile?.mkdirs()
    outFile.writeBytes(image.bytes)
}
