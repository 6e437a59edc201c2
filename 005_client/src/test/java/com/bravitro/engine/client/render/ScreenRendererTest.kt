package com.bravitro.engine.client.render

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

    @Test
    fun `renders one screen of the shipped flavor to a PNG`() {
        val java = File(System.getProperty("java.home"), "bin/java").path
        val process = ProcessBuilder(
            java, "-DrenderOutputDir=${out.path}", "-Djava.awt.headless=true",
            "-cp", System.getProperty("java.class.path"),
            "com.bravitro.engine.client.render.ScreenRendererKt", "engine.offline", "desktop",
        ).redirectErrorStream(true).start()
        val log = process.inputStream.bufferedReader().readText()
        assertTrue(process.waitFor(120, TimeUnit.SECONDS))
        assertEquals(0, process.exitValue(), log)

        val image = ImageIO.read(File(out, "desktop_engine.offline.png"))
        assertEquals(800 to 600, image.width to image.height)
        val colours = (0 until image.height step 4).flatMap { y -> (0 until image.width step 4).map { image.getRGB(it, y) } }
        assertTrue(colours.toSet().size > 2, "the screen drew nothing")
    }
}
