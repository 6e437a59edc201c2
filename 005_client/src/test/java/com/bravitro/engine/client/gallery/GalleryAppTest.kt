/*
 * Renders the component gallery in an off-screen ImageComposeScene and reads its semantics tree
 * for texts and test tags, making every scene call on the Swing thread through onUiThread. A
 * second test launches the gallery's main in a child JVM under xvfb-run and checks that the window
 * title appears. A third checks that main refuses a registrar class outside the engine package.
 */
package com.bravitro.engine.client.gallery

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.bravitro.engine.api.client.FlavorRegistry
import com.bravitro.engine.client.SlotIds
import com.bravitro.engine.client.desktop.DesktopFlavor
import java.io.File
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities
import kotlin.test.Test
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class GalleryAppTest {
    @Test
    fun theGalleryListsTheSlotsAndEngineStatePreviewsOfTheShippedFlavor() {
        // What `--register com.bravitro.engine.client.desktop.DesktopFlavor` does before the window opens.
        DesktopFlavor.register()
        // 1024 by 900 pixels, showing every flavor in FlavorRegistry, which now includes the
        // desktop one.
        val scene = onUiThread { ImageComposeScene(1024, 900) { GalleryWindow(FlavorRegistry.flavors) } }
        try {
            val shown = onUiThread { scene.render(); scene.nodes() }
            val texts = shown.flatMap { it.texts() }
            // Section headers, the engine-state previews and every slot id value must all appear
            // as texts.
            val expected = listOf("Slots · Engine", "Screens · Engine", "Loading", "Offline", "Upgrade Required",
                "Error · Fixture: auth failure", "Engine › engine.action_bar", "Actions") +
                SlotIds.allSlots.map { it.value }
            expected.forEach { assertTrue(it in texts, "shows \"$it\" (shown: $texts)") }

            // Choosing an engine state previews its screen.
            val row = shown.first { "Offline" in it.texts() }
            onUiThread {
                // A press and release at the row's centre select it; rendering again updates the
                // tree before it is read.
                val at = row.boundsInRoot.center
                scene.sendPointerEvent(PointerEventType.Press, at)
                scene.sendPointerEvent(PointerEventType.Release, at)
                scene.render()
            }
            val after = onUiThread { scene.render(); scene.nodes() }
            assertTrue(after.any { "Engine › Offline" in it.texts() }, "the panel names the chosen entry")
            // The preview itself is found by the test tag engine.offline.
            assertTrue(after.any { it.config.getOrNull(SemanticsProperties.TestTag) == "engine.offline" })
        } finally {
            onUiThread { scene.close() }
        }
    }

    @Test
    fun theWindowOpensFromItsMainWithTheShippedFlavorRegistered() {
        val java = File(System.getProperty("java.home"), "bin/java").path
        // The window stays open until it is closed: once it shows on the virtual display, the script lists the
        // display's windows and ends the gallery.
        val script = "'$java' -cp '${System.getProperty("java.class.path")}' com.bravitro.engine.client.gallery.GalleryAppKt " +
            "--register com.bravitro.engine.client.desktop.DesktopFlavor & " +
            "for i in $(seq 90); do sleep 1; xwininfo -root -tree | grep -q 'Component Gallery' && break; done; xwininfo -root -tree; kill $!"
        // xvfb-run -a picks a free virtual display; the shell script starts the gallery in the
        // background, and $! is its pid.
        val process = ProcessBuilder("xvfb-run", "-a", "sh", "-c", script).redirectErrorStream(true).start()
        val log = process.inputStream.bufferedReader().readText()
        // 150 seconds covers start-up plus the script's loop of up to 90 one-second checks.
        assertTrue(process.waitFor(150, TimeUnit.SECONDS))
        assertTrue("\"Component Gallery\"" in log, log)
        assertFalse("registrar failed" in log, log)
    }

    @Test
    fun aRegistrarOutsideTheEnginePackageIsRefusedBeforeAnythingLoads() {
        // java.lang.Runtime lies outside the engine package, so main throws
        // IllegalArgumentException.
        assertFailsWith<IllegalArgumentException> { main(arrayOf("--register", "java.lang.Runtime")) }
    }

    /**
     * Unmerged roots, so each node's own text and tags are seen rather than merged into its
     * ancestors.
     */
    private fun ImageComposeScene.nodes(): List<SemanticsNode> =
        semanticsOwners.flatMap { it.unmergedRootSemanticsNode.flatten() }

    private fun SemanticsNode.flatten(): List<SemanticsNode> = listOf(this) + children.flatMap { it.flatten() }

    private fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    /**
     * Runs block on the Swing event thread with invokeAndWait, keeps its value or exception in a
     * Result and rethrows on the caller's thread.
     */
    private fun <T> onUiThread(block: () -> T): T {
        var result: Result<T>? = null
        SwingUtilities.invokeAndWait { result = runCatching(block) }
        return result!!.getOrThrow()
    }
}
