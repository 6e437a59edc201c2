/*
 * Drives syncSessionArtifacts against a temporary root folder. A first sync writes a session's
 * document and plan under deliverables/<session id>. A later sync overwrites a file that was left
 * unchanged but keeps one the user edited on disk. The BaselineStore keeps its saved state in one
 * in-memory string on the test instance, so the baseline carries over between the two syncs of a
 * test.
 */
package com.bravitro.engine.client.artifacts

import com.bravitro.engine.api.session.SessionArtifactsResponse
import com.bravitro.engine.client.mirror.sha256Hex
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking

class SessionArtifactSyncTest {
    private val root: Path = Files.createTempDirectory("artifacts")
    private var saved: String? = null
    /**
     * Loads and saves the baseline through the saved field. The third function hashes content with
     * SHA-256 after prefixing it with "k:".
     */
    private val baseline = BaselineStore({ saved }, { saved = it }, { sha256Hex("k:$it".encodeToByteArray()) })

    private fun sync(document: String, plan: String) = runBlocking {
        syncSessionArtifacts(
            root.toString(), "", "s1",
            SessionArtifactsResponse(type = "artifacts", documentContent = document, planContent = plan),
            baseline,
        )
    }

    @Test
    fun `a session's generated files are saved into the project folder and a local edit is kept`() {
        val first = sync("# Report\n", "<plan/>")
        val folder = root.resolve("deliverables/s1")
        // The first sync succeeds with two files, reports the session folder and carries null in
        // its last field.
        assertEquals(SyncResult(true, 2, folder.toString(), null), first)
        assertEquals("# Report\n", folder.resolve("document.md").readText())

        folder.resolve("document.md").writeText("# My edit\n")
        val second = sync("# Report v2\n", "<plan v=\"2\"/>")

        // Only plan.xml is rewritten. document.md was changed on disk after the last sync, so it
        // is counted as a kept edit and its text stays as the user wrote it.
        assertEquals(1, second.fileCount)
        assertEquals(1, second.keptEdits)
        assertEquals("# My edit\n", folder.resolve("document.md").readText())
        assertEquals("<plan v=\"2\"/>", folder.resolve("plan.xml").readText())
    }

    @Test
    fun `a response without content writes nothing`() {
        // A response with no document or plan content, and no baseline at all.
        val result = runBlocking { syncSessionArtifacts(root.toString(), "", "s2", SessionArtifactsResponse(type = "artifacts"), null) }
        assertEquals(SyncResult(true, 0, root.resolve("deliverables/s2").toString(), null), result)
        // The result still names the session folder, but the folder is never created.
        assertEquals(false, Files.exists(root.resolve("deliverables/s2")))
    }
}
