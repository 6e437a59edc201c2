package com.bravitro.engine.browser

import com.bravitro.engine.api.git.FileStat
import com.bravitro.engine.api.git.GitIndexReader2
import com.bravitro.engine.api.git.IgnoreRules
import com.bravitro.engine.api.git.RepoFileAccess
import java.io.File
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Paths
import java.nio.file.attribute.BasicFileAttributes
import java.util.concurrent.TimeUnit

import kotlin.io.readText
import kotlin.io.walkTopDown

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext

/**
 * JVM implementation of [RepoFileAccess]: filesystem-backed reads for the git UI.
 * Every blocking call runs on [Dispatchers.IO] inside [runInterruptible] so coroutine
 * cancellation can interrupt the calling thread.
 *
 * [listFiles] prunes `.git` directories from the walk and skips files named `.git`.
 */
class GitFileOps : RepoFileAccess {

    suspend fun loadIgnoreRules(repoRoot: String): IgnoreRules {
        val excludesFile = resolveExcludesFile(repoRoot)
        return GitIndexReader2.loadIgnoreRules(repoRoot, resolve(repoRoot, ".git"), this, excludesFile, listFiles(repoRoot))
    }

    /**
     * The user's `core.excludesFile` (global ignore list): read with `--path` and resolved
     * against [repoRoot] when relative; defaults to `$XDG_CONFIG_HOME/git/ignore` when git has no value.
     *
     * The wait for git is bounded to 10 seconds, and stderr is inherited so diagnostics
     * surface in the console instead of filling an unread pipe. Any failure throws rather
     * than returning an unknown rule set.
     */
    private suspend fun resolveExcludesFile(repoRoot: String): String? = withContext(Dispatchers.IO) {
        runInterruptible {
            val proc = ProcessBuilder("git", "-C", repoRoot, "config", "--path", "--get", "core.excludesFile")
                .redirectError(ProcessBuilder.Redirect.INHERIT)
                .start()
            try {
                // waitFor is called before reading stdout, so output large enough to fill the pipe
                // would block git until the timeout fires.
                if (!proc.waitFor(10, TimeUnit.SECONDS)) {
                    error("Timed out resolving core.excludesFile")
                }
                when (val code = proc.exitValue()) {
                    0 -> {
                        // Only the trailing newline is removed, so a value ending in other
                        // whitespace is kept as-is. A relative value is resolved against repoRoot,
                        // e.g. "ignore.txt" in "/r" becomes "/r/ignore.txt".
                        val line = proc.inputStream.bufferedReader().readText().removeSuffix("\n")
                        when {
                            line.isEmpty() -> null
                            File(line).isAbsolute -> line
                            else -> File(repoRoot, line).path
                        }
                    }
                    // Exit code 1 means the key is unset, so git's own default location applies
                    // instead.
                    1 -> {
                        val xdg = System.getenv("XDG_CONFIG_HOME")?.takeIf { it.isNotBlank() }
                            ?: File(System.getProperty("user.home"), ".config").path
                        File(xdg, "git/ignore").path
                    }
                    else -> error("Cannot resolve core.excludesFile: git config exited $code; refusing an unsafe file listing")
                }
            } finally {
                // This runs on timeout, interruption or any thrown error, so no git process
                // outlives the call.
                if (proc.isAlive) proc.destroyForcibly()
            }
        }
    }

    override fun resolve(base: String, child: String): String = File(base, child).path
    override fun relativize(base: String, path: String): String {
        // Separators are forced to '/' so paths match ignore patterns on Windows too. path
        // must sit under base, or the result starts with "..".
        return File(base).toPath().relativize(File(path).toPath()).toString().replace('\\', '/')
    }

    /** Raw bytes, or `null` if there is no file at [path]. */
    override suspend fun readBytes(path: String): ByteArray? = withContext(Dispatchers.IO) {
        runInterruptible {
            try { Files.readAllBytes(Paths.get(path)) } catch (_: NoSuchFileException) { null }
        }
    }

    override suspend fun exists(path: String): Boolean = withContext(Dispatchers.IO) {
        runInterruptible { Files.exists(Paths.get(path)) }
    }

    override suspend fun listFiles(path: String): List<String> = withContext(Dispatchers.IO) {
        runInterruptible {
            val root = File(path)
            val attrs = try {
                Files.readAttributes(root.toPath(), BasicFileAttributes::class.java)
            } catch (_: NoSuchFileException) {
                // A missing root lists as empty instead of throwing.
                return@runInterruptible emptyList()
            }
            if (!attrs.isDirectory) {
                error("not a directory: $path")
            }
            root.walkTopDown()
                .onEnter { it.name != ".git" }
                .onFail { _, ex -> throw ex }
                .filter { it.isFile && it.name != ".git" }
                .map { it.absolutePath }
                .toList()
        }
    }

    override suspend fun stat(path: String): FileStat? = withContext(Dispatchers.IO) {
        runInterruptible {
            val attrs = try {
                Files.readAttributes(Paths.get(path), BasicFileAttributes::class.java)
            } catch (_: NoSuchFileException) {
                return@runInterruptible null
            }
            // The modification time is truncated to whole seconds, e.g. 1999 ms becomes 1.
            FileStat(attrs.size(), attrs.lastModifiedTime().toMillis() / 1000)
        }
    }
}
