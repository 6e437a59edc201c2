package com.bravitro.engine.api.git

/**
 * The file-system operations the repository-mapping logic needs: path, read, existence,
 * listing and stat members only.
 */
public interface RepoFileAccess {
    /** Resolves [child] against [base]. */
    public fun resolve(base: String, child: String): String

    /** Strips [base] from [path]. */
    public fun relativize(base: String, path: String): String

    /** Reads the file at [path] as bytes; null when there is no file there. */
    public suspend fun readBytes(path: String): ByteArray?

    /** Reports whether [path] exists. */
    public suspend fun exists(path: String): Boolean

    /** Lists the paths under the directory [path]. */
    public suspend fun listFiles(path: String): List<String>

    /** The size and mtime of [path]; null when there is no file there. */
    public suspend fun stat(path: String): FileStat?
}
