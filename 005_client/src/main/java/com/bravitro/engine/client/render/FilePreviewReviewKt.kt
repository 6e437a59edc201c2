/*
 * Renders the file preview screen showing a small Markdown letter as PNG images, once per screen
 * size in light and in dark, and reports how many renders failed. renderFilePreviewReview sets
 * process-wide properties and app settings first, writes the letter into a temporary directory
 * through previewedLetter, then builds, settles, captures and closes one offscreen scene per
 * combination. The letter directory is shared by all scenes and removed only after the loop.
 */
package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.render.storeshots.MemoryPreferencesFactory
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.StoreShotProviders
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.render.storeshots.PngWriter
import com.bravitro.engine.client.screens.FilePreview
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.client.theme.ThemePalette
import com.bravitro.engine.client.theme.AppSettings
import java.io.File
import java.nio.file.Files

/** Name of this scene set; also the prefix of the temporary directory holding the letter. */
private const val reviewId = "file-preview-review"

/**
 * Sizes are in dp, and the last value is the density. With 2 sizes and 2 themes the loop produces
 * 4 scenes.
 */
private val PREVIEW_SIZES = listOf(
    ScreenMetrics("phone", 375, 812, 2f),
    ScreenMetrics("desktop", 1280, 900, 1f),
)

private const val LETTER_NAME = "Letter to the landlord.md"

private const val LETTER_TEXT =
    "# Letter to the landlord\n\n" +
        "The heater in the bedroom has not worked since Monday.\n\n" +
        "Please arrange a repair this week.\n"

/** How long to wait after the first frame pass before the final one. */
const val SETTLE_DELAY_MS = 800L

/**
 * Renders the [FilePreview] screen with a bundled Markdown letter for each preview size,
 * in light and dark, as PNGs into [dir].
 *
 * @return the number of scenes that failed to render (0 on full success).
 */
@OptIn(ExperimentalComposeUiApi::class)
fun renderFilePreviewReview(dir: File): Int {
    // Process-wide settings are applied before any scene is built, so every render sees the same
    // environment.
    System.setProperty("java.awt.headless", "false")
    // java.util.prefs picks its PreferencesFactory from this property on first use, so it has to
    // be set before anything reads Preferences.
    System.setProperty("java.util.prefs.PreferencesFactory", MemoryPreferencesFactory::class.java.name)
    // copy keeps every current setting and replaces only the accent.
    AppSettings.applySettings(AppSettings.state.value.copy(accent = ThemePalette.Blue))
    dir.mkdirs()
    val letterDir = Files.createTempDirectory(reviewId).toFile()
    val letter = previewedLetter(letterDir)
    val payload = FlavorSpecPayload(SemVer("1.0.0"))
    var total = 0
    var failed = 0
    // total grows before the file name is built, so names run 01 to 04: light phone, dark phone,
    // light desktop, dark desktop.
    for (size in PREVIEW_SIZES) {
        for (dark in listOf(false, true)) {
            total++
            val file = File(
                dir,
                "%02d-file-preview-%s-%s.png".format(total, if (dark) "dark" else "light", size.id),
            )
            // Each scene is wrapped on its own, so one failure is counted and logged while the
            // remaining scenes still render.
            runCatching {
                LanguageSettings.setLanguage(Language.ENGLISH)
                val strings = resolver(payload.copyBundle, Language.ENGLISH)
                val dispatcher = QueueDispatcher()
                // The pixel size is the dp size times the density, so phone is 750×1624 and
                // desktop is 1280×900.
                val scene = ImageComposeScene(
                    (size.widthDp * size.density).toInt(),
                    (size.heightDp * size.density).toInt(),
                    Density(size.density),
                    LayoutDirection.Ltr,
                    dispatcher,
                ) {
                    StoreShotProviders(
                        DesktopFlavor.load(),
                        payload,
                        Language.ENGLISH,
                        LayoutDirection.Ltr,
                        strings,
                        dark,
                    ) {
                        letter()
                    }
                }
                try {
                    val renderer = CaptureRenderer(scene, dispatcher)
                    // The scene settles once, then waits so delayed work can run, then settles
                    // again before capturing.
                    renderer.settle()
                    Thread.sleep(SETTLE_DELAY_MS)
                    renderer.settle(30)
                    PngWriter.write(renderer.capture(), file)
                } finally {
                    // Closing in finally releases the scene even when settling, capturing or
                    // writing throws.
                    scene.close()
                }
                println("[renderScreens] ${file.path}")
            }.onFailure { e ->
                failed++
                System.err.println(
                    "[renderScreens] ${file.name}: FAILED ${e::class.simpleName}: ${e.message}",
                )
                e.printStackTrace()
            }
        }
    }
    // The directory is deleted only after the loop, because every scene's content refers to the
    // one letter file.
    letterDir.deleteRecursively()
    println(
        "[renderScreens] file preview review: ${total - failed} written, $failed failed \u2192 ${dir.absolutePath}",
    )
    // A return of 0 means all four images were written.
    return failed
}

/**
 * Writes the demo letter into [dir] and returns the [FilePreview] content that shows it.
 */
fun previewedLetter(dir: File): @Composable () -> Unit {
    val letter = File(dir, "letter.md")
    letter.writeText(LETTER_TEXT)
    // Any path maps to the letter directory and that path's file name, for example ".../letter.md"
    // gives (dir path, "letter.md").
    val previewable: (String) -> Pair<String, String> = { path -> dir.absolutePath to File(path).name }
    // The loader always returns LETTER_TEXT rather than reading the file. remember keeps the
    // loader and the empty callback as the same instances across recompositions.
    return {
        FilePreview(
            LETTER_NAME,
            "letter.md",
            letter.absolutePath,
            remember<suspend (String) -> String> { { _ -> LETTER_TEXT } },
            previewable,
            remember { {} },
        )
    }
}
