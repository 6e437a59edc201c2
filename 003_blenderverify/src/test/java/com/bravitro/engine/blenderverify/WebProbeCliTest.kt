/*
 * Runs the web probe's command-line entry point and checks what it reports. A page that paints one
 * still frame must exit 1 and write a probe.json whose first problem names the identical frames.
 * `--describe` must print a tab-separated id and label for a known engine, or exit 2 for an
 * unknown one. Both tests write under the instance's temp directory [work].
 */
package com.bravitro.engine.blenderverify

import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class WebProbeCliTest {
    private val work = Files.createTempDirectory("web-probe-cli-test").toFile()
    private val path = System.getenv("PATH")

    @Test
    fun `a probe of a page with a static canvas fails with the verdict's exit code`() {
        // The canvas is painted once and never redrawn, so the captures at 1000 and 3000 ms come
        // out the same.
        val dist = work.resolve("dist").apply { mkdirs() }
        dist.resolve("index.html").writeText(
            """<canvas id="c" width="100" height="50"></canvas>
            <script>const g = document.getElementById('c').getContext('2d'); g.fillStyle = 'red'; g.fillRect(0, 0, 50, 50);</script>""",
        )
        val out = work.resolve("out")

        assertEquals(1, runMain("com.bravitro.engine.blenderverify.WebProbeCliKt", path, work, dist.path, out.path))

        val probe = out.resolve("probe.json").readText()
        // Only the prefix is compared, so fields after problems may vary; the whole file text
        // serves as the failure message.
        assertTrue(probe.startsWith("""{"verdict":"FAIL","problems":["Canvas frames at 1000, 3000 ms are identical; no motion observed"]"""), probe)
    }

    @Test
    fun `describe prints a known engine's id and label and an unknown engine exits 2`() {
        val out = work.resolve("describe.txt")
        val builder = ProcessBuilder(
            "${System.getProperty("java.home")}/bin/java", "-cp", System.getProperty("java.class.path"),
            "com.bravitro.engine.blenderverify.WebProbeCliKt", "--describe", "kool",
        ).redirectOutput(out)
        // This call uses its own ProcessBuilder with stdout sent to a file, so the printed line,
        // trailing newline included, can be read back exactly.
        assertEquals(0, builder.start().waitFor())
        assertEquals("kool\tKool\n", out.readText())
        assertEquals(2, runMain("com.bravitro.engine.blenderverify.WebProbeCliKt", path, work, "--describe", "unity"))
    }
}
