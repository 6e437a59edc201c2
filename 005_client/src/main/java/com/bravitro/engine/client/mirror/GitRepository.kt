/*
 * Sets up git in an existing folder and reports the outcome as a MirrorState. setupRepository
 * checks several things in turn: that the folder exists, that it has a .git entry, that git runs,
 * and whether the folder sits inside a work tree. Only then does it run init, write a .gitignore
 * if there is none, stage everything, and count the tracked files. Every git call goes through
 * runGit, which turns thrown errors, timeouts and nonzero exits into a Run with ok false.
 */
package com.bravitro.engine.client.mirror

import com.bravitro.engine.api.workspace.IgnoreRules
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A single git invocation must answer within this window. */
private const val TIMEOUT_SECONDS: Long = 60

/**
 * Git operations behind the mirror feature, run through the local `git` executable.
 */
internal object GitRepository {
    val isEnabled: Boolean = true

    suspend fun setupRepository(path: String): MirrorState = withContext(Dispatchers.IO) {
        val folder = File(path)
        if (!folder.isDirectory) return@withContext MirrorState.Failed("no such folder: $path")

        if (File(folder, ".git").exists()) return@withContext MirrorState.AlreadyRepository

        if (!runGit(folder, "--version").ok) return@withContext MirrorState.Unsupported("git is not installed on this machine")

        // rev-parse succeeds inside a parent's work tree, so a folder nested in another repository
        // counts as AlreadyRepository.
        val inside = runGit(folder, "rev-parse", "--show-toplevel")
        if (inside.ok && inside.output.isNotBlank()) return@withContext MirrorState.AlreadyRepository

        val init = runGit(folder, "init")
        if (!init.ok) return@withContext MirrorState.Failed(init.output.ifBlank { "git init failed" })

        val ignore = File(folder, ".gitignore")
        // An existing .gitignore is kept as is; a new one gets one ignored directory per line,
        // ending with a newline.
        if (!ignore.exists()) ignore.writeText(IgnoreRules.allIgnoredDirectories.joinToString("\n", postfix = "\n"))

        val add = runGit(folder, "add", "-A")
        if (!add.ok) return@withContext MirrorState.Failed(add.output.ifBlank { "git add failed" })

        val staged = runGit(folder, "ls-files").output.lineSequence().count { it.isNotBlank() }
        MirrorState.Initialized(staged)
    }

    private fun runGit(dir: File, vararg args: String): Run = try {
        val process = ProcessBuilder(listOf("git") + args)
            .directory(dir).redirectErrorStream(true).start()
        // Stderr is merged into this stream, so git's error text becomes the Failed reason.
        val out = process.inputStream.bufferedReader().readText()
        if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
            process.destroyForcibly()
            Run(false, "git ${args.joinToString(" ")} timed out")
        } else Run(process.exitValue() == 0, out.trim())
    } catch (e: Throwable) {
        Run(false, e.message ?: "could not run git")
    }

    private data class Run(val ok: Boolean, val output: String)
}
