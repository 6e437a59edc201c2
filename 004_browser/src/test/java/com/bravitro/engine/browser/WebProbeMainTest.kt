/*
 * Exercises the browser probe in two ways: as a separate process through WebProbeMain, which ends
 * its JVM, and in-process through BrowserProbe.saveArtifacts. A page that animates a square and
 * changes colour on a scheduled ArrowRight must pass and leave probe.json plus screenshots at 1000
 * and 3000 ms. `--describe` must print the engine's cell counts. A bundle without index.html, a
 * key timed too late, or an unsupported key must each give FAIL with exactly one matching problem
 * and no screenshots.
 */
package com.bravitro.engine.browser

import java.io.File
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** A page whose canvas moves a square each frame and turns it blue on ArrowRight. */
internal const val MOVING_CANVAS_PAGE = """<!doctype html><canvas id="c" width="200" height="100"></canvas>
<script>
const g = document.getElementById('c').getContext('2d'); let x = 0, color = 'red';
addEventListener('keydown', e => { if (e.key === 'ArrowRight') color = 'blue'; });
function draw() { g.fillStyle = '#fff'; g.fillRect(0, 0, 200, 100); g.fillStyle = color; g.fillRect(x, 20, 40, 40); x = (x + 2) % 160; requestAnimationFrame(draw); }
draw();
</script>"""

class WebProbeMainTest {
    /**
     * One temp directory per test instance; each test writes under its own subfolder names (dist,
     * out, dist2, out1, out2).
     */
    private val work = Files.createTempDirectory("web-probe-test").toFile()

    /** Runs WebProbeMain in its own JVM, since it ends the process; returns exit code and stdout. */
    private fun runMain(vararg args: String): Pair<Int, String> {
        // The child reuses this JVM's binary and classpath, and stderr is discarded. Stdout is
        // read to the end before waitFor, so a full output pipe cannot stall the child.
        val process = ProcessBuilder(
            File(System.getProperty("java.home"), "bin/java").path,
            "-cp", System.getProperty("java.class.path"),
            "com.bravitro.engine.browser.WebProbeMainKt", *args,
        ).redirectError(ProcessBuilder.Redirect.DISCARD).start()
        val out = process.inputStream.bufferedReader().readText()
        return process.waitFor() to out
    }

    @Test
    fun `a moving canvas driven by a key file passes and leaves probe json and both screenshots`() {
        val dist = work.resolve("dist").apply { mkdirs() }
        dist.resolve("index.html").writeText(MOVING_CANVAS_PAGE)
        // One ArrowRight at 500 ms, which falls before the first capture at 1000 ms.
        val keys = work.resolve("keys.json").apply { writeText("""[{"atMs":500,"key":"ArrowRight"}]""") }
        val out = work.resolve("out")

        val (exit, stdout) = runMain(dist.path, out.path, keys.path)

        val probe = Json.parseToJsonElement(out.resolve("probe.json").readText()).jsonObject
        // Stdout is the message here, so a nonzero exit shows what the probe printed.
        assertEquals(0, exit, stdout)
        assertEquals("PASS", probe.getValue("verdict").jsonPrimitive.content)
        assertEquals(listOf("web-1000ms.png", "web-3000ms.png"), probe.getValue("screenshots").jsonArray.map { it.jsonPrimitive.content })
        assertTrue(out.resolve("web-1000ms.png").length() > 0 && out.resolve("web-3000ms.png").length() > 0)
    }

    @Test
    fun `describe prints the engine's cells and an unknown engine exits 2`() {
        assertEquals(0 to "80\t30\n", runMain("--describe", "KorGE"))
        assertEquals(2, runMain("--describe", "unity").first)
    }

    @Test
    fun `a bundle without index html and a malformed key file fail the probe`() = runBlocking {
        val empty = work.resolve("empty").apply { mkdirs() }
        val missing = BrowserProbe.saveArtifacts(empty, work.resolve("out1"))
        assertEquals(BrowserProbe.Verdict.FAIL, missing.verdict)
        assertTrue(missing.problems.single().contains("no index.html"), missing.problems.toString())

        val dist = work.resolve("dist2").apply { mkdirs() }
        dist.resolve("index.html").writeText(MOVING_CANVAS_PAGE)
        // A key at 2950 ms is expected to be rejected with "atMs must fit", while the 500 ms key
        // in the passing test is accepted.
        val late = work.resolve("late.json").apply { writeText("""[{"atMs":2950,"key":"a"}]""") }
        val badKey = work.resolve("bad.json").apply { writeText("""[{"atMs":0,"key":"F13"}]""") }
        // Both bad key files run against the same valid page, so the single problem must come from
        // the key file itself.
        for ((keys, reason) in listOf(late to "atMs must fit", badKey to "Unsupported input key: F13")) {
            val result = BrowserProbe.saveArtifacts(dist, work.resolve("out2"), keys)
            assertEquals(BrowserProbe.Verdict.FAIL, result.verdict)
            assertTrue(result.problems.single().contains(reason), result.problems.toString())
            assertTrue(result.screenshots.isEmpty())
        }
    }
}
