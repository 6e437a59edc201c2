/*
 * Runs a headless web probe from the command line and ends the JVM with the probe's exit status,
 * or with `--describe` prints one registered engine's id and label. A probe run writes its result
 * JSON both to `probe.json` in the output directory and to stdout.
 */
package com.bravitro.engine.blenderverify

import com.bravitro.engine.api.executor.ExecutorConfig
import com.bravitro.engine.browser.BrowserProbe
import java.io.File

/**
 * Runnable headless probe. Runs the probe and **halts the JVM with
 * [BrowserProbe.Verdict.exitCode]**. Results go to stdout + `probe.json` in `<outDir>`.
 *
 * `webProbe <distDir> <outDir> [inputFile]` · or `webProbe --describe <engine>`.
 */
suspend fun main(args: Array<String>) {
    // Prints a registered engine's id and label, tab-separated.
    if (args.firstOrNull() == "--describe") {
        // Engine names match case-insensitively; an unknown or missing name prints to stderr and
        // exits with status 2.
        val config = ExecutorConfig.ProjectKind.entries
            .firstOrNull { it.name.equals(args.getOrNull(1), ignoreCase = true) }
            ?: run { System.err.println("unknown engine: ${args.getOrNull(1)}"); kotlin.system.exitProcess(2) }
        println("${config.id}\t${config.label}")
        return
    }

    require(args.size in 2..3) { "Usage: webProbe <distDir> <outDir> [inputFile] | webProbe --describe <engine>" }
    // The output directory is created before probing so that `probe.json` can be written there.
    val outDir = File(args[1]).apply { mkdirs() }
    val result = BrowserProbe.saveArtifacts(
        distDir = File(args[0]),
        outDir = outDir,
        inputFile = args.getOrNull(2)?.let(::File),
    )

    File(outDir, "probe.json").writeText(result.toJson().toString() + "\n")
    println(result.toJson())
    kotlin.system.exitProcess(result.verdict.exitCode)
}
