/*
 * Checks the founding-member review in two ways. exportSheets turns captured frames into
 * contact-sheet PNGs in a temporary folder, and a single settings frame is composed off screen so
 * its drawn texts can be inspected. The first test calls exportSheets twice on the same folder, so
 * the empty call must leave the folder empty for the later name check to hold. The second test
 * passes one QueueDispatcher to the content's coroutine scope, to the scene and to the
 * CaptureRenderer, so all of them run their work on the same queue.
 */
package com.bravitro.engine.client.render

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.StoreShotProviders
import com.bravitro.engine.client.strings.resolver
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope

class FoundingReviewTest {
    /**
     * Each test-class instance gets its own new folder, and clean removes it after the test.
     */
    private val out = Files.createTempDirectory("founding").toFile()

    @AfterTest
    fun clean() {
        out.deleteRecursively()
    }

    @Test
    fun `the sheets are one per device plus the lead, and nothing without captures`() {
        // With no captures, exportSheets must write no file at all, not even the lead.
        exportSheets(emptyList(), out)
        assertTrue(out.listFiles()!!.isEmpty())

        // One blank 40x80 RGB image is paired with every item, so the file names depend only on
        // the items, not on the picture contents.
        val shot = File(out, "shot.png").also { ImageIO.write(BufferedImage(40, 80, BufferedImage.TYPE_INT_RGB), "png", it) }
        exportSheets(buildItems().map { it to shot }, out)

        // shot.png sits in the same folder, so only names with FOUNDING_PREFIX are compared: one
        // sheet per device size plus one lead.
        val sheets = out.listFiles()!!.map { it.name }.filter { it.startsWith(FOUNDING_PREFIX) }.sorted()
        assertEquals(listOf("founding-lead.png", "founding-sheet-320x568.png", "founding-sheet-393x852.png", "founding-sheet-820x1180.png"), sheets)
    }

    @OptIn(ExperimentalComposeUiApi::class)
    @Test
    fun `a settings frame shows the founding member's line from the status it provides`() {
        val payload = FlavorSpecPayload(SemVer("1.0.0"))
        val strings = resolver(payload.copyBundle, Language.ENGLISH)
        // first throws if no item has the settings status in the Review phase, so a missing item
        // fails here rather than at the assertion.
        val badge = buildItems().first { it.status == Screen.Settings(MembershipPhase.Review) }
        val dispatcher = QueueDispatcher()
        val content = composeContent(badge, strings, CoroutineScope(dispatcher))
        // 786x1704 px at density 2 is 393x852 dp, one of the sheet sizes checked above.
        val scene = ImageComposeScene(786, 1704, Density(2f), LayoutDirection.Ltr, dispatcher) {
            StoreShotProviders(DesktopFlavor.load(), payload, Language.ENGLISH, LayoutDirection.Ltr, strings, false) { content() }
        }
        try {
            val renderer = CaptureRenderer(scene, dispatcher)
            renderer.settle()
            // Scrolls to the member line: fails when settings shows none.
            drawNoteLines(badge, renderer)
            // Case-sensitive substring checks: one drawn text must contain both "412" and
            // "review".
            assertTrue(renderer.drawnTexts().any { "412" in it.text && "review" in it.text }, "no member line under review")
        } finally {
            // Closing in finally releases the scene even when an assertion above throws.
            scene.close()
        }
    }
}
