package com.bravitro.engine.browser

import com.bravitro.engine.api.executor.ExecutorConfig
import java.io.File
import kotlin.system.exitProcess

/**
 * web-probe: runs [BrowserProbe] on an engine bundle.
 *
 * `webProbe <distDir> <outDir> [inputFile]` — probes the bundle in `<distDir>`, writes `probe.json`
 * into `<outDir>`, then prints the same document to stdout and exits with the verdict's exit code.
 * When `<inputFile>` is given, it is passed on to the probe.
 *
 * `webProbe --describe <engine>` — prints `<widthCells>\t<heightCells>` for the named engine and
 * exits without probing anything.
 */
suspend fun main(args: Array<String>) {
    if (args.firstOrNull() == "--describe") {
        val name = args.getOrNull(1)
        // Engine names match case-insensitively; a missing name is null and falls through to the
        // unknown-engine exit.
        val engine = ExecutorConfig.ProjectKind.entries.firstOrNull { it.name.equals(name, ignoreCase = true) }
        if (engine == null) {
            System.err.println("unknown engine: $name")
            exitProcess(2)
        }
        println("${engine.widthCells}\t${engine.heightCells}")
        return
    }

    // Any other argument count fails here with the usage text before anything is probed.
    require(args.size in 2..3) {
        "Usage: webProbe <distDir> <outDir> [inputFile] | webProbe --describe <engine>"
    }
    val distDir = File(args[0])
    // The output directory is created up front so the probe.json write does not fail on a fresh
    // path.
    val outDir = File(args[1]).apply { mkdirs() }
    val inputFile = args.getOrNull(2)?.let { File(it) }

    val result = BrowserProbe.saveArtifacts(distDir = distDir, outDir = outDir, inputFile = inputFile)

    outDir.resolve("probe.json").writeText(result.toJson().toString() + "\n")
    val json = result.toJson()
    println(json)
    // The process exit code carries the verdict, so callers can branch without parsing the JSON.
    exitProcess(result.verdict.exitCode)
}
