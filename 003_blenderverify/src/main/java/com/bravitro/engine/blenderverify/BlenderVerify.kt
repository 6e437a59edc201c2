/*
 * Runs the verifier once over the project directory, saves its decoded artifacts and raw output,
 * then sorts the result into a status, exit code and reason. That verdict goes both into the gate
 * JSON, together with the reported exports, and into the process exit status.
 */
package com.bravitro.engine.blenderverify

import com.bravitro.engine.api.executor.VerifyJob
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import java.io.File
import java.util.Base64
import kotlin.system.exitProcess

/**
 * Runs [LocalVerifier] over a project and records the outcome.
 *
 * Args: `<projectDir> <outDir>`. Writes `blender-gate.json`, `blender.log` and the
 * job's artifacts (decoded from [com.bravitro.engine.api.executor.VerifyArtifact]s)
 * into `<outDir>`.
 *
 * Exit status: 0 every scene ran and passed, 1 a scene failed in Blender, 2 the
 * verification did not run.
 */
suspend fun main(args: Array<String>) {
    // A wrong argument count throws before any directory is created or file is written.
    require(args.size == 2) { "Usage: blenderVerify <projectDir> <outDir>" }
    val projectDir = File(args[0]).absoluteFile
    val outDir = File(args[1]).absoluteFile.also { it.mkdirs() }

    val result = LocalVerifier().verifyBlenderScenes(
        VerifyJob("blender-verify"),
        projectDir.path,
    )

    for (artifact in result.artifacts) {
        // Only the last path segment is kept, so "renders/a.png" becomes outDir/a.png, and
        // artifacts sharing a base name overwrite each other.
        outDir.resolve(File(artifact.name).name)
            .writeBytes(Base64.getDecoder().decode(artifact.dataBase64))
    }
    outDir.resolve("blender.log").writeText(result.output + "\n")

    val (status, exitCode, reason) = when {
        // Tested before success, so a result that is unverified but also marked successful still
        // exits 2. When no step is listed, output ending in "\n" gives an empty last line as the
        // reason.
        result.unverified || result.unverifiedSteps.isNotEmpty() ->
            Triple("unverified", 2, result.unverifiedSteps.firstOrNull() ?: result.output.lineSequence().last())

        result.success ->
            Triple("pass", 0, "every scene ran and passed the scene check")

        else -> {
            // Only the first matching line becomes the reason; the full output stays in
            // blender.log.
            val firstProblem = result.output.lineSequence().firstOrNull {
                it.startsWith("scene problem: ") || it.startsWith("export problem: ")
            }
            Triple("fail", 1, firstProblem ?: "a scene failed in Blender; see blender.log")
        }
    }

    val gate = buildJsonObject {
        put("status", status)
        put("exit_code", exitCode)
        put("reason", reason)
        putJsonArray("exports") {
            for (export in result.exports) {
                addJsonObject {
                    put("kind", export.kind)
                    put("path", export.path)
                    put("bytes", export.bytes)
                }
            }
        }
    }
    outDir.resolve("blender-gate.json").writeText(gate.toString() + "\n")

    println(result.output)
    println("$status: $reason")
    // The code is returned only after the log and gate files are written.
    exitProcess(exitCode)
}
