/*
 * Runs verification jobs on this machine, choosing the toolchain from the project's files: a
 * Gradle wrapper, a package.json, Blender scene scripts under blender/, or a syntax-only Python
 * scan as a last resort. Each path starts child processes through runProcess, which enforces a
 * wall-clock deadline and stops the whole process tree. The output is then turned into a
 * VerifyJobResult by buildResult, timeoutResult, noTarget or failureResult. A passing build can be
 * followed by a browser probe of the built web bundle. Blender scene runs are layered on top by
 * mergeScenes, which caps previews at four artifacts.
 */
package com.bravitro.engine.blenderverify

import com.bravitro.engine.api.executor.ExecutorConfig
import com.bravitro.engine.api.executor.VerifyArtifact
import com.bravitro.engine.api.executor.VerifyExport
import com.bravitro.engine.api.executor.VerifyJob
import com.bravitro.engine.api.executor.VerifyJobResult
import com.bravitro.engine.api.executor.VerifyScope
import com.bravitro.engine.browser.BrowserProbe
import com.bravitro.engine.browser.BuildFailureSummary

import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.file.Files
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.TimeUnit

import javax.imageio.ImageIO

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject

/**
 * Client-side task executor: runs a verification job on this machine and reports
 * the transcript, compile diagnostics, previews and exports back to the engine.
 */
class LocalVerifier(
    private val reuseGradleDaemon: Boolean = false,
) {

    /**
     * Picks one base check in priority order: gradlew wins over package.json, a project with only
     * scene scripts gets no base check, and anything else falls back to the Python syntax scan. A
     * project without scenes returns right after the optional web probe. So runBlenderScenes is
     * reached here only with a non-empty scene list, and base can be null only in that case.
     */
    suspend fun verifyProject(job: VerifyJob, projectRoot: String): VerifyJobResult =
        withContext(Dispatchers.IO) {
            val root = File(projectRoot)
            // A missing path, or one that is a regular file, fails before any detection runs.
            if (!root.isDirectory) return@withContext failureResult(job, "project not found: $projectRoot")
            val scenes = listScenes(root)
            // detectKind reads candidate config files through readSmallFile; a null kind skips the
            // web probe and adds no web build tasks to Gradle.
            val probe = ExecutorConfig.detectKind { readSmallFile(root, it) }
            val base = when {
                // A job without a scope is verified at COMPILE scope.
                root.resolve("gradlew").isFile -> runGradleTasks(job, root, job.scope ?: VerifyScope.COMPILE, probe)
                root.resolve("package.json").isFile -> runPackageScripts(job, root, job.scope ?: VerifyScope.COMPILE)
                scenes.isNotEmpty() -> null
                else -> {
                    // Last resort: a syntax-only check of the project's Python sources.
                    val python = findOnPath("python3")
                        ?: return@withContext noTarget(job, "no gradlew or package.json, and 'python3' is not on this machine's PATH")
                    // python3 is resolved to an absolute path from PATH, and it runs in the
                    // project root because the scan walks the current working directory.
                    val check = runProcess(listOf(python, "-c", PYTHON_SYNTAX_CHECK), root, emptyMap(), buildDeadline())
                        ?: return@withContext timeoutResult(job)
                    // This result is always marked unverified, since compiling sources checks only
                    // syntax.
                    buildResult(job, check.exitCode == 0, check.output, unverified = true)
                }
            }
            // The web probe runs on top of whatever base check passed, including the Python syntax
            // check; a failed check stands, whatever an earlier build left in the web bundle.
            val verified = if (base?.success == true && probe != null) runWebProbe(job, root, probe, base) else base
            if (scenes.isEmpty() && verified != null) return@withContext verified
            val outcome = runBlenderScenes(root, scenes)
            if (outcome.timedOut) {
                // A scene timeout discards the base result and keeps only the scene previews
                // collected before the deadline.
                return@withContext timeoutResult(job, outcome.log).copy(artifacts = outcome.previews)
            }
            mergeScenes(job, outcome, verified)
        }

    /**
     * Runs only the scene scripts. With no base result, success depends on the scenes alone, and a
     * project with none becomes a no-target result instead of a plain failure.
     */
    suspend fun verifyBlenderScenes(job: VerifyJob, projectRoot: String): VerifyJobResult =
        withContext(Dispatchers.IO) {
            val root = File(projectRoot)
            val scenes = listScenes(root)
            if (scenes.isEmpty()) return@withContext noTarget(job, "no Blender scene scripts in blender/")
            val outcome = runBlenderScenes(root, scenes)
            if (outcome.timedOut) {
                return@withContext timeoutResult(job, outcome.log).copy(artifacts = outcome.previews)
            }
            mergeScenes(job, outcome, null)
        }

    /**
     * Detects the build system through ExecutorConfig.detectBuildSystem and runs the scene scripts
     * before any build, so a scene timeout returns before a build starts. The web probe and its
     * Gradle tasks are set up only at BUILD_AND_CHECK scope.
     */
    private suspend fun runVerifyJob(
        path: String,
        job: VerifyJob,
    ): VerifyJobResult {
        val project = File(path)
        val scope = job.scope ?: VerifyScope.COMPILE
        val kind =
            ExecutorConfig.detectBuildSystem { fileExists(project, it) }
        // Explicit Gradle tasks with no scope and no detected build system fail outright instead
        // of falling back to the Python scan.
        if (kind == null && job.tasks.isNotEmpty() && job.scope == null) {
            return failureResult(
                job,
                "Gradle tasks requested but no gradlew exists; preserve the project's stack",
            )
        }
        val scenes = listScenes(project)
        val blenderOutcome =
            scenes
                .takeIf { it.isNotEmpty() }
                ?.let { runBlenderScenes(project, it) }
        // A scene timeout ends the job with the scene previews, and no build runs.
        if (blenderOutcome?.timedOut == true) {
            return timeoutResult(job, blenderOutcome.log).copy(artifacts = blenderOutcome.previews)
        }
        // probeConfig also feeds runGradleTasks, so below BUILD_AND_CHECK no web build tasks are
        // appended and no probe runs.
        val probeConfig =
            if (scope ==
                VerifyScope.BUILD_AND_CHECK
            ) {
                ExecutorConfig.detectKind { readSmallFile(project, it) }
            } else {
                null
            }
        val verification =
            when (kind) {
                // Without a toolchain, only a syntax check of the project's Python runs, and only when no scenes exist.
                null ->
                    if (scenes.isNotEmpty()) {
                        null
                    } else {
                        // Here python3 is passed by name and run with -I and -S. Reaching the
                        // deadline is reported as no target rather than as a timeout.
                        val compilation =
                            runProcess(
                                listOf("python3", "-I", "-S", "-c", PYTHON_SYNTAX_CHECK),
                                project,
                                emptyMap(),
                                buildDeadline(),
                            ) ?: return noTarget(job, "the Python syntax check did not finish before the deadline")
                        // The result counts as unverified only when the scan found no Python
                        // source, which the script reports with the no-target phrase.
                        buildResult(
                            job,
                            compilation.exitCode == 0,
                            compilation.output,
                            compilation.output.contains("no supported verification target"),
                        )
                    }
                ExecutorConfig.BuildSystem.GRADLE -> runGradleTasks(job, project, scope, probeConfig)
                ExecutorConfig.BuildSystem.NODE -> runPackageScripts(job, project, scope)
            }
        val result =
            if (verification?.success == true && probeConfig != null) {
                runWebProbe(job, project, probeConfig, verification)
            } else {
                verification
            }
        return if (blenderOutcome == null) {
            // result is null only when kind is null and scenes exist, and in that case
            // blenderOutcome is set, so this check holds on this branch.
            checkNotNull(result)
        } else {
            mergeScenes(job, blenderOutcome, result)
        }
    }

    private suspend fun runBlenderSceneJob(
        path: String,
        job: VerifyJob,
    ): VerifyJobResult {
        val project = File(path)
        val scenes = listScenes(project)
        // Unlike verifyBlenderScenes, a project without scenes is a plain failure here and is not
        // marked unverified.
        if (scenes.isEmpty()) return failureResult(job, "no scene script in blender/")
        val outcome = runBlenderScenes(project, scenes)
        if (outcome.timedOut) {
            return timeoutResult(job, outcome.log).copy(artifacts = outcome.previews)
        }
        return mergeScenes(job, outcome, null)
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
            // Missing files, directories and oversized files all read as null, so a large config
            // file looks absent to detection.
            null
        }
    }

    /**
     * Loads the bundle at probe.distPath with BrowserProbe and appends its verdict, problems and
     * console errors to the base output. The PNGs it leaves in a temporary directory are appended
     * after the base artifacts. The job passes only on a PASS verdict and is unverified only on
     * UNVERIFIED, so any other verdict fails it even though the build passed.
     */
    private suspend fun runWebProbe(
        job: VerifyJob,
        root: File,
        probe: ExecutorConfig.ProjectKind,
        base: VerifyJobResult,
    ): VerifyJobResult {
        val previewDir = Files.createTempDirectory("appcoder-web-probe-").toFile()
        try {
            // An optional web-probe-input.json in the project root is passed to the probe; null
            // when absent.
            val input = root.resolve("web-probe-input.json").takeIf { it.exists() }
            val report = BrowserProbe.saveArtifacts(root.resolve(probe.distPath), previewDir, input)
            val log = StringBuilder(base.output).append("\nexecutor: web probe ").append(report.verdict).append('\n')
            report.problems.forEach { log.append("web problem: $it\n") }
            report.consoleErrors.forEach { log.append("browser error: $it\n") }
            // collectPreviews Base64-encodes the PNGs now, before the finally block deletes the
            // directory.
            val artifacts = collectPreviews(previewDir, "web", base.artifacts, log)
            return buildResult(
                job,
                report.verdict == BrowserProbe.Verdict.PASS,
                log.toString(),
                report.verdict == BrowserProbe.Verdict.UNVERIFIED,
            ).copy(artifacts = artifacts)
        } finally {
            if (!previewDir.deleteRecursively()) {
                System.err.println("executor: could not remove web preview directory $previewDir")
            }
        }
    }

    /** Adds the PNG previews in [dir] to [existing], keeping at most four artifacts. */
    private fun collectPreviews(
        dir: File,
        prefix: String,
        existing: List<VerifyArtifact>,
        log: StringBuilder,
    ): List<VerifyArtifact> {
        // A directory that cannot be listed yields no new previews. Files are taken in name order,
        // so the previews that survive the cap are the same each run. Once existing plus added
        // reaches four, each further PNG is only logged. Example: two existing artifacts and five
        // PNGs keep the first two PNGs by name and log three omissions.
        val artifacts = existing.toMutableList()
        val pngs = (dir.listFiles() ?: emptyArray())
            .filter { it.extension.equals("png", ignoreCase = true) }
            .sortedBy { it.name }
        for (file in pngs) {
            if (artifacts.size >= 4) {
                log.append("executor-note: preview ${file.name} omitted: artifact count limit\n")
                continue
            }
            // A symbolic link is skipped even when it points at a regular PNG.
            if (Files.isSymbolicLink(file.toPath()) || !file.isFile) {
                log.append("executor-note: preview ${file.name} omitted: not a regular PNG file\n")
                continue
            }
            val bytes = readPreview(file, log)
            if (bytes == null) {
                log.append("executor-note: preview ${file.name} omitted: unreadable or exceeds preview limits\n")
                continue
            }
            // The artifact name is the prefix, a hyphen and the file name, cut to 128 characters.
            artifacts.add(
                VerifyArtifact("$prefix-${file.name}".take(128), "image/png", Base64.getEncoder().encodeToString(bytes)),
            )
        }
        return artifacts
    }

    /**
     * Reads a preview of at most 2 MiB; anything above 128 KiB is scaled down by 3/4
     * per pass until its PNG encoding fits.
     */
    private fun readPreview(file: File, log: StringBuilder): ByteArray? {
        val maxFileBytes = 2097152
        // Reading one byte past the limit is enough to tell an oversized file apart without
        // reading all of it.
        val raw = FileInputStream(file).use { it.readNBytes(maxFileBytes + 1) }
        if (raw.size > maxFileBytes) return null
        // Files of at most 128 KiB are sent as they are, without checking that they decode.
        if (raw.size <= 131072) return raw
        return try {
            ImageIO.createImageInputStream(ByteArrayInputStream(raw)).use { stream ->
                val reader = ImageIO.getImageReaders(stream).asSequence().firstOrNull() ?: return null
                try {
                    reader.setInput(stream)
                    // The dimensions come from the header before any decoding, and the product is
                    // taken as a Long so large sides cannot overflow an Int. Images over 16777216
                    // pixels are dropped.
                    if (reader.getWidth(0).toLong() * reader.getHeight(0) > 16777216L) return null
                    var image: BufferedImage = reader.read(0)
                    var encoded: ByteArray
                    // Each pass draws the current image into an ARGB copy at 3/4 size, so the
                    // first pass always shrinks, even if a plain re-encode might fit. Example:
                    // 2000x1200 becomes 1500x900, then 1125x675, and so on until the PNG is at
                    // most 131072 bytes.
                    do {
                        // Giving up once either side is 1 pixel also bounds the number of passes,
                        // since 3/4 with integer division shrinks every side above 1.
                        if (image.width <= 1 || image.height <= 1) return null
                        val scaled = BufferedImage(
                            (image.width * 3 / 4).coerceAtLeast(1),
                            (image.height * 3 / 4).coerceAtLeast(1),
                            BufferedImage.TYPE_INT_ARGB,
                        )
                        val graphics = scaled.createGraphics()
                        try {
                            graphics.drawImage(image, 0, 0, scaled.width, scaled.height, null)
                        } finally {
                            // The Graphics context is released even if drawing throws.
                            graphics.dispose()
                        }
                        image = scaled
                        encoded = ByteArrayOutputStream().use { out ->
                            ImageIO.write(image, "png", out)
                            out.toByteArray()
                        }
                    } while (encoded.size > 131072)
                    log.append("executor-note: preview ${file.name} reduced to ${image.width}x${image.height} for transport\n")
                    encoded
                } finally {
                    reader.dispose()
                }
            }
        } catch (e: IOException) {
            // Errors while decoding or encoding drop only this preview and leave a note. The
            // initial file read sits outside this try, so its errors propagate.
            log.append("executor-note: cannot encode preview ${file.name}: ${e.message}\n")
            null
        }
    }

    /**
     * Counts only regular files directly inside blender/ that ExecutorConfig accepts as Python
     * scripts, in name order so scenes run in a fixed sequence. A missing blender/ gives an empty
     * list.
     */
    private fun listScenes(root: File): List<File> =
        root.resolve("blender").listFiles()
            ?.filter { it.isFile && ExecutorConfig.isPythonScriptFile(it.name) }
            ?.sortedBy { it.name }
            .orEmpty()

    /**
     * Runs each scene script with Blender in order, then any exports that scene declares. All runs
     * share one temporary directory for previews and Blender user resources. The run is clean only
     * when every scene exits 0 and prints a parseable report listing no problems, and every
     * attempted export does the same. A missing blender executable yields an outcome carrying only
     * the notRun message.
     */
    private suspend fun runBlenderScenes(root: File, scenes: List<File>): RunOutcome {
        val blender = findOnPath("blender")
            ?: return RunOutcome(
                "",
                false,
                "the Blender scene scripts in blender/ were not run: 'blender' is not on this machine's PATH",
            )
        val log = StringBuilder()
        val previewDir = Files.createTempDirectory("appcoder-blender-").toFile()
        // BLENDER_USER_RESOURCES points Blender at a fresh folder inside the temporary directory,
        // so it is deleted together with the previews.
        val userResources = previewDir.resolve(".blender-user")
        userResources.mkdirs()
        val env = mapOf("BLENDER_USER_RESOURCES" to userResources.absolutePath)
        // One deadline covers every scene, so a slow early scene leaves less time for later ones;
        // export runs get their own budget.
        val deadline = buildDeadline()
        var allClean = true
        val exports = mutableListOf<VerifyExport>()
        try {
            for (scene in scenes) {
                val command = listOf(blender) + ExecutorConfig.sceneCommand(scene.absolutePath)
                // Each scene receives the shared preview directory and its file name without
                // extension through the environment.
                val sceneEnv = env + mapOf(
                    "APPCODER_BLENDER_PREVIEWS" to previewDir.absolutePath,
                    "APPCODER_BLENDER_SCENE" to scene.nameWithoutExtension,
                )
                // A scene that reaches the deadline ends the whole run. The previews made so far
                // are collected while building the return value, before the finally block deletes
                // the directory.
                val sceneRun = runProcess(command, root, sceneEnv, deadline)
                    ?: return RunOutcome(
                        log.toString(),
                        false,
                        timedOut = true,
                        previews = collectPreviews(previewDir, "blender", emptyList(), log),
                    )
                val relative = scene.relativeTo(root).path
                // Only the last line with the report prefix counts. A payload that is not a JSON
                // object leaves report null, which fails the scene.
                val report = sceneRun.output.lineSequence()
                    .lastOrNull { it.startsWith("APPCODER_SCENE_REPORT ") }
                    ?.removePrefix("APPCODER_SCENE_REPORT ")
                    ?.let { runCatching { Json.Default.parseToJsonElement(it).jsonObject }.getOrNull() }
                val problems = report.stringList("problems")
                // Deprecation lines are trimmed and deduplicated; they are logged but do not
                // affect sceneClean.
                val deprecations = sceneRun.output.lineSequence()
                    .filter { "DeprecationWarning" in it }
                    .map { it.trim() }
                    .distinct()
                    .toList()
                val sceneClean = sceneRun.exitCode == 0 && report != null && problems.isEmpty()
                allClean = allClean && sceneClean
                log.append("executor: step blender scene $relative (exit ${sceneRun.exitCode})\n")
                // The full scene output goes into the log only when the exit code is nonzero or no
                // report was found.
                if (sceneRun.exitCode != 0 || report == null) log.append(sceneRun.output).append('\n')
                if (report != null) {
                    val version = (report["blender"] as? JsonPrimitive)?.contentOrNull
                    val engine = (report["engine"] as? JsonPrimitive)?.contentOrNull
                    // A missing version or engine prints as null, and frames prints in its raw
                    // JSON form.
                    log.append("scene: blender $version engine $engine frames ${report["frames"]}\n")
                    report.stringList("previews").forEach { log.append("preview: $it\n") }
                }
                problems.forEach { log.append("scene problem: $it\n") }
                report.stringList("notes").forEach { log.append("scene note: $it\n") }
                deprecations.forEach {
                    log.append("scene deprecation (still runs, removed in a later Blender): $it\n")
                }

                // A scene may declare exports in a sibling file; they run only after the scene passed.
                val exportsFile = scene.resolveSibling(ExecutorConfig.exportsFileName(scene.name))
                // The exports file must be a regular file and not a symbolic link; otherwise the
                // scene simply has no exports.
                if (!exportsFile.isFile || Files.isSymbolicLink(exportsFile.toPath())) continue
                if (!sceneClean) {
                    log.append("executor-note: exports in ${exportsFile.relativeTo(root).path} skipped: the scene failed its check\n")
                    continue
                }
                // export-work is emptied before each export run. Because it is a subdirectory, the
                // PNGs written there stay out of the top-level listing that collectPreviews reads.
                val exportWork = previewDir.resolve("export-work")
                exportWork.deleteRecursively()
                exportWork.mkdirs()
                // The export environment overrides the preview directory and adds the exports
                // file, the project root and the per-project ledger path.
                val exportEnv = sceneEnv + mapOf(
                    "APPCODER_BLENDER_PREVIEWS" to exportWork.absolutePath,
                    "APPCODER_BLENDER_EXPORTS" to exportsFile.absolutePath,
                    "APPCODER_PROJECT_ROOT" to root.absolutePath,
                    "APPCODER_EXPORT_LEDGER" to exportLedger(root).absolutePath,
                )
                val exportCommand = listOf(blender) + ExecutorConfig.exportCommand(scene.absolutePath)
                // Exports get their own five-minute budget.
                val exportRun = runProcess(exportCommand, root, exportEnv, System.currentTimeMillis() + 300000L)
                // A timed-out export marks the run unclean, but the loop goes on to the next
                // scene.
                if (exportRun == null) {
                    allClean = false
                    log.append("export problem: the exports of $relative ran past 5 minutes and were stopped; any output it had not finished was discarded. Declare fewer or smaller frames.\n")
                    continue
                }
                val exportReport = exportRun.output.lineSequence()
                    .lastOrNull { it.startsWith("APPCODER_EXPORT_REPORT ") }
                    ?.removePrefix("APPCODER_EXPORT_REPORT ")
                    ?.let { runCatching { Json.Default.parseToJsonElement(it).jsonObject }.getOrNull() }
                val exportProblems = exportReport.stringList("problems")
                // Entries without a kind or a target are dropped, and a missing or non-numeric
                // byte count becomes 0.
                val sceneExports = (exportReport?.get("exports") as? JsonArray).orEmpty().mapNotNull { element ->
                    val entry = element as? JsonObject ?: return@mapNotNull null
                    val kind = (entry["kind"] as? JsonPrimitive)?.contentOrNull ?: return@mapNotNull null
                    val target = (entry["target"] as? JsonPrimitive)?.contentOrNull ?: return@mapNotNull null
                    val bytes = (entry["bytes"] as? JsonPrimitive)?.contentOrNull?.toLongOrNull() ?: 0L
                    VerifyExport(kind, target, bytes)
                }
                // The export run must meet the same rule as the scene: exit 0, a parseable report
                // and no problems.
                allClean = allClean && exportRun.exitCode == 0 && exportReport != null && exportProblems.isEmpty()
                log.append("executor: step blender exports $relative (exit ${exportRun.exitCode})\n")
                if (exportRun.exitCode != 0 || exportReport == null) log.append(exportRun.output).append('\n')
                sceneExports.forEach { log.append("export: ${it.kind} ${it.path} (${it.bytes} bytes)\n") }
                exportProblems.forEach { log.append("export problem: $it\n") }
                exports.addAll(sceneExports)
            }
            log.append(
                if (allClean) "executor: ${scenes.size} Blender scene(s) ran and rendered previews.\n"
                else "executor: a Blender scene failed; see the steps above.\n",
            )
            // Exports from all scenes are returned together with the previews left in the
            // top-level directory.
            return RunOutcome(
                log.toString(),
                allClean,
                previews = collectPreviews(previewDir, "blender", emptyList(), log),
                exports = exports,
            )
        } finally {
            if (!previewDir.deleteRecursively()) {
                System.err.println("executor: could not remove Blender preview directory $previewDir")
            }
        }
    }

    /**
     * Combines a scene outcome with an optional base result. When Blender was not found, the base
     * comes back with the message added as a note and as an unverified step, keeping at most eight
     * steps; without a base the job becomes no-target. Otherwise the logs are concatenated and
     * success needs both sides. Unverified stays set only when the scenes passed and the base was
     * unverified.
     */
    private fun mergeScenes(job: VerifyJob, scenes: RunOutcome, base: VerifyJobResult?): VerifyJobResult {
        val notRun = scenes.notRun
        if (notRun != null) {
            if (base == null) return noTarget(job, notRun)
            return base.copy(
                output = (base.output + "\nexecutor-note: " + notRun + "\n").takeLast(OUTPUT_MAX),
                unverifiedSteps = (base.unverifiedSteps + notRun).take(8),
            )
        }
        val log = StringBuilder(base?.output?.let { "$it\n" } ?: "").append(scenes.log)
        val artifacts = base?.artifacts.orEmpty() + scenes.previews
        // Base artifacts come first. Example: three base artifacts and three scene previews log
        // two omitted and keep the three base artifacts plus the first scene preview.
        if (artifacts.size > 4) {
            log.append("executor-note: ${artifacts.size - 4} scene preview(s) omitted: artifact count limit\n")
        }
        val success = scenes.passed && (base?.success ?: true)
        // The result's exports come from the scene outcome alone.
        return buildResult(job, success, log.toString(), scenes.passed && (base?.unverified ?: false))
            .copy(
                artifacts = artifacts.take(4),
                unverifiedSteps = base?.unverifiedSteps.orEmpty(),
                exports = scenes.exports,
            )
    }

    /**
     * Runs the job's tasks, or the scope's default tasks when the job lists none. A probe whose
     * command starts with ./gradlew adds its remaining arguments, and duplicates are removed in
     * first-seen order. Example: tasks [a, b] and probe command [./gradlew, b, c] give a, b, c.
     */
    private suspend fun runGradleTasks(
        job: VerifyJob,
        root: File,
        scope: VerifyScope,
        probe: ExecutorConfig.ProjectKind?,
    ): VerifyJobResult {
        val gradlew = root.resolve("gradlew")
        val tasks = job.tasks.ifEmpty { ExecutorConfig.verifyTasksFor(scope) }
        val webTasks = probe?.command?.takeIf { it.first() == "./gradlew" }?.drop(1).orEmpty()
        val all = (tasks + webTasks).distinct()
        // Every argument must pass isRecognizedGradleArg before anything starts; one rejected
        // argument fails the whole job.
        val disallowed = all.firstOrNull { !ExecutorConfig.isRecognizedGradleArg(it) }
        if (disallowed != null) return failureResult(job, "task not allow-listed for client executor: '$disallowed'")
        // The wrapper runs by absolute path. --no-daemon is omitted when daemons are reused, and
        // runProcess then spares the daemon after a clean exit.
        val command = buildList {
            add(gradlew.absolutePath)
            addAll(all)
            add("--console=plain")
            if (!reuseGradleDaemon) add("--no-daemon")
        }
        // A timeout reports no build log, since the output of a stopped run is not kept.
        val run = runProcess(command, root, emptyMap(), buildDeadline()) ?: return timeoutResult(job)
        return buildResult(job, run.exitCode == 0, run.output)
    }

    /** Installs the dependencies of a package.json project and runs its verification scripts. */
    private suspend fun runPackageScripts(job: VerifyJob, root: File, scope: VerifyScope): VerifyJobResult {
        fun appendStep(log: StringBuilder, step: String, result: ProcessResult) {
            log.append("executor: step $step (exit ${result.exitCode})\n").append(result.output).append('\n')
        }

        // A missing, unreadable or invalid package.json fails the job before anything runs.
        val manifest = runCatching {
            Json.Default.parseToJsonElement(root.resolve("package.json").readText()).jsonObject
        }.getOrElse { return failureResult(job, "package.json is not valid JSON: ${it.message}") }
        val scripts = (manifest["scripts"] as? JsonObject)?.keys.orEmpty()
        // Each entry of verifyCommandsFor is a list of alternative script names. The first
        // declared alternative is picked, and groups with no declared alternative are skipped.
        val planned = ExecutorConfig.verifyCommandsFor(scope).mapNotNull { candidates ->
            candidates.firstOrNull { it in scripts }
        }
        if (planned.isEmpty()) {
            return noTarget(
                job,
                "package.json declares none of the scripts a verification runs (" +
                    ExecutorConfig.verifyCommandsFor(scope).flatten().joinToString(", ") + "); no build ran",
            )
        }
        val exists: (String) -> Boolean = { root.resolve(it).exists() }
        val declared = (manifest["packageManager"] as? JsonPrimitive)?.contentOrNull
        // The manager comes from the packageManager field, then from a matching lockfile on disk.
        // A lockfile from yarnLockfiles with neither match ends the job as no-target; otherwise
        // npm is used.
        val manager = ExecutorConfig.PackageManager.findByName(declared)
            ?: ExecutorConfig.PackageManager.findByLockfileMatching(exists)
            ?: run {
                val foreign = ExecutorConfig.yarnLockfiles.firstOrNull(exists)
                if (foreign != null) {
                    return noTarget(job, "the project is locked with $foreign, which this executor does not drive; no build ran")
                }
                ExecutorConfig.PackageManager.NPM
            }
        // The manager's executable is resolved to an absolute path, and every later command starts
        // with it.
        val executable = findOnPath(manager.executable)
            ?: return noTarget(job, "'${manager.executable}' is not on this machine's PATH; no build ran")
        // One deadline covers the install and all scripts, so each step gets whatever time the
        // earlier ones left.
        val deadline = buildDeadline()
        val log = StringBuilder()
        val hasLockfile = manager.lockfiles.any(exists)
        // With a lockfile, a frozen install runs first; without one, only the relaxed install
        // below runs.
        val frozen = if (hasLockfile) {
            runProcess(listOf(executable) + manager.frozenInstallArgs, root, ExecutorConfig.telemetryEnvDefaults, deadline)
        } else {
            null
        }
        if (frozen != null) appendStep(log, "install (frozen lockfile)", frozen)
        if (frozen == null || frozen.exitCode != 0) {
            // frozen is null here with a lockfile only when the frozen install timed out. A failed
            // frozen install instead falls through to the relaxed install with a note.
            if (frozen == null && hasLockfile) return timeoutResult(job, log)
            if (hasLockfile) {
                log.append("executor-note: the lockfile does not match package.json; verified against freshly resolved dependencies. The lockfile is not updated by this run.\n")
            }
            val install = runProcess(listOf(executable) + manager.relaxedInstallArgs, root, ExecutorConfig.telemetryEnvDefaults, deadline)
                ?: return timeoutResult(job, log)
            appendStep(log, "install", install)
            if (install.exitCode != 0) {
                log.append("executor: step install failed (exit ${install.exitCode})\n")
                return buildResult(job, false, log.toString())
            }
        }
        for (script in planned) {
            // The first element of the manager's run command is replaced by the resolved
            // executable path.
            val command = listOf(executable) + manager.buildRunCommand(script).drop(1)
            val step = runProcess(command, root, ExecutorConfig.telemetryEnvDefaults, deadline)
                ?: return timeoutResult(job, log)
            appendStep(log, "run $script", step)
            // The first failing script stops the run, and later scripts are not attempted.
            if (step.exitCode != 0) {
                log.append("executor: step $script failed (exit ${step.exitCode})\n")
                return buildResult(job, false, log.toString())
            }
        }
        log.append("executor: ${manager.executable} ran ${planned.joinToString(", ")}; all passed.\n")
        return buildResult(job, true, log.toString())
    }

    /**
     * Every call starts a fresh 10-minute budget from now.
     */
    private fun buildDeadline() = System.currentTimeMillis() + BUILD_TIMEOUT_MS

    /** Runs [command] until it exits or [deadline] passes; null means it was stopped. */
    private suspend fun runProcess(
        command: List<String>,
        dir: File,
        env: Map<String, String>,
        deadline: Long,
    ): ProcessResult? {
        // Stops every process the command spawned; a reused Gradle daemon survives a clean exit.
        fun stopProcessTree(process: Process, spawned: MutableSet<ProcessHandle>) {
            // Descendants still visible are added to those recorded earlier, so children seen
            // during the run are stopped even if they are no longer listed.
            process.descendants().use { stream -> stream.forEach { spawned.add(it) } }
            // Daemons are spared only after the command has exited. While it is still running, as
            // after a timeout, every recorded process is killed, daemon or not.
            val keepDaemons = reuseGradleDaemon && !process.isAlive
            for (handle in spawned) {
                if (handle.isAlive && (!keepDaemons || !isGradleDaemon(handle))) {
                    handle.destroyForcibly()
                }
            }
            if (process.isAlive) process.destroyForcibly()
        }

        // A deadline that has already passed returns null without starting anything, which callers
        // treat as a timeout.
        val remaining = deadline - System.currentTimeMillis()
        if (remaining <= 0L) return null
        // stderr is merged into stdout, so the output is a single stream.
        val builder = ProcessBuilder(command).directory(dir).redirectErrorStream(true)
        builder.environment().putAll(env)
        val process = builder.start()
        // Closing stdin gives the command end of input at once, so a child that reads stdin does
        // not wait for it.
        process.outputStream.close()
        val spawned = LinkedHashSet<ProcessHandle>()
        val output = try {
            // withTimeoutOrNull yields null once remaining milliseconds elapse, which becomes this
            // method's null result.
            withTimeoutOrNull(remaining) {
                // The read runs in its own coroutine so the pipe keeps draining while the loop
                // below polls; a command that fills the pipe buffer would otherwise stall.
                val reading = CoroutineScope(Dispatchers.IO).async {
                    val text = process.inputStream.bufferedReader().readText()
                    process.waitFor()
                    text
                }
                try {
                    // Children are recorded while the command runs, and those still holding the
                    // pipe after it exits are stopped, so the read ends.
                    runInterruptible(Dispatchers.IO) {
                        // Polls every 100 ms, adding any new descendants, until the command exits.
                        do {
                            process.descendants().use { stream -> stream.forEach { spawned.add(it) } }
                        } while (!process.waitFor(100, TimeUnit.MILLISECONDS))
                    }
                    stopProcessTree(process, spawned)
                    reading.await()
                } finally {
                    // Killing the tree ends the blocked read when the timeout cancels us.
                    if (!reading.isCompleted) stopProcessTree(process, spawned)
                }
            }
        } finally {
            // Runs on every exit path, including exceptions, so the recorded tree is stopped
            // before the call returns.
            stopProcessTree(process, spawned)
        }
        if (output == null) return null
        // exitValue can be read here because output is non-null only after process.waitFor
        // returned inside the read.
        return ProcessResult(process.exitValue(), output)
    }

    /**
     * Keeps only the last OUTPUT_MAX characters of output, so the end of a long log survives.
     */
    private fun buildResult(
        job: VerifyJob,
        success: Boolean,
        output: String,
        unverified: Boolean = false,
    ): VerifyJobResult {
        // Compile errors are parsed from the output by BuildFailureSummary, keeping those tied to
        // a file and at most 100. The field is null when none remain.
        val diagnostics = BuildFailureSummary.parse(output).compileErrors
            .filter { it.file.isNotEmpty() }
            .take(MAX_COMPILE_ERRORS)
        return VerifyJobResult(
            job.jobId,
            success,
            output.takeLast(OUTPUT_MAX),
            diagnostics.takeIf { it.isNotEmpty() },
            unverified = unverified,
        )
    }

    /**
     * Always a failure with no diagnostics. trim drops the leading newline when log is empty, and
     * a long log keeps its tail.
     */
    private fun timeoutResult(job: VerifyJob, log: CharSequence = "") =
        VerifyJobResult(
            job.jobId,
            false,
            "$log\nexecutor: build exceeded 10 minutes and was stopped".trim().takeLast(OUTPUT_MAX),
            null,
        )

    /**
     * No-target results fail and are marked unverified.
     */
    private fun noTarget(job: VerifyJob, message: String) =
        VerifyJobResult(job.jobId, false, "executor: $NO_TARGET: $message", null, unverified = true)

    /**
     * Plain failures carry only the message and do not set unverified.
     */
    private fun failureResult(job: VerifyJob, message: String) =
        VerifyJobResult(job.jobId, false, "executor: $message", null)

    /**
     * A process whose command line cannot be read is not treated as a daemon, so it is killed.
     */
    private fun isGradleDaemon(handle: ProcessHandle): Boolean =
        handle.info().commandLine().orElse("").contains("org.gradle.launcher.daemon.bootstrap.GradleDaemon")

    private class ProcessResult(val exitCode: Int, val output: String)

    /**
     * notRun is set only when Blender was missing and nothing ran; a timed-out outcome may still
     * carry previews.
     */
    private class RunOutcome(
        val log: String,
        val passed: Boolean,
        val notRun: String? = null,
        val timedOut: Boolean = false,
        val previews: List<VerifyArtifact> = emptyList(),
        val exports: List<VerifyExport> = emptyList(),
    )

    companion object {
        // Caps how long the blender --version call may run.
        private const val BLENDER_VERSION_TIMEOUT_SECONDS = 20L
        // Captures the two- or three-part dotted number that follows the word Blender.
        private val BLENDER_VERSION = Regex("Blender\\s+(\\d+\\.\\d+(?:\\.\\d+)?)")
        private const val OUTPUT_MAX = 60000
        private const val MAX_COMPILE_ERRORS = 100
        private const val BUILD_TIMEOUT_MS = 600000L
        private const val NO_TARGET = "no supported verification target"

        // The syntax-only fallback, run with the project root as the working directory. It walks
        // the tree in sorted order, skips VCS, virtualenv, cache, node_modules and .gradle
        // folders, and fails on a directory or file symlink. It also fails past 10000 entries,
        // 1000 .py files, a file over 1 MiB or 10 MiB in total; each file is read one byte past
        // the limit so an oversized one is caught. Files are compiled, never executed, and any
        // syntax error exits nonzero.
        private val PYTHON_SYNTAX_CHECK = """
            import os, pathlib, sys
            root = pathlib.Path.cwd()
            ignored = {'.git', '.hg', '.svn', '.venv', 'venv', '__pycache__', 'node_modules', '.gradle'}
            count = 0
            total = 0
            entries = 0
            def fail(message):
                sys.exit('executor: ' + message)
            def walk_error(error):
                raise error
            for folder, dirs, files in os.walk(root, followlinks=False, onerror=walk_error):
                dirs[:] = sorted(d for d in dirs if d not in ignored)
                entries += len(dirs) + len(files)
                if entries > 10000:
                    fail('Python syntax scan exceeded 10000 entries; no complete verification')
                for name in dirs:
                    if (pathlib.Path(folder) / name).is_symlink():
                        fail('directory symlink in source tree; no complete verification')
                for name in sorted(files):
                    if not name.endswith('.py'):
                        continue
                    path = pathlib.Path(folder) / name
                    if path.is_symlink() or not path.is_file():
                        fail('Python source must be a regular file without symlinks')
                    count += 1
                    if count > 1000:
                        fail('Python syntax scan exceeded 1000 files; no complete verification')
                    with path.open('rb') as source:
                        data = source.read(1048577)
                    total += len(data)
                    if len(data) > 1048576 or total > 10485760:
                        fail('Python source exceeds syntax-check byte limits; no complete verification')
                    compile(data, str(path.relative_to(root)), 'exec', dont_inherit=True)
            if count == 0:
                fail('no supported verification target: no gradlew, package.json or Python source; do not add unrelated build tooling')
            print('Python syntax check passed for %d source files. No program execution or behavioral verification was performed.' % count)
        """.trimIndent()

        // lazy runs the Blender probe at most once, on the first blenderSummary call.
        private val blenderVersion: Lazy<String?> = lazy { detectBlenderVersion() }

        // Passes the detected version, or null when Blender is missing or unresponsive, to
        // ExecutorConfig for the description.
        fun blenderSummary(): String = ExecutorConfig.describeBlender(blenderVersion.value)

        /** Per-project ledger of Blender exports, keyed by a hash of the project's canonical path. */
        private fun exportLedger(root: File): File {
            // Hashes the canonical path with SHA-256 and keeps the first 32 hex characters, so
            // paths that resolve to the same canonical path share one ledger.
            val digest = MessageDigest.getInstance("SHA-256").digest(root.canonicalPath.toByteArray(Charsets.UTF_8))
            val key = digest.joinToString("") { "%02x".format(it) }.take(32)
            val ledger = File(System.getProperty("user.home"), ".cache/appcoder/blender-exports/$key.json")
            ledger.parentFile.mkdirs()
            return ledger
        }

        // Returns the absolute path of the first PATH entry holding an executable regular file
        // with exactly this name. Blank entries are skipped, and an unset PATH gives null.
        private fun findOnPath(name: String): String? =
            (System.getenv("PATH") ?: "").split(File.pathSeparatorChar)
                .asSequence()
                .filter { it.isNotBlank() }
                .map { File(it, name) }
                .firstOrNull { it.isFile && it.canExecute() }
                ?.absolutePath

        private fun detectBlenderVersion(): String? {
            val blender = findOnPath("blender") ?: return null
            return runCatching {
                val process = ProcessBuilder(blender, "--version").redirectErrorStream(true).start()
                process.outputStream.close()
                // A Blender that does not exit within the timeout is killed and reports no
                // version.
                if (!process.waitFor(BLENDER_VERSION_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                    process.destroyForcibly()
                    null
                } else {
                    // Any exception from starting or reading the process becomes null through
                    // runCatching.
                    BLENDER_VERSION.find(process.inputStream.bufferedReader(Charsets.UTF_8).readText())
                        ?.groupValues
                        ?.get(1)
                }
            }.getOrNull()
        }
    }
}

/**
 * A null receiver, a missing key or a non-array value gives an empty list. Non-primitive elements
 * and JSON nulls are dropped.
 */
private fun JsonObject?.stringList(key: String): List<String> =
    (this?.get(key) as? JsonArray)?.mapNotNull {
        (it as? JsonPrimitive)?.contentOrNull
    }.orEmpty()
