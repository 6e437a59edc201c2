/*
 * Checks that GitMirrorSource.listFolder returns a file tree for a temporary project both before
 * and after the folder is put under git, comparing flattened, sorted file paths. Each copy made by
 * project() holds a dependency folder and a .env file, and neither listing may show them. Only the
 * git listing adds the .gitignore that setupRepository writes.
 */
package com.bravitro.engine.client.mirror

import com.bravitro.engine.api.git.FileTreeNode
import com.bravitro.engine.api.git.ProjectFileTree
import java.io.File
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlinx.coroutines.runBlocking

class GitMirrorSourceTest {
    /**
     * Flattens the tree depth-first, keeping file paths and dropping directory nodes. Sorting
     * makes the comparison independent of listing order.
     */
    private fun files(nodes: List<FileTreeNode>): List<String> = nodes.flatMap {
        when (it) {
            is FileTreeNode.Dir -> files(it.children)
            is FileTreeNode.File -> listOf(it.path)
        }
    }.sorted()

    private fun project(): File = Files.createTempDirectory("project-tree").toFile().apply {
        resolve("src").mkdirs()
        resolve("src/main.kt").writeText("fun main() {}\n")
        resolve("node_modules/x").mkdirs()
        resolve("node_modules/x/index.js").writeText("//\n")
        resolve(".env").writeText("TOKEN=1\n")
        resolve("deliverables/ab12cd34").mkdirs()
        resolve("deliverables/ab12cd34/document.md").writeText("# Report\n")
    }

    @Test
    fun `a project folder shows its files tree, from git or from a plain walk`(): Unit = runBlocking {
        val plain = project()
        val walked = GitMirrorSource().listFolder(plain.path)
        assertEquals(ProjectFileTree.SourceKind.PLAIN_WALK, walked.source)
        // A plain walk must carry a reason why git was not used.
        assertNotNull(walked.degradedReason)
        assertEquals(listOf("deliverables/ab12cd34/document.md", "src/main.kt"), files(walked.root))

        // A second, fresh folder keeps the repository made here away from the plain case above.
        val tracked = project()
        GitRepository.setupRepository(tracked.path)
        val listed = GitMirrorSource().listFolder(tracked.path)
        assertEquals(ProjectFileTree.SourceKind.GIT, listed.source)
        assertEquals(listOf(".gitignore", "deliverables/ab12cd34/document.md", "src/main.kt"), files(listed.root))
    }
}
