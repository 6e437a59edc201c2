/*
 * Forwards each git file-access call to a MirrorClient2, reordering arguments for relativize and
 * building stat results from the size and mtime that readText returns.
 */
package com.bravitro.engine.client.mirror

import com.bravitro.engine.api.git.FileStat as GitFileInfo
import com.bravitro.engine.api.git.RepoFileAccess as GitFileSink

/**
 * Adapts a [MirrorClient2] to [GitFileSink].
 */
internal class GitRepoAdapter(private val delegate: MirrorClient2) : GitFileSink {
    override fun resolve(base: String, relative: String): String =
        delegate.joinPaths(base, relative)

    /**
     * The delegate takes the path first and the base second.
     */
    override fun relativize(base: String, path: String): String =
        delegate.relativePath(path, base)

    override suspend fun readBytes(path: String): ByteArray? {
        // When readText yields null, readBytes returns null without reading the delegate's bytes.
        if (delegate.readText(path) == null) return null
        return delegate.readBytes(path)
    }

    override suspend fun exists(path: String): Boolean = delegate.exists(path)

    override suspend fun listFiles(path: String): List<String> = delegate.listFiles(path)

    override suspend fun stat(path: String): GitFileInfo? =
        delegate.readText(path)?.let { GitFileInfo(it.sizeBytes, it.mtimeSeconds) }
}
