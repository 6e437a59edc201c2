/*
 * Runs the StoreShotRenderer entry point in a headless child JVM over a storyboard, a flavor spec
 * and per-locale session fixtures written into a temporary folder. It then inspects the PNG and
 * JSON files written for each appearance, locale and device. render passes the fixed paths plus
 * any extra flags and returns the exit status with the merged output. The test renders the light
 * look and the dark look into separate folders before comparing them, so both runs must finish
 * first.
 */
package com.bravitro.engine.client.render.storeshots

import com.bravitro.engine.api.json.EngineJson
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.jetbrains.skia.Image

class StoreShotRendererTest {
    private val dir = Files.createTempDirectory("storeshots").toFile()

    @AfterTest
    fun clean() {
        dir.deleteRecursively()
    }

    /**
     * out names a subfolder of dir, and extra flags are appended after the fixed ones.
     */
    private fun render(out: String, vararg extra: String): Pair<Int, String> {
        val java = File(System.getProperty("java.home"), "bin/java").path
        val process = ProcessBuilder(
            java, "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
            "com.bravitro.engine.client.render.storeshots.StoreShotRendererKt",
            "--storyboard", File(dir, "storyboard.json").path, "--fixtures", File(dir, "fixtures").path,
            "--out", File(dir, out).path, "--flavor-spec", File(dir, "flavor.json").path,
            "--register", "com.bravitro.engine.client.desktop.DesktopFlavor", "--flavor", "desktop", *extra,
        ).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        assertTrue(process.waitFor(300, TimeUnit.SECONDS))
        return process.exitValue() to output
    }

    /**
     * Reads the sidecar's topColor in "#RRGGBB" form as a hex number: "#336699" gives 0x336699.
     */
    private fun topColor(file: File): Int =
        EngineJson.json.parseToJsonElement(file.readText()).jsonObject.getValue("topColor").jsonPrimitive.content
            .removePrefix("#").toInt(16)

    @Test
    fun `renders every frame for two locales in both appearances and refuses a frame without its fixture`() {
        // Two devices and two frames. "letter" is shown on both devices; "gone" is shown on the
        // phone only and points at a fixture folder that is never written.
        File(dir, "storyboard.json").writeText(
            """{"devices":{"phone":{"w":360,"h":640,"density":1.0,"statusBarPx":0,"homeIndicatorPx":0},
                          "pad":{"w":1024,"h":768,"density":1.0,"statusBarPx":0,"homeIndicatorPx":0}},
               "frames":[{"id":"letter","devices":["phone","pad"],"fixture":"letter"},
                         {"id":"gone","devices":["phone"],"fixture":"missing"}],
               "locales":["en-US","de-DE"]}""",
        )
        // The flavor spec carries only a version.
        File(dir, "flavor.json").writeText("""{"version":"1.0.0"}""")
        for ((locale, answer) in listOf("en-US" to "Dear landlord, the heater is broken.", "de-DE" to "Sehr geehrter Vermieter, die Heizung ist kaputt.")) {
            // Fixtures live at fixtures/locale/fixture-id/session.json, and each locale gets its
            // own answer text.
            File(dir, "fixtures/$locale/letter/session.json").apply { parentFile.mkdirs() }.writeText(
                """{"sessionId":"store-letter","requestText":"Letter to the landlord",
                   "events":[{"type":"implementer_assistant_message","messageKind":"CONTENT","text":"$answer","ts":1765000000000},
                             {"type":"done","ts":1765000100000}]}""",
            )
        }

        val (light, lightLog) = render("light")
        assertEquals(0, light, lightLog)
        val (dark, darkLog) = render("dark", "--appearance", "dark")
        assertEquals(0, dark, darkLog)
        for (locale in listOf("en-US", "de-DE")) {
            for (look in listOf("light", "dark")) {
                // The phone shot must have the storyboard size exactly, 360x640 at density 1.0.
                val shot = Image.makeFromEncoded(File(dir, "$look/$locale/phone/letter.png").readBytes())
                assertEquals(360 to 640, shot.width to shot.height)
                // The frame whose fixture is missing leaves no picture, only its refusal.
                assertFalse(File(dir, "$look/$locale/phone/gone.png").exists())
                // The refusal is a JSON file next to where the picture would be, and it contains
                // fixture_missing.
                assertTrue("fixture_missing" in File(dir, "$look/$locale/phone/gone.json").readText())
            }
            // The tablet shows the chat list beside the session.
            val pad = Image.makeFromEncoded(File(dir, "dark/$locale/pad/letter.png").readBytes())
            assertEquals(1024 to 768, pad.width to pad.height)
            val lightTop = topColor(File(dir, "light/$locale/phone/letter.json"))
            val darkTop = topColor(File(dir, "dark/$locale/phone/letter.json"))
            // The same phone frame must have a different top colour in light and in dark.
            assertNotEquals(lightTop, darkTop)
        }
        // For 2 locales, "letter" on phone and pad gives 4 written pictures, and "gone" on the
        // phone gives 2 refusals.
        assertTrue("4 written, 2 refused (0 failed)" in lightLog, lightLog)
    }
}
