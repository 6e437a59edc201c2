package com.bravitro.engine.client.render

import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class FoundingReviewTest {
    private val out = Files.createTempDirectory("founding").toFile()

    @AfterTest
    fun clean() {
        out.deleteRecursively()
    }

    @Test
    fun `the sheets are one per device plus the lead, and nothing without captures`() {
        exportSheets(emptyList(), out)
        assertTrue(out.listFiles()!!.isEmpty())

        val shot = File(out, "shot.png").also { ImageIO.write(BufferedImage(40, 80, BufferedImage.TYPE_INT_RGB), "png", it) }
        exportSheets(buildItems().map { it to shot }, out)

        val sheets = out.listFiles()!!.map { it.name }.filter { it.startsWith(FOUNDING_PREFIX) }.sorted()
        assertEquals(listOf("founding-lead.png", "founding-sheet-320x568.png", "founding-sheet-393x852.png", "founding-sheet-820x1180.png"), sheets)
    }
}
