package com.bravitro.engine.api.git

/**
 * The file access the git UI reads a repository through: paths, reads, existence, listing, stat,
 * and the repository's ignore rules. A missing file reads as null rather than throwing.
 */
public interface GitFileSystem {
    public fun joinPath(parent: String, child: String): String

    /** [fileAbsPath] relative to [repoRoot], with `/` separators. */
    public fun relativePath(fileAbsPath: String, repoRoot: String): String

    public suspend fun readBytes(absolutePath: String): ByteArray?

    public suspend fun fileExists(absolutePath: String): Boolean

    /** Every file under [repoRoot], as absolute paths. */
    public suspend fun listFiles(repoRoot: String): List<String>

    public suspend fun fileAttributes(absolutePath: String): FileStat?

    public suspend fun loadIgnoreRules(repoRoot: String): IgnoreRules
}
