/*
 * Chooses and runs the verification for one package directory. The web verify config is read only
 * for the build-and-check scope. The build system is detected from which files exist, giving a
 * Gradle run, a Node run or, when neither is found, a Python syntax probe. A successful build with
 * a web config is then passed to the browser probe. Any Blender scenes run last and receive the
 * earlier result, which may be null.
 */
package com.bravitro.engine.browser

import com.bravitro.engine.api.executor.VerifyJob
import com.bravitro.engine.api.executor.VerifyJobResult
import com.bravitro.engine.api.executor.ExecutorConfig
import com.bravitro.engine.api.executor.ExecutorConfig.BuildSystem
import com.bravitro.engine.api.executor.VerifyScope
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * Runs the verification stack for [job] in the package at [path]:
 * the detected build target first, then the browser probe for the
 * build-and-check scope, then any Blender scenes.
 */
internal class VerifyJobRunner(
    private val path: String,
    private val job: VerifyJob,
    private val executor: VerifyExecutor,
) : suspend (CoroutineScope) -> VerifyJobResult {
    override suspend fun invoke(scope: CoroutineScope): VerifyJobResult {
        val packageDir = File(path)
        val effectiveScope = job.scope ?: VerifyScope.COMPILE
        val blenderScenes = executor.findBlenderScenes(packageDir)
        // Only the build-and-check scope reads the web verify config.
        val webVerifyConfig =
            if (effectiveScope == VerifyScope.BUILD_AND_CHECK) {
                // The reader returns null for missing files and for files over 256 KiB (262144
                // bytes), so detectKind never sees their contents.
                ExecutorConfig.detectKind { rel ->
                    packageDir.resolve(rel)
                        .takeIf { it.isFile && it.length() <= 256 * 1024 }
                        ?.readText()
                }
            } else {
                null
            }

        val targetResult: VerifyJobResult? =
            when (ExecutorConfig.detectBuildSystem { rel -> packageDir.resolve(rel).exists() }) {
                null -> {
                    // This checks the raw job.scope, not effectiveScope: tasks with an explicit
                    // scope fall through to the Blender or Python path instead of returning here.
                    if (job.tasks.isNotEmpty() && job.scope == null) {
                        return executor.noTargetResult(
                            job,
                            "Gradle tasks requested but no gradlew exists; preserve the project's stack",
                        )
                    }
                    // If Blender scenes exist, targetResult stays null and only the scenes verify
                    // the package.
                    if (blenderScenes.isNotEmpty()) {
                        null
                    } else {
                        // A null result from runProcess means the probe did not finish before the
                        // deadline.
                        val probe = executor.runProcess(
                            listOf("python3", "-I", "-S", "-c", VerifyExecutor.SYNTAX_CHECK_SCRIPT),
                            packageDir,
                            emptyMap(),
                            executor.deadlineMillis(),
                        ) ?: return executor.noTargetResult(job, "the Python syntax check did not finish before the deadline")
                        executor.buildResult(
                            job,
                            probe.exitCode == 0,
                            probe.output,
                            "no supported verification target" in probe.output,
                        )
                    }
                }
                BuildSystem.GRADLE -> executor.runGradleVerification(job, packageDir, effectiveScope, webVerifyConfig)
                BuildSystem.NODE -> executor.runNodeVerification(job, packageDir, effectiveScope)
            }

        // A successful build is followed by the browser probe when configured.
        val result =
            if (targetResult != null && targetResult.success && webVerifyConfig != null) {
                executor.runWebProbe(job, packageDir, webVerifyConfig, targetResult)
            } else {
                targetResult
            }

        if (blenderScenes.isEmpty()) {
            // This is never null here: targetResult is null only when Blender scenes exist.
            return result!!
        }
        // A plain failure stops before Blender; success, an unverified result or null is passed on
        // to the scene run.
        if (result != null && !result.success && !result.unverified) {
            return result
        }
        return executor.runBlenderScenes(job, packageDir, blenderScenes, result)
    }
}
