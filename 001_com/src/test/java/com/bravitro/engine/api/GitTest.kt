/*
 * Checks the git helpers against data built in memory. A byte-level index writer feeds
 * GitIndexReader, and ignore patterns feed IgnoreRules. A map-backed RepoFileAccess lets
 * GitIndexReader2 and ProjectMapBuilder walk a fake repository without touching disk, and runNow
 * drives those suspend calls to completion on the calling thread. The last test folds flat path
 * strings into a ProjectFileTree and checks its order and flattening.
 */
package com.bravitro.engine.api

import com.bravitro.engine.api.git.FileStat
import com.bravitro.engine.api.git.FileTreeNode
import com.bravitro.engine.api.git.GitIndexReader
import com.bravitro.engine.api.git.GitIndexReader2
import com.bravitro.engine.api.git.IgnoreRules
import com.bravitro.engine.api.git.ProjectFileTree
import com.bravitro.engine.api.git.ProjectMapBuilder
import com.bravitro.engine.api.git.RepoFileAccess
import com.bravitro.engine.api.git.flatten
import java.io.ByteArrayOutputStream
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue

class GitTest {
    /**
     * One index entry to write; the parsing test gives one entry mode 0xE000 and expects it left
     * out of the parsed entries.
     */
    private class Staged(val path: String, val size: Int, val mtime: Int, val mode: Int = 0x81A4)

    /** A version 2 index holding [entries], each padded to 8 bytes as git writes it. */
    private fun index(vararg entries: Staged): ByteArray {
        val out = ByteArrayOutputStream()
        /**
         * Writes v as four big-endian bytes, high byte first, so 7 becomes 00 00 00 07.
         */
        fun int(v: Int) = repeat(4) { out.write(v ushr (24 - 8 * it) and 0xFF) }
        out.write("DIRC".toByteArray()); int(2); int(entries.size)
        for (e in entries) {
            val start = out.size()
            // Ten 4-byte fields in index order (ctime, ctime nanoseconds, mtime, mtime
            // nanoseconds, dev, ino, mode, uid, gid, size); only mtime, mode and size carry test
            // values.
            int(0); int(0); int(e.mtime); int(0); int(0); int(0); int(e.mode); int(0); int(0); int(e.size)
            // The 20-byte object id has every byte 0xAB, so the reader should report "ab" repeated
            // 20 times.
            repeat(20) { out.write(0xAB) }
            val name = e.path.toByteArray()
            out.write(name.size ushr 8); out.write(name.size and 0xFF)
            out.write(name); out.write(0)
            // Pads from the entry start to a multiple of 8: "a.txt" takes 62 + 5 + 1 = 68 bytes
            // and gets 4 more, to 72.
            while ((out.size() - start) % 8 != 0) out.write(0)
        }
        return out.toByteArray()
    }

    private class MemoryRepo(val files: Map<String, ByteArray>, val stats: Map<String, FileStat>) : RepoFileAccess {
        override fun resolve(base: String, child: String) = "$base/$child"
        override fun relativize(base: String, path: String) = path.removePrefix("$base/")
        override suspend fun readBytes(path: String) = files[path]
        /**
         * A path exists if it is a stored file or a prefix of one, so "/r/.git" exists whenever
         * any "/r/.git/..." file is stored.
         */
        override suspend fun exists(path: String) = files.keys.any { it == path || it.startsWith("$path/") }
        /**
         * Lists every stored file under path at any depth, leaving out anything inside a .git
         * directory.
         */
        override suspend fun listFiles(path: String) = files.keys.filter { it.startsWith("$path/") && "/.git/" !in it }
        override suspend fun stat(path: String) = stats[path]
    }

    /** Runs [block], which never suspends here because [MemoryRepo] answers at once. */
    private fun <T> runNow(block: suspend () -> T): T {
        var result: Result<T>? = null
        // startCoroutine runs the block on this thread until it first suspends; since nothing
        // suspends, result is set before the return, and a suspension would leave it null so the
        // !! throws.
        block.startCoroutine(Continuation(EmptyCoroutineContext) { result = it })
        return result!!.getOrThrow()
    }

    @Test
    fun indexParsing() {
        val ok = assertIs<GitIndexReader.IndexParseResult.Ok>(GitIndexReader.parse(index(Staged("a.txt", 3, 7), Staged("sub", 0, 0, 0xE000))))
        assertEquals(listOf("a.txt"), ok.entries.map { it.path })
        assertEquals("ab".repeat(20), ok.entries[0].blobSha)
        assertIs<GitIndexReader.IndexParseResult.Unreadable>(GitIndexReader.parse("DIRX".toByteArray() + ByteArray(8)))
        // The one-entry index is 12 + 72 = 84 bytes; cutting it to 70 ends inside the entry's
        // object id, which must also be Unreadable.
        assertIs<GitIndexReader.IndexParseResult.Unreadable>(GitIndexReader.parse(index(Staged("a.txt", 3, 7)).copyOf(70)))
    }

    @Test
    fun gitignoreRules() {
        val rules = IgnoreRules.fromSources(mapOf("" to "*.log\n!keep.log\nbuild/\n/top.txt\n# note", "src" to "gen/**"))
        assertTrue(rules.isIgnored("x/y/debug.log"))
        assertFalse(rules.isIgnored("keep.log"))
        // build/ matches only when the caller says the path is a directory; by default it is
        // treated as a file.
        assertTrue(rules.isIgnored("build", isDirectory = true))
        assertFalse(rules.isIgnored("build"))
        assertTrue(rules.isParentIgnored("build/out.bin"))
        // The leading slash anchors top.txt to the root of its source, so x/top.txt stays visible.
        assertTrue(rules.isIgnored("top.txt"))
        assertFalse(rules.isIgnored("x/top.txt"))
        assertTrue(rules.isIgnored("src/gen/a/b.kt"))
        assertFalse(rules.isIgnored("gen/a/b.kt"))
    }

    @Test
    fun gitignoreNegatedClassAndDirectoryOnlyGlob() {
        val rules = IgnoreRules.fromSources(mapOf("" to "*.[!o]"))
        assertTrue(rules.isIgnored("main.c"))
        assertFalse(rules.isIgnored("main.o"))
        assertFalse(IgnoreRules.fromSources(mapOf("" to "*/")).isIgnored("notes"))
    }

    @Test
    fun repositoryListingAndProjectMap() = runNow {
        val repo = MemoryRepo(
            files = mapOf(
                "/r/.git/HEAD" to "ref".toByteArray(),
                "/r/.git/index" to index(Staged("a.kt", 3, 7), Staged("gone.txt", 1, 1), Staged("src/b.kt", 5, 9)),
                "/r/.gitignore" to "*.tmp\nout/\n".toByteArray(),
                "/r/a.kt" to "class Alpha".toByteArray(),
                "/r/src/b.kt" to "fun beta() = 1".toByteArray(),
                "/r/new.kt" to "object Gamma".toByteArray(),
                "/r/x.tmp" to ByteArray(1),
                "/r/out/o.kt" to ByteArray(1),
            ),
            stats = mapOf("/r/a.kt" to FileStat(3, 7), "/r/src/b.kt" to FileStat(6, 9)),
        )
        // .gitignore drops x.tmp and out/o.kt and the .git files are not listed, leaving four
        // paths in sorted order.
        val listing = GitIndexReader2.listRepository("/r", repo)
        assertTrue(listing.available)
        assertEquals(listOf(".gitignore", "a.kt", "new.kt", "src/b.kt"), listing.entryPaths)
        // a.kt is clean because its stat (size 3, mtime 7) equals its index entry; src/b.kt is
        // dirty because its size is 6 against 5 staged; .gitignore and new.kt are untracked and
        // count as dirty.
        assertEquals(listOf(true, false, true, true), listing.entries.map { it.dirty })
        // gone.txt is staged but has no file, so it is reported as deleted rather than listed.
        assertEquals(listOf("gone.txt"), listing.deleted)
        assertEquals(setOf("a.kt", "src/b.kt"), listing.tracked)
        val map = ProjectMapBuilder.buildProjectMap(listing, repo, "/r")
        assertEquals(4, map.fileCount)
        // Symbol keys are lowercase, so object Gamma is found under "gamma".
        assertEquals(listOf("new.kt"), map.symbols["gamma"])
        // With no .git path the listing reports NOT_A_REPOSITORY, and a map built from it is
        // unavailable even though a full repo is passed.
        val noRepo = GitIndexReader2.listRepository("/r", MemoryRepo(mapOf("/r/a" to ByteArray(0)), emptyMap()))
        assertEquals(GitIndexReader2.ListingReason.NOT_A_REPOSITORY, noRepo.reason)
        assertFalse(ProjectMapBuilder.buildProjectMap(noRepo, repo, "/r").available)
    }

    @Test
    fun projectFileTreeFoldsAndFlattens() {
        // "src//A.kt" collapses to src/A.kt, and totalFiles is expected to be 5, one per input
        // string, "/" included.
        val tree = ProjectFileTree.fromPaths(listOf("src/b.kt", "README.md", "src//A.kt", "docs/x.md", "/"), "no git")
        assertEquals(5, tree.totalFiles)
        assertEquals(listOf("docs", "src", "README.md"), tree.root.map { it.name })
        val src = assertIs<FileTreeNode.Dir>(tree.root[1])
        assertEquals(listOf("src/A.kt", "src/b.kt"), src.children.map { it.path })
        // Only expanded directories contribute children, so docs stays closed and docs/x.md is
        // absent; directories come before files, and depth counts nesting from 0.
        assertEquals(listOf("docs" to 0, "src" to 0, "src/A.kt" to 1, "src/b.kt" to 1, "README.md" to 0),
            tree.flatten(setOf("src")).map { it.node.path to it.depth })
    }
}
