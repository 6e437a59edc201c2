/*
 * Writes files into a temporary folder and reads back the first settled ContentState that
 * PreviewViewModel emits for each one. The cases cover text (markdown flagged by name), images,
 * PDFs with a rendered page, the size cap, archives, binary bytes, text truncation, and content
 * sniffing that wins over the file name. The last test composes LocalFilePreviewScreen headless
 * for a folder bound to a project through ProjectFolderBinding. It then polls the semantics tree
 * until the file's text is shown.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.storage.DesktopPaths
import com.bravitro.engine.client.storage.ProjectFolderBinding
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.strings.resolver
import com.russhwolf.settings.PropertiesSettings
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.RandomAccessFile
import java.nio.file.Files
import java.util.Properties
import javax.imageio.ImageIO
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage

class FilePreviewTest {
    /**
     * user.home points to a throw-away directory before any identity is installed; runCatching
     * lets the test go on when another test in this JVM has already installed one.
     */
    init {
        System.setProperty("user.home", Files.createTempDirectory("preview-home").toString())
        runCatching { DesktopPaths.installIdentity("previewtest", "Preview Test") }
    }

    /**
     * Each test instance gets a fresh folder, so file names reused across tests do not collide.
     */
    private val folder = Files.createTempDirectory("preview").toFile()
    private val strings = resolver(emptyMap(), Language.ENGLISH)

    /** The first settled state of a project file's preview (a PDF settles once its page is drawn). */
    private fun preview(name: String): ContentState = runBlocking {
        val model = PreviewViewModel(name, "prj-1", folder.resolve(name).path, { "" }, strings) { folder.path to name }
        try {
            // Waits for the first state that is neither Loading nor a PDF still without its
            // bitmap; after 20 seconds withTimeout throws and the test fails.
            withTimeout(20_000) { model.state.first { it !is ContentState.Loading && (it !is ContentState.Pdf || it.bitmap != null) } }
        } finally {
            // The model is disposed in finally, whether the wait settles or times out.
            model.dispose()
        }
    }

    @Test
    fun `a text, an image and a PDF file preview as such`() {
        folder.resolve("notes.md").writeText("# Notes")
        // The .md name makes the text markdown, and text this short is not truncated.
        assertEquals(ContentState.Text("# Notes", markdown = true, truncated = false), preview("notes.md"))
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", it) }
        folder.resolve("logo.png").writeBytes(png.toByteArray())
        assertIs<ContentState.Image>(preview("logo.png"))
        PDDocument().use { it.addPage(PDPage()); it.save(folder.resolve("paper.pdf")) }
        val pdf = assertIs<ContentState.Pdf>(preview("paper.pdf"))
        assertEquals(1, pdf.count)
        assertNotNull(pdf.bitmap)
    }

    @Test
    fun `a file over 32 MiB and an archive are not previewed, a long text is cut`() {
        // setLength makes the file 33,554,433 bytes, one byte over 32 MiB, without writing any
        // contents.
        RandomAccessFile(folder.resolve("big.txt"), "rw").use { it.setLength(32L * 1024 * 1024 + 1) }
        assertEquals(ContentState.Unavailable(strings.resolve(UiText.FILE_PREVIEW_TOO_LARGE)), preview("big.txt"))
        // Plain text bytes under a .zip name are still turned away as an archive.
        folder.resolve("src.zip").writeText("not text to show")
        assertEquals(ContentState.Unavailable(strings.resolve(UiText.FILE_PREVIEW_USE_OTHER_APP)), preview("src.zip"))
        // 400,001 characters come back as 400,000, with truncated set.
        folder.resolve("long.txt").writeText("a".repeat(400_001))
        val long = assertIs<ContentState.Text>(preview("long.txt"))
        assertEquals(400_000 to true, long.value.length to long.truncated)
    }

    @Test
    fun `the bytes decide the kind before the name`() {
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", it) }
        folder.resolve("logo.txt").writeBytes(png.toByteArray())
        assertIs<ContentState.Image>(preview("logo.txt"))
        // Three bytes with a NUL in the middle and no byte order mark are treated as binary.
        folder.resolve("data.txt").writeBytes(byteArrayOf(0x41, 0x00, 0x42))
        assertEquals(ContentState.Unavailable(strings.resolve(UiText.FILE_PREVIEW_USE_OTHER_APP)), preview("data.txt"))
        // A UTF-16 byte order mark reads as text, though its bytes hold NULs.
        folder.resolve("wide.txt").writeBytes(byteArrayOf(0xFF.toByte(), 0xFE.toByte()) + "hi".toByteArray(Charsets.UTF_16LE))
        assertIs<ContentState.Text>(preview("wide.txt"))
    }

    @Test
    fun `a file of a bound project folder previews from the local file route`() {
        folder.resolve("notes.md").writeText("# Local notes")
        val bindings = ProjectFolderBinding(PropertiesSettings(Properties()), "user-1") { "user-1" }
        // Settings live in an in-memory Properties, and prj-1 is bound to the folder's canonical
        // path, the same path form the screen receives.
        bindings.bindFolder("prj-1", folder.canonicalPath)
        val scene = ImageComposeScene(800, 600) {
            CompositionLocalProvider(LocalStringResolver provides strings) {
                LocalFilePreviewScreen(folder.resolve("notes.md").canonicalPath, "notes.md", bindings, onBack = {})
            }
        }
        // walk gathers a node and all its descendants depth-first, and texts reads every node's
        // Text entries from the unmerged trees.
        fun walk(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::walk)
        fun texts() = scene.semanticsOwners.flatMap { walk(it.unmergedRootSemanticsNode) }
            .flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        try {
            val until = System.currentTimeMillis() + 20_000
            // Each pass renders a frame so the loaded file can show up, then sleeps 50 ms; the
            // loop gives up after 20 seconds.
            while (texts().none { "# Local notes" in it } && System.currentTimeMillis() < until) {
                scene.render(System.nanoTime())
                Thread.sleep(50)
            }
            // On failure, the message lists every text the scene showed.
            assertTrue(texts().any { "# Local notes" in it }, texts().toString())
        } finally { scene.close() }
    }
}
