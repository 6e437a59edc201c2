/*
 * Runs the ScreenRenderer entry point in a child JVM under xvfb-run and checks the PNG files it
 * writes into a temporary folder. run builds the command line and passes the output folder, and
 * the optional frame filter and pricing file, as system properties. It returns the exit status
 * together with the merged output. render asserts the expected status and uses that output as the
 * failure message. drew is the shared check that a picture is more than a flat fill. Each call
 * starts a new process, so the tests share no renderer state, only their instance's output folder.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.client.theme.ThemePalette
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.shared.subscription.SubscriptionFlavorRegistry
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class ScreenRendererTest {
    private val out = Files.createTempDirectory("renders").toFile()

    @AfterTest
    fun clean() {
        out.deleteRecursively()
    }

    /**
     * exit is the status the child must return; the captured log is shown only when the status
     * differs.
     */
    private fun render(vararg args: String, frames: String? = null, pricing: File? = null, exit: Int = 0) {
        val (status, log) = run(*args, frames = frames, pricing = pricing)
        assertEquals(exit, status, log)
    }

    private fun run(vararg args: String, frames: String? = null, pricing: File? = null): Pair<Int, String> {
        // The child runs on the test's own Java installation and class path, so it loads the same
        // compiled classes as the test.
        val java = File(System.getProperty("java.home"), "bin/java").path
        // The file preview board turns AWT's headless mode off: the renders run on a virtual display (.ci/run installs it).
        val process = ProcessBuilder(
            listOf("xvfb-run", "-a", java, "-DrenderOutputDir=${out.path}") + listOfNotNull(frames?.let { "-DrenderFrames=$it" }, pricing?.let { "-DiapPricing=$it" }) +
                listOf("-cp", System.getProperty("java.class.path"), "com.bravitro.engine.client.render.ScreenRendererKt", *args),
        ).redirectErrorStream(true).start()
        // The whole output is read before waitFor, so the child never blocks on a full pipe;
        // redirectErrorStream merges stderr into it.
        val log = process.inputStream.bufferedReader().readText()
        // waitFor returns false if the child hasn't exited within 300 seconds, and that fails the
        // test.
        assertTrue(process.waitFor(300, TimeUnit.SECONDS))
        return process.exitValue() to log
    }

    private fun drew(file: File): Boolean {
        val image = ImageIO.read(file)
        // Samples every fourth pixel in both directions: an 800x600 image gives 200x150 = 30,000
        // samples.
        val colours = (0 until image.height step 4).flatMap { y -> (0 until image.width step 4).map { image.getRGB(it, y) } }
        // More than two distinct colours counts as drawn. A single fill, or a fill with one other
        // colour, does not.
        return colours.toSet().size > 2
    }

    @Test
    fun `renders one screen of the shipped flavor to a PNG`() {
        // The arguments are the screen id and then the flavor. The file is named flavor_screen.png
        // in the output folder's root.
        render("engine.offline", "desktop")

        val image = File(out, "desktop_engine.offline.png")
        assertEquals(800 to 600, ImageIO.read(image).let { it.width to it.height })
        assertTrue(drew(image), "the screen drew nothing")
    }

    @Test
    fun `renders each built review board`() {
        // Each count is the exact number of PNG files the board must write into a folder named
        // after it. A mismatch fails and names the board.
        for ((board, count) in listOf("questions-review" to 16, "file-preview-review" to 4, "local-title" to 8, "quiz-cards-review" to 42, "memory-review" to 44, "import-review" to 38, "store-fix-review" to 15, "chrome-review" to 43, "settings-review" to 16, "goal-loop" to 24, "quiz-composer-review" to 14, "coder-completion-review" to 6, "run-steps" to 108, "series-review" to 12)) {
            render(board, "desktop")

            // Files that are not PNGs in a board's folder are left out of both checks.
            val shots = File(out, board).listFiles()!!.filter { it.name.endsWith(".png") }
            assertEquals(count, shots.size, board)
            assertTrue(shots.all(::drew), "$board drew nothing")
        }
    }

    @Test
    fun `renders the onboarding flow board from the sign-in step to the themes card`() {
        // The onboarding steps draw the runtime-shader backdrop, which takes minutes a frame without a GPU: the board's own
        // frame filter keeps to the four steps after them, on the light phone.
        render("onboarding-flow-review", "desktop", frames = "kept-en-light-phone,unsent-en-light-phone,picture-request-en-light-phone,result-en-light-phone")

        val shots = File(out, "onboarding-flow-review").listFiles()!!.map { it.name }.sorted()
        // After sorting, the first two characters of each name are its frame number, so the four
        // filtered frames must be 17, 21, 25 and 29.
        assertEquals(listOf(17, 21, 25, 29), shots.map { it.take(2).toInt() })
        assertTrue(shots.all { drew(File(out, "onboarding-flow-review/$it")) }, "onboarding-flow-review drew nothing")
    }

    @Test
    fun `renders the large-text review's sign-in steps and their sheets`() {
        // The board's own frame filter: the four sign-in steps of the 393 dp dark phone at text x1.0, a first-run lead case.
        render("large-text-review", "desktop", frames = "en-first-w393-s1.0-dark-first-signin")

        val shots = File(out, "large-text-review").listFiles()!!.map { it.name }.sorted()
        // Exactly four sign-in frames must match the filter, and the board must also write the
        // lead sheet and the sheet for that width, scale and theme.
        assertEquals(4, shots.count { "-first-signin-" in it }, shots.toString())
        assertTrue(shots.containsAll(listOf("first-lead-sheet.png", "first-w393-s1.0-dark-sheet.png")), shots.toString())
        assertTrue(shots.all { drew(File(out, "large-text-review/$it")) }, "large-text-review drew nothing")
    }

    @Test
    fun `renders the strings review's paywall, settings and privacy frames`() {
        render("strings-review", "desktop", frames = "en/14-paywall-phone,en/18-profile-phone,en/19-privacy-phone")

        val shots = File(out, "strings-review/en").listFiles()!!.map { it.name }.sorted()
        // Only the three filtered frames may appear in the en folder.
        assertEquals(listOf("14-paywall-phone.png", "18-profile-phone.png", "19-privacy-phone.png"), shots)
        assertTrue(shots.all { drew(File(out, "strings-review/en/$it")) }, "strings-review drew nothing")
    }

    @Test
    fun `renders the scheme review and the theme catalog for the renderer's kvinta flavor`() {
        // Both boards check the flavor: only kvinta, the renderer's fixture flavor, has a palette and a theme catalog.
        val (status, log) = run("scheme-review", "kvinta")
        // !! fails the test if the summary line is missing from the log. For example, "3 required
        // pair(s) below their floor" gives 3, and the status must then be 1.
        val offenders = Regex("""(\d+) required pair\(s\) below their floor""").find(log)!!.groupValues[1].toInt()
        // The review exits 1 while any required pair sits under its floor; the report lists each as FAIL.
        assertEquals(if (offenders > 0) 1 else 0, status, log)
        val report = File(out, "scheme-review.md").readText()
        // The report must have exactly one row ending in "| FAIL |" for each offender counted in
        // the log.
        assertEquals(offenders, report.lines().count { it.endsWith("| FAIL |") })
        assertTrue(listOf("## Accents", "## Retired accents", "## Roles", "| IconPrimary | #FF7100").all { it in report }, report)
        val frames = File(out, "scheme-review").listFiles()!!.sorted()
        // The expected count is 8 + 6 per ThemePalette entry + 4. With 5 entries, that would be 42
        // frames.
        assertEquals(8 + 6 * ThemePalette.entries.size + 4, frames.size)

        render("themes-review", "kvinta")
        val themes = File(out, "themes-review").listFiles()!!.sorted()
        // The expected count is 2 plus 8 for each palette entry that has a fallbackScheme.
        assertEquals(2 + 8 * ThemePalette.entries.count { it.fallbackScheme != null }, themes.size)
        // Only the entries at index 0, 97, 194 and so on of the combined sorted list are checked
        // for drawing.
        assertTrue((frames + themes).filterIndexed { i, _ -> i % 97 == 0 }.all(::drew), "a scheme frame drew nothing")
    }

    @Test
    fun `renders the in-app purchase board over the shipped catalog and refuses a pricing file that differs from it`() {
        // pricing.json is generated outside this repository: the test writes one for the shipped flavor's catalog.
        val catalog = SubscriptionFlavorRegistry.flavorForOffering(DesktopFlavor.load().revenueCat.offeringId)!!
        fun pricing(topUpPrice: Double) = File(out, "pricing-$topUpPrice.json").apply {
            // monthlyCredits is the monthly price times 100, truncated to a Long; for example,
            // 4.99 gives 499.
            val plans = catalog.plans.joinToString { """{"id": "${it.id}", "monthlyCredits": ${(it.pricePerMonth * 100).toLong()}}""" }
            // The top-up price is part of the file name, so the matching and the differing pricing
            // files don't overwrite each other.
            writeText("""{"plans": [$plans], "topUp": {"id": "${catalog.topUpProductId}", "price": $topUpPrice, "credits": 1000}}""")
        }
        render("iap-review", "desktop", pricing = pricing(catalog.topUpPriceUsd))

        val shots = File(out, "iap-review").listFiles()!!.map { it.name }.sorted()
        // The board must write one PNG for each plan id and one for the top-up product, and
        // nothing else.
        assertEquals((catalog.plans.map { it.id } + catalog.topUpProductId).map { "$it.png" }.sorted(), shots)
        assertTrue(shots.all { drew(File(out, "iap-review/$it")) }, "iap-review drew nothing")

        // A top-up price one unit above the catalog's must make the board exit with status 1.
        render("iap-review", "desktop", pricing = pricing(catalog.topUpPriceUsd + 1), exit = 1)
    }
}
