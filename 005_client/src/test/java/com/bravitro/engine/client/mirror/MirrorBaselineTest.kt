/*
 * Covers MirrorBaselineStore's per-session baselines and recovery copies, and FolderHashCache's
 * rule for reusing a stored hash. A baseline is saved and loaded by session id and folder path, so
 * another session on the same folder finds nothing. Recovery copies go under the folder's
 * .bravitro-mirror tree, keyed by session and by the SHA-256 of the saved bytes.
 */
package com.bravitro.engine.client.mirror

import com.bravitro.engine.api.workspace.MirrorManifestEntry
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.runBlocking

class MirrorBaselineTest {
    private val project = Files.createTempDirectory("mirror-baseline").toFile()

    @Test
    fun `the baseline a sync saves comes back for its session only`() = runBlocking {
        val store = MirrorBaselineStore()
        val entry = MirrorManifestEntry("src/main.kt", sha256Hex("fun main() {}".encodeToByteArray()))
        store.saveManifest("ses-1", project.path, listOf(entry))
        assertEquals(mapOf(entry.path to entry.sha256), store.loadBaseline("ses-1", project.path)?.hashes)
        // Same folder, other session id: the result is null rather than the hashes ses-1 saved.
        assertNull(store.loadBaseline("ses-2", project.path))
    }

    @Test
    fun `a recovery copy keeps the replaced bytes under their hash`() = runBlocking {
        val bytes = "local edit".encodeToByteArray()
        MirrorBaselineStore().storeRecoveryCopy("ses-1", project.path, "notes/todo.md", bytes)
        // Layout: session id, then recovery, then the content hash, then the original relative
        // path.
        val copy = project.resolve(".bravitro-mirror/ses-1/recovery/${sha256Hex(bytes)}/notes/todo.md")
        assertEquals("local edit", copy.readText())
    }

    @Test
    fun `a cached hash is reused only for the same size and a settled mtime`() {
        val cache = FolderHashCache(mapOf("a.txt" to CachedHash(5, 100, "h")))
        // The cached hash comes back only when both the size (first field) and the mtime (second)
        // match. Changing either one, as in the next two lines, gives null.
        assertEquals("h", cache.hashFor("a.txt", FileStat(5, 100)))
        assertNull(cache.hashFor("a.txt", FileStat(6, 100)))
        assertNull(cache.hashFor("a.txt", FileStat(5, 101)))
        // A file written within the last two seconds may still change within its mtime second.
        assertEquals(false, FolderHashCache.isSettled(FileStat(5, 99), now = 100))
        assertEquals(true, FolderHashCache.isSettled(FileStat(5, 98), now = 100))
    }
}
