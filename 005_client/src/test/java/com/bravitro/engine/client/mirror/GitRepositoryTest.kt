package com.bravitro.engine.client.mirror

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
}
