/*
 * Renders the shared file-preview screen offscreen into PNG files, one per device size and light
 * or dark theme. renderScreens sets process-wide properties and the reading accent, then writes a
 * sample letter into a temp folder through createLetterPreview. For each screen config and theme
 * it builds an ImageComposeScene on a CaptureDispatcher and wraps the letter preview in the
 * store-shot providers. CaptureRenderer advances the frames and PngWriter saves the result. A
 * failing frame is counted and logged without stopping the loop, and the temp folder is removed
 * once all frames are done.
 */
package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.client.render.component.ComponentFactory
import com.bravitro.engine.client.render.storeshots.CaptureDispatcher
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.render.storeshots.PngWriter
import com.bravitro.engine.client.render.storeshots.PreferencesFactoryImpl
import com.bravitro.engine.client.render.storeshots.StoreShotRenderer
import com.bravitro.engine.client.screens.FilePreviewPane
import com.bravitro.engine.client.strings.AppSettings
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.client.theme.AppearanceSettings
import com.bravitro.engine.client.theme.ThemePalette
import java.io.File
import java.nio.file.Files

/**
 * Two devices times two themes gives four frames; pixel size is dp times density, so phone renders
 * at 750×1624 and desktop at 1280×900.
 */
private val previewDevices = listOf(
    ScreenConfig(id = "phone", widthDp = 375, heightDp = 812, density = 2f),
    ScreenConfig(id = "desktop", widthDp = 1280, heightDp = 900, density = 1f),
)

/**
 * Shown as the pane's display name, while the file on disk is always named "letter.md" by
 * createLetterPreview.
 */
private const val LETTER_FILE_NAME: String = "Letter to the landlord.md"

private const val LETTER_CONTENT: String =
    "# Letter to the landlord\n" +
        "\n" +
        "The heater in the bedroom has not worked since Monday.\n" +
        "\n" +
        "Please arrange a repair this week.\n"

/**
 * Used as the temp-directory prefix; createTempDirectory appends its own unique suffix.
 */
const val PREVIEW_DIR_NAME: String = "file-preview-review"

/**
 * Wall-clock pause between the first frame and the 30-frame advance.
 */
const val RENDER_DELAY_MILLIS: Long = 800L

/**
 * Render a **Preview** per tier × theme for the shared file-preview screen, writing
 * `PNG`s into [destDir].
 *
 * The letter shown in the preview is written into a temp folder, which is deleted once all
 * frames have been captured.
 *
 * @param destDir folder to write the `PNG`s into; created if absent.
 * @return number of preview frames that failed to capture.
 */
fun renderScreens(destDir: File): Int {
    // Turn off AWT headless mode for the capture.
    System.setProperty("java.awt.headless", "false")
    // Route `java.util.prefs` to the capture's own Preferences factory.
    System.setProperty(
        "java.util.prefs.PreferencesFactory",
        PreferencesFactoryImpl::class.java.name,
    )
    // Pin the accent to the Blue palette so the dark and light frames render the same accent.
    AppearanceSettings.saveReadingState(
        AppearanceSettings.readingState.value.withValues(accent = ThemePalette.Blue),
    )
    // An existing folder is reused, and files with the same names are overwritten.
    destDir.mkdirs()

    // Write the preview's letter into a temp directory; it is deleted after the loop.
    val scratchDir = Files.createTempDirectory(PREVIEW_DIR_NAME).toFile()
    // The returned composable is built once and mounted in all four scenes; it points at a file
    // inside scratchDir, so scratchDir must live until the loop ends.
    val previewContent = createLetterPreview(scratchDir)
    val spec = FlavorSpecPayload(SemVer("1.0.0"))
    // Counts attempted frames, failed ones included, so files are numbered in loop order: 01
    // phone-light, 02 phone-dark, 03 desktop-light, 04 desktop-dark.
    var written = 0
    var failed = 0
    previewDevices.forEach { config ->
        listOf(false, true).forEach { isDark ->
            written++
            val modeTag = if (isDark) "dark" else "light"
            // For example "02-file-preview-dark-phone.png"; a failed frame still uses up its
            // number, leaving a gap in the sequence.
            val target = File(destDir, "%02d-file-preview-%s-%s.png".format(written, modeTag, config.id))
            runCatching {
                // The language is reset before every bundle is built, so each frame resolves
                // strings for Language.ENGLISH.
                AppSettings.setLanguageTag(Language.ENGLISH)
                val bundle = resolver(spec.copyBundle)
                // The scene runs on the capture dispatcher so the renderer can drive its frames.
                val frameDispatcher = CaptureDispatcher()
                // Pixel sizes come from dp times density, truncated by toInt.
                val scene = ImageComposeScene(
                    width = (config.widthDp * config.density).toInt(),
                    height = (config.heightDp * config.density).toInt(),
                    density = Density(config.density),
                    layoutDirection = LayoutDirection.Ltr,
                    coroutineContext = frameDispatcher,
                ) {
                    StoreShotRenderer.storeShotProviders(
                        flavorSpec = ComponentFactory.flavorSpec,
                        payload = spec,
                        locale = Language.ENGLISH,
                        layoutDirection = LayoutDirection.Ltr,
                        stringResolver = bundle,
                        darkTheme = isDark,
                    ) {
                        previewContent()
                    }
                }
                // The finally block closes the scene even when advancing, capturing or writing
                // throws; the exception then reaches onFailure.
                try {
                    val renderer = CaptureRenderer(scene, frameDispatcher)
                    // The first advance composes the initial frame before the settle delay.
                    renderer.advance()
                    // Give the preview time to settle, then advance 30 frames and write the
                    // latest frame.
                    Thread.sleep(RENDER_DELAY_MILLIS)
                    renderer.advance(30)
                    PngWriter.write(renderer.capture(), target)
                } finally {
                    scene.close()
                }
                println("[renderScreens] ${target.path}")
            }.onFailure { t ->
                failed++
                System.err.println(
                    "[renderScreens] ${target.name}: FAILED ${t::class.simpleName}: ${t.message}",
                )
                t.printStackTrace()
            }
        }
    }
    scratchDir.deleteRecursively()
    // written minus failed is the success count; with four attempts and one failure this prints "3
    // written, 1 failed".
    println("[renderScreens] file preview review: ${written - failed} written, $failed failed → ${destDir.absolutePath}")
    return failed
}

/**
 * Write the preview's letter into [previewDir] and return the composable content to mount
 * into the preview frame: the shared [FilePreviewPane] showing that letter.
 */
fun createLetterPreview(previewDir: File): @Composable () -> Unit {
    // apply returns the File after writing it, replacing any earlier content.
    val letterFile = File(previewDir, "letter.md").apply { writeText(LETTER_CONTENT) }
    // Maps any path to the pair of previewDir's absolute path and the path's base name, so
    // "img/a.png" resolves to "a.png" inside previewDir whatever its folder.
    val assetResolver = { filePath: String ->
        previewDir.absolutePath to File(filePath).name
    }
    // The pane gets its text from the constant rather than reading the file, so the two always
    // match; table-of-contents updates are ignored.
    return {
        FilePreviewPane(
            displayName = LETTER_FILE_NAME,
            basename = "letter.md",
            filePath = letterFile.absolutePath,
            textSupplier = { LETTER_CONTENT },
            assetResolver = assetResolver,
            onTocChange = {},
        )
    }
}
