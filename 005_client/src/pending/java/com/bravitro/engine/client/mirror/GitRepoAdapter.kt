package com.bravitro.engine.client.mirror

import com.bravitro.engine.api.git.GitFileInfo
import com.bravitro.engine.api.git.GitFileSink

/**
 * Adapts a [MirrorClient2] to [GitFileSink].
 */
internal class GitRepoAdapter(private val delegate: MirrorClient2) : GitFileSink {
    override fun joinPaths(base: String, relative: String): String =
        delegate.joinPaths(base, relative)

    override fun relativePath(base: String, path: String): String =
        delegate.relativePath(base, path)

    /**
     * A null from readText marks the path as absent, so the bytes are read only for paths it
     * reports.
     */
    override suspend fun readFile(path: String): ByteArray? {
        if (delegate.readText(path) == null) return null
        return delegate.readBytes(path)
    }

    override suspend fun exists(path: String): Boolean = delegate.exists(path)

    override suspend fun listEntries(path: String): List<String> = delegate.listFiles(path)

    /**
     * Reuses the size and seconds-based mtime from readText; null passes through for a missing
     * path.
     */
    override suspend fun statFile(path: String): GitFileInfo? =
        delegate.readText(path)?.let { GitFileInfo(it.sizeBytes, it.mtimeSeconds) }
}
