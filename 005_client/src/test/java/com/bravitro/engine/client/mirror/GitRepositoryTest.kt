/*
 * Exercises GitRepository.setupRepository and the index-based listing on temporary folders. The
 * first test checks the state each setup call returns: a staged count on the first call,
 * AlreadyRepository on a repeat and Failed for a path that does not exist. It also checks that the
 * written .gitignore holds the node_modules/ rule. The second test lists the repository through
 * GitIndexReader2 over GitRepoAdapter and expects paths relative to the linked folder.
 */
package com.bravitro.engine.client.mirror

import com.bravitro.engine.api.git.GitIndexReader2
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

class GitRepositoryTest {
    @Test
    fun `a linked project folder is put under git with the ignore rules, once`(): Unit = runBlocking {
        val folder = Files.createTempDirectory("linked-project").toFile().apply {
            resolve("src").mkdirs()
            resolve("src/main.kt").writeText("fun main() {}\n")
            resolve("node_modules/x").mkdirs()
            resolve("node_modules/x/index.js").writeText("//\n")
        }
        // Only the source is staged; the ignored folder stays out of the repository.
        assertEquals(MirrorState.Initialized(2), GitRepository.setupRepository(folder.path))
        assertTrue("node_modules/" in folder.resolve(".gitignore").readLines())
        assertIs<MirrorState.AlreadyRepository>(GitRepository.setupRepository(folder.path))
        assertIs<MirrorState.Failed>(GitRepository.setupRepository(folder.resolve("missing").path))
    }

    @Test
    fun `the mirror lists a linked folder through git, with paths relative to it`(): Unit = runBlocking {
        val folder = Files.createTempDirectory("listed-project").toFile().apply {
            resolve("src").mkdirs()
            resolve("src/main.kt").writeText("fun main() {}\n")
        }
        GitRepository.setupRepository(folder.path)
        // notes.md is never staged, yet the listing below must include it, so the listing covers
        // untracked working-tree files too.
        folder.resolve("notes.md").writeText("new, not staged\n")
        val listing = GitIndexReader2.listRepository(folder.path, GitRepoAdapter(MirrorClient2()))
        // The unavailable reason is the assertion message, so a failed listing says why.
        assertTrue(listing.available, listing.unavailableReason)
        assertEquals(listOf(".gitignore", "notes.md", "src/main.kt"), listing.entryPaths.sorted())
    }
}
