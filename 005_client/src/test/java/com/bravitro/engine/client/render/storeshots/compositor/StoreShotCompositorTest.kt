/*
 * Runs the StoreShotCompositor entry point in a child JVM over raw screens, a storyboard, fonts, a
 * flavor spec and an icon written into a temporary folder. It checks the framed shots, the contact
 * sheet and the feature graphic. raw writes a single-colour screen and its JSON sidecar of colours
 * and scheme; compose runs the compositor with the fixed paths plus extra flags. The main test
 * runs compose three times in one folder, so each run writes over the last one's output, and the
 * chat screen is rewritten before the third run. The second test checks FontSet's family order in
 * process.
 */
package com.bravitro.engine.client.render.storeshots.compositor

import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.jetbrains.skia.Bitmap
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Image
import org.jetbrains.skia.Surface
import org.jetbrains.skia.paragraph.FontCollection

class StoreShotCompositorTest {
    private val dir = Files.createTempDirectory("compositor").toFile()

    @AfterTest
    fun clean() {
        dir.deleteRecursively()
    }

    /**
     * Fills a raster surface with one ARGB colour and encodes it as a PNG, creating parent folders
     * first.
     */
    private fun png(file: File, w: Int, h: Int, argb: Int) {
        val surface = Surface.makeRasterN32Premul(w, h)
        surface.canvas.clear(argb)
        file.parentFile.mkdirs()
        file.writeBytes(surface.makeImageSnapshot().encodeToData(EncodedImageFormat.PNG)!!.bytes)
    }

    private fun raw(id: String, h: Int) {
        // The width of 120 matches the storyboard device. The height is a parameter, so a
        // mismatching screen can be written.
        png(File(dir, "raw/en/iphone69/$id.png"), 120, h, 0xFF336699.toInt())
        File(dir, "raw/en/iphone69/$id.json").writeText(
            """{"topColor":"#336699","bottomColor":"#223344","scheme":{"surface":"#000000","onSurface":"#FFFFFF",
               "onSurfaceVariant":"#CCCCCC","primary":"#D0BCFF","contrast onSurface/surface":"21.0"}}""",
        )
    }

    /**
     * Reads pixel (1,1) of a framed shot, where the test expects the background around the screen.
     */
    private fun corner(frame: String) =
        Bitmap.makeFromImage(Image.makeFromEncoded(File(dir, "out/en/iphone69/$frame").readBytes())).getColor(1, 1)

    private fun compose(vararg extra: String): Pair<Int, String> {
        val java = File(System.getProperty("java.home"), "bin/java").path
        val process = ProcessBuilder(
            java, "-cp", System.getProperty("java.class.path"),
            "com.bravitro.engine.client.render.storeshots.compositor.StoreShotCompositorKt",
            "--storyboard", File(dir, "storyboard.json").path, "--raw", File(dir, "raw").path,
            "--out", File(dir, "out").path, "--fonts", File(dir, "fonts").path,
            "--flavor-spec", File(dir, "flavor.json").path, "--icon", File(dir, "icon.png").path,
            "--listing", File(dir, "listing").path, *extra,
        ).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        // waitFor returns false after 120 seconds without an exit, and that fails the test.
        assertTrue(process.waitFor(120, TimeUnit.SECONDS))
        return process.exitValue() to output
    }

    @Test
    fun `frames the shots, writes contact sheet and feature graphic, and exits 1 on a refused frame`() {
        // Every font file the font set wants, served from the one font on the classpath.
        val font = javaClass.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf")!!.readBytes()
        // Writes one file per FontFamily2 entry, all with the same font bytes.
        FontFamily2.entries.forEach { File(dir, "fonts/${it.fileName}").apply { parentFile.mkdirs() }.writeBytes(font) }
        // The device is 120x260 with a 10 px status bar and a 10 px home indicator. The raw
        // screens must be 260 - 10 - 10 = 240 px high, as the refusal message below expects.
        File(dir, "storyboard.json").writeText(
            """{"devices":{"iphone69":{"w":120,"h":260,"density":1.0,"statusBarPx":10,"homeIndicatorPx":10}},
               "frames":[{"id":"home","devices":["iphone69"]},{"id":"chat","devices":["iphone69"]}],
               "captions":{"en":{"home":{"h":"Ask anything"},"chat":{"h":"Answers that cite"}}},
               "featureGraphic":{"w":256,"h":125,"caption":"home"}}""",
        )
        File(dir, "flavor.json").writeText(
            """{"copy_bundle":{"app.name":"Test"},"theme_tokens":{"palette.primary":"#6750A4","palette.dark.surfaceLowest":"#101014"}}""",
        )
        png(File(dir, "icon.png"), 64, 64, 0xFFFFFFFF.toInt())
        raw("home", 240)
        raw("chat", 240)

        val (status, output) = compose()
        assertEquals(0, status, output)
        // Framed shots are numbered in storyboard order: home is 01 and chat is 02.
        listOf("en/iphone69/01-home.png", "en/iphone69/02-chat.png", "en/contact-sheet.png").forEach {
            val image = Image.makeFromEncoded(File(dir, "out/$it").readBytes())
            assertTrue(image.width > 0, it)
        }
        val graphic = Image.makeFromEncoded(File(dir, "out/en/feature-graphic.png").readBytes())
        // The feature graphic takes its size from the storyboard's featureGraphic, 256x125.
        assertEquals(256 to 125, graphic.width to graphic.height)
        // In the default look, the corner is the flavor's opaque palette.primary, #6750A4.
        assertEquals(0xFF6750A4.toInt(), corner("01-home.png"))

        // A dark look lays the raw screens' dark surface over the ground and takes the dark icon.
        val (tonal, tonalLog) = compose("--look", "Tonal", "--icon-dark", File(dir, "icon.png").path)
        assertEquals(0, tonal, tonalLog)
        // The corner's blue channel must drop below the primary's 0xA4. The raw sidecar's dark
        // surface is #000000.
        assertTrue(corner("01-home.png") and 0xFF < 0xA4, "%08X".format(corner("01-home.png")))

        // A raw screen of the wrong height is refused: the run still ends, with status 1.
        raw("chat", 200)
        val (refused, log) = compose()
        assertEquals(1, refused, log)
        // The message gives the raw size first, then the expected size.
        assertTrue("raw screen 120x200, expected 120x240" in log, log)
    }

    @Test
    fun `a Traditional Chinese shot leads with the Traditional family`() {
        // Only the order of family names is compared: for zh-Hant headlines, the NotoTc family
        // must come before NotoSc.
        val families = FontSet(FontCollection()).fontFamiliesFor(TextRole.Headline, "zh-Hant").toList()
        val traditional = families.indexOf(FontSet.familyName(TextRole.Headline, FontFamily2.NotoTc))
        assertTrue(traditional < families.indexOf(FontSet.familyName(TextRole.Headline, FontFamily2.NotoSc)), families.toString())
    }
}
