package com.bravitro.engine.blenderverify

import com.bravitro.engine.api.executor.ToolchainLocator
import com.bravitro.engine.api.executor.ToolchainLocator.ToolchainKind
import com.bravitro.engine.api.executor.VerifyJob
import com.bravitro.engine.api.executor.VerifyJobResult
import com.bravitro.engine.api.executor.VerifyScope
import java.io.File

internal class LocalVerifier {
    private suspend fun runVerifyJob(
        path: String,
        job: VerifyJob,
    ): VerifyJobResult {
        val project = File(path)
        val scope = job.scope ?: VerifyScope.COMPILE
        val kind =
            ToolchainLocator.detect { fileExists(project, it) }
        // Only an implicit scope fails here. A job with an explicit scope continues even with no
        // toolchain and tasks requested.
        if (kind == null && job.tasks.isNotEmpty() && job.scope == null) {
            return failureResultOf(
                job,
                "Gradle tasks requested but no gradlew exists; preserve the project's stack",
            )
        }
        val scenes = listBlenderScenes(project)
        val blenderOutcome =
            scenes
                .takeIf { it.isNotEmpty() }
                ?.let { runBlenderScenes(project, it) }
        // A scene timeout ends the job at once, keeping the scene previews, so no toolchain
        // verification runs.
        if (blenderOutcome?.timedOut == true) {
            return timeoutResult(job, blenderOutcome.log).copy(previews = blenderOutcome.previews)
        }
        // The probe config is read only for BUILD_AND_CHECK, and the probe below runs only after a
        // successful verification.
        val probeConfig =
            if (scope ==
                VerifyScope.BUILD_AND_CHECK
            ) {
                ToolchainLocator.loadProbeConfig { readSmallFile(project, it) }
            } else {
                null
            }
        val verification =
            when (kind) {
                // Without a toolchain, only a syntax check of the project's Python runs, and only when no scenes exist.
                null ->
                    if (scenes.isNotEmpty()) {
                        // Scenes exist here, so the scene outcome alone decides the result, merged
                        // with a null verification.
                        null
                    } else {
                        // A null from runProcess ends the job with the no-target result instead of
                        // a failure.
                        val compilation =
                            runProcess(
                                listOf("python3", "-I", "-S", "-c", blenderPythonSyntaxScript()),
                                project,
                                emptyMap(),
                                buildDeadline(),
                            ) ?: return noTargetResult(job)
                        // The last argument marks output that reports no supported verification
                        // target.
                        buildResult(
                            job,
                            compilation.exitCode == 0,
                            compilation.output,
                            compilation.output.contains("no supported verification target"),
                        )
                    }
                ToolchainKind.GRADLE -> runGradleTasks(job, project, scope, probeConfig)
                ToolchainKind.PROJECT_SCRIPT -> runProjectVerification(job, project, scope)
            }
        val result =
            if (verification?.success == true && probeConfig != null) {
                runWebProbe(job, project, probeConfig, verification)
            } else {
                verification
            }
        return if (blenderOutcome == null) {
            // Without a scene outcome the scene list was empty, so the null-toolchain branch
            // produced a result or returned early.
            checkNotNull(result)
        } else {
            mergeSceneOutcome(job, blenderOutcome, result)
        }
    }

    private suspend fun runBlenderSceneJob(
        path: String,
        job: VerifyJob,
    ): VerifyJobResult {
        val project = File(path)
        val scenes = listBlenderScenes(project)
        if (scenes.isEmpty()) return failureResultFor(job, "no scene script in blender/")
        val outcome = runBlenderScenes(project, scenes)
        if (outcome.timedOut) {
            return timeoutResult(job, outcome.log).copy(previews = outcome.previews)
        }
        return mergeSceneOutcome(job, outcome, null)
    }

    private fun fileExists(
        project: File,
        relativePath: String,
    ): Boolean = project.resolve(relativePath).exists()

    // Reads the file only when it is a regular file of at most 256 KiB.
    private fun readSmallFile(
        project: File,
        relativePath: String,
    ): String? {
        val file = project.resolve(relativePath)
        return if (file.isFile &&
            file.length() <= 262144L
        ) {
            file.readText()
        } else {
            null
        }
    }
}
