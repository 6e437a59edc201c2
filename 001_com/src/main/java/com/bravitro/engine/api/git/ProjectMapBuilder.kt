/*
 * Turns a repository path listing into a project summary in two passes. First, paths are grouped
 * by their first segment into subtrees, ordered largest group first with ties broken by name. Then
 * each file with a recognised source extension is read and scanned for declaration lines, building
 * a lowercase name-to-paths index. An unavailable listing returns an unavailable map before any
 * reading happens.
 */
package com.bravitro.engine.api.git

import java.util.concurrent.CancellationException

/**
 * Builds a [ProjectMap] from a repository listing, grouping files into subtrees
 * and indexing declaration names found in source files read through [RepoFileAccess].
 */
object ProjectMapBuilder {

    private val sourceExtensions = setOf(
        "kt", "kts", "java", "swift", "ts", "tsx", "js", "jsx", "py", "rb", "go",
        "rs", "c", "h", "cpp", "hpp", "cs", "m", "mm",
    )
    /**
     * Only the first 500 lines of each file are scanned, which bounds the work done on very large
     * files.
     */
    private const val maxLines = 500
    /**
     * Each name keeps at most 8 paths, and later matches are dropped in listing order.
     */
    private const val maxFilesPerKeyword = 8
    /**
     * Captures the identifier after optional modifiers and a keyword, so 'data class Foo(' yields
     * Foo; only the first match on a line counts.
     */
    private val declarationPattern = Regex("""^\s*(?:public |private |internal |open |final |abstract |sealed |data |static |export |suspend )*(?:class|object|interface|struct|enum|protocol|fun|func|def|val|var)\s+([A-Za-z_][A-Za-z0-9_]*)""")

    suspend fun buildProjectMap(
        listing: GitIndexReader2.Listing,
        repo: RepoFileAccess,
        rootPath: String,
        declaredFiles: List<String> = emptyList(),
    ): ProjectMap {
        if (!listing.available) {
            return ProjectMap.unavailable(
                listing.unavailableReason ?: "project listing unavailable",
            )
        }

        val files = listing.entryPaths
        // Files with no slash are grouped under '.', so README.md goes to '.' while src/a.kt goes
        // to 'src'.
        val groupedByTop = files.groupBy { it.substringBefore('/', missingDelimiterValue = ".") }
        val subtrees = groupedByTop.entries
            .sortedWith(ChainedComparator(SizeComparator()))
            .map { (top, topFiles) -> buildSubtree(top, topFiles) }

        val keywordMap = HashMap<String, MutableList<String>>()
        for (path in files) {
            val ext = path.substringAfterLast('.', "").lowercase()
            if (ext !in sourceExtensions) continue

            val bytes = try {
                repo.readBytes(repo.resolve(rootPath, path))
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                null
            } ?: continue

            val lines = bytes.decodeToString().lineSequence().take(maxLines)
            for (line in lines) {
                val name = declarationPattern.find(line)?.groupValues?.get(1) ?: continue
                val key = name.lowercase()
                val list = keywordMap.getOrPut(key) { mutableListOf() }
                // The membership check stops a file that declares the same name twice from being
                // listed twice.
                if (list.size < maxFilesPerKeyword && path !in list) list += path
            }
        }

        return ProjectMap(
            subtrees = subtrees,
            symbols = keywordMap.mapValues { it.value.toList() },
            recentPaths = declaredFiles,
            fileCount = files.size,
        )
    }

    // Uses the deepest directory depth (up to 12) that yields at most 20 distinct directories.
    private fun buildSubtree(top: String, files: List<String>): Subtree {
        for (depth in 12 downTo 1) {
            val counts = mutableMapOf<String, Int>()
            val extByDir = HashMap<String, HashMap<String, Int>>()
            for (file in files) {
                val parts = file.split('/')
                // A root file with no directory part is counted under the top-level name itself.
                val dir = if (parts.size <= 1) top else {
                    parts.dropLast(1).take(depth).joinToString("/")
                }
                counts[dir] = counts.getOrDefault(dir, 0) + 1
                val ext = parts.last().substringAfterLast('.', "").lowercase().ifEmpty { "(none)" }
                extByDir.getOrPut(dir) { HashMap() }
                    .let { map -> map[ext] = map.getOrDefault(ext, 0) + 1 }
            }
            // Depth 1 is accepted whatever the count. For example, with 30 directories at depth 2
            // but 5 at depth 1, the loop returns at depth 1.
            if (counts.size <= 20 || depth == 1) {
                val entries = counts.entries
                    .sortedWith(KeyComparator())
                    .map { (dir, count) -> DirectoryEntry(dir, count, extByDir[dir].orEmpty()) }
                return Subtree(top, files.size, depth, entries)
            }
        }
        return Subtree(top, files.size, 1)
    }
}
