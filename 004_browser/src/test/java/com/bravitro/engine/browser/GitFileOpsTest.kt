/*
 * Checks that ignore rules layer nested .gitignore files: the `!keep.log` negation in sub/
 * re-includes sub/keep.log, while the root's *.log still ignores keep.log at the top level.
 */
package com.bravitro.engine.browser

import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking

class GitFileOpsTest {
    @Test
    fun `a nested gitignore overrides the root one beneath its own directory only`() = runBlocking {
        val repo = Files.createTempDirectory("git-file-ops").toFile()
        repo.resolve(".gitignore").writeText("*.log\n")
        repo.resolve("sub").mkdirs()
        repo.resolve("sub/.gitignore").writeText("!keep.log\n")

        val rules = GitFileOps().loadIgnoreRules(repo.path)

        assertEquals(listOf(true, false, true), listOf("a.log", "sub/keep.log", "keep.log").map { rules.isIgnored(it) })
    }
}
