/*
 * Verifies a project directory by picking a toolchain from the files it contains and running it as
 * child processes under one wall-clock deadline. verify prefers a Gradle wrapper build, then a
 * Node script run from package.json, and runs any Blender scene scripts in blender/ on top of that
 * result; with none of these it falls back to a Python syntax scan marked unverified. Every
 * external command goes through runProcess, which merges stderr, kills the whole process tree and
 * returns null once the deadline passes. Results are assembled by buildResult and its timeout,
 * failure and no-target variants, and preview PNGs from web or Blender runs are attached as base64
 * artifacts by collectPreviews.
 */
package com.bravitro.engine.browser

import com.bravitro.engine.api.executor.CompileError
import com.bravitro.engine.api.executor.VerifyArtifact
import com.bravitro.engine.api.executor.VerifyJob
import com.bravitro.engine.api.executor.VerifyJobResult
import com.bravitro.engine.api.executor.ExecutorConfig
import com.bravitro.engine.api.executor.ExecutorConfig.PackageManager
import com.bravitro.engine.api.executor.ExecutorConfig.ProjectKind
import com.bravitro.engine.api.executor.VerifyScope
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.file.Files
import java.util.Base64
import javax.imageio.ImageIO
import kotlin.coroutines.cancellation.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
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
 * Builds and verifies projects on this machine.
 *
 * It runs the project's own Gradle wrapper rather than whatever `gradle` happens
 * to be installed here. Commands are assembled from nothing but the allow-listed
 * task names of [ExecutorConfig] and the fixed verify check commands (exact
 * match) — the caller tells this machine WHICH allow-listed verification to
 * run, never WHAT to run.
 *
 * Threading: verification blocks for minutes; it runs on [Dispatchers.IO].
 */
internal class VerifyExecutor(private val reuseGradleDaemon: Boolean = false) {

    /** Runs the verification [job] asks for in the project at [projectPath]. */
    suspend fun verify(job: VerifyJob, projectPath: String): VerifyJobResult = withContext(Dispatchers.IO) {
        val projectDir = File(projectPath)
        // Scenes are found before the build so a Blender run can be layered on the build's result
        // below; a project with both gradlew and package.json is treated as Gradle only, because
        // the first matching branch wins.
        val scenes = findBlenderScenes(projectDir)
        val built = when {
            // A job without a scope is verified at COMPILE scope; the null check means no extra
            // verify-check tasks are added to the job's or scope's tasks.
            projectDir.resolve("gradlew").isFile -> runGradleVerification(job, projectDir, job.scope ?: VerifyScope.COMPILE, null)
            projectDir.resolve("package.json").isFile -> runNodeVerification(job, projectDir, job.scope ?: VerifyScope.COMPILE)
            else -> null
        }
        when {
            // When scene scripts exist they decide the final result, with the Gradle or Node
            // result passed in as the previous result whose output and artifacts they extend, or
            // null when neither ran.
            scenes.isNotEmpty() -> runBlenderScenes(job, projectDir, scenes, built)
            built != null -> built
            else -> {
                // Without a recognized build, the embedded script scans the source tree; python3
                // runs in isolated mode (-I), without importing site (-S), without writing
                // bytecode (-B) and unbuffered (-u), with no extra environment.
                val check = runProcess(
                    command = listOf("python3", "-I", "-S", "-B", "-u", "-c", SYNTAX_CHECK_SCRIPT),
                    dir = projectDir,
                    env = emptyMap(),
                    deadline = deadlineMillis(),
                ) ?: return@withContext failureResult(job, "Python syntax check did not finish before the deadline")
                // Even a passing syntax check is flagged unverified, because the script only
                // compiles sources and runs nothing; any non-zero exit, including the script's own
                // fail() through sys.exit, makes it a failure.
                buildResult(job, check.exitCode == 0, check.output, unverified = true)
            }
        }
    }

    // ── Web targets ───────────────────────────────────────────────────────────

    /** Runs the browser probe against the check's entry; the PNGs it leaves become artifacts. */
    internal suspend fun runWebProbe(
        job: VerifyJob,
        projectDir: File,
        check: ProjectKind,
        previous: VerifyJobResult,
    ): VerifyJobResult {
        // Each probe gets a fresh temporary directory, so PNGs from earlier runs cannot be
        // collected; the finally block removes it whether the probe returns or throws.
        val outDir = java.nio.file.Files.createTempDirectory("appcoder-web-probe-").toFile()
        try {
            val inputs = projectDir.resolve("web-probe-input.json")
            // The probe targets the check's distPath inside the project, and web-probe-input.json
            // is passed only when it exists, otherwise null.
            val probe = BrowserProbe.saveArtifacts(projectDir.resolve(check.distPath), outDir, inputs.takeIf { it.exists() })
            // The previous result's output is kept and the probe's verdict, problems and console
            // errors are appended after it, so one log covers the build and the probe.
            val output = StringBuilder(previous.output)
                .append("\nexecutor: web probe ").append(probe.verdict).append('\n')
            probe.problems.forEach { output.append("web problem: $it\n") }
            probe.consoleErrors.forEach { output.append("browser error: $it\n") }
            // Artifacts of the previous result come first, so they count toward the four-artifact
            // limit before any web preview.
            val artifacts = collectPreviews(outDir, "web", previous.artifacts, output)

            // Success needs a PASS verdict; an UNVERIFIED verdict fails the job and also marks it
            // unverified, while any other verdict just fails it.
            return buildResult(
                job,
                probe.verdict == BrowserProbe.Verdict.PASS,
                output.toString(),
                probe.verdict == BrowserProbe.Verdict.UNVERIFIED,
            ).copy(artifacts = artifacts)
        } finally {
            // A failed cleanup is only reported on stderr; it does not change the returned result.
            if (!outDir.deleteRecursively()) {
                System.err.println("executor: could not remove web preview directory $outDir")
            }
        }
    }

    /** Adds the directory's PNGs to the job's artifacts, within the transport's limits. */
    private fun collectPreviews(
        dir: File,
        prefix: String,
        existing: List<VerifyArtifact>,
        output: StringBuilder,
    ): List<VerifyArtifact> {
        // Starts from a copy of the existing artifacts, so the caller's list is not modified and
        // the cap counts them too.
        val artifacts = existing.toMutableList()
        // PNG matching ignores case and files are taken in name order, so which previews survive
        // the cap is deterministic; a directory that cannot be listed yields no files.
        for (file in dir.listFiles().orEmpty().filter { it.extension.equals("png", true) }.sortedBy { it.name }) {
            // Once four artifacts exist every further PNG is skipped with a note; for example two
            // existing artifacts leave room for two previews, and later files in name order are
            // omitted.
            if (artifacts.size >= 4) {
                output.append("executor-note: preview ${file.name} omitted: artifact count limit\n")
                continue
            }
            // The symlink test comes before isFile because isFile follows links and would accept a
            // link to a regular file.
            if (Files.isSymbolicLink(file.toPath()) || !file.isFile) {
                // Only regular PNG files become artifacts.
                output.append("executor-note: preview ${file.name} omitted: not a regular PNG file\n")
                continue
            }
            // A null here means too large, undecodable or not shrinkable enough; the note is
            // written and the loop moves on without failing the job.
            val bytes = readPreviewImage(file, output) ?: run {
                output.append("executor-note: preview ${file.name} omitted: unreadable or exceeds preview limits\n")
                continue
            }
            // The name is prefixed by its source, such as web-shot.png, and cut to 128 characters;
            // the bytes travel base64-encoded.
            artifacts += VerifyArtifact(
                "$prefix-${file.name}".take(128),
                "image/png",
                Base64.getEncoder().encodeToString(bytes),
            )
        }
        return artifacts
    }

    /** Reads a preview, scaling it down until it fits the transport size; null when it cannot be sent. */
    private fun readPreviewImage(file: File, output: StringBuilder): ByteArray? {
        // Reading at most one byte past the limit detects a file over 2,097,152 bytes without
        // loading it whole, and such a file is refused.
        val maxBytes = 2_097_152
        val reader = FileInputStream(file)
        val bytes = reader.use { it.readNBytes(maxBytes + 1) }
        if (bytes.size > maxBytes) return null
        // Files of at most 131,072 bytes are sent unchanged without decoding; only larger ones are
        // decoded and re-encoded smaller.
        if (bytes.size <= 131_072) {
            return bytes
        }
        return try {
            // The image is decoded from the bytes already read rather than the file again, so the
            // size check above applies to what is decoded.
            val probeStream = ImageIO.createImageInputStream(ByteArrayInputStream(bytes))
            // An image with no ImageIO reader is dropped; the early null return exits
            // readPreviewImage from inside use, which still closes the stream.
            probeStream.use { probe ->
                val imageReader = ImageIO.getImageReaders(probe).asSequence().firstOrNull() ?: return null
                try {
                    imageReader.setInput(probe)
                    // Dimensions come from the header before any pixels are decoded, and the Long
                    // product cannot overflow; 4096x4096 is exactly 16,777,216 pixels and allowed,
                    // while 4097x4096 is refused.
                    if (imageReader.getWidth(0).toLong() * imageReader.getHeight(0) > 16_777_216L) return null
                    var image = imageReader.read(0)
                    var encoded: ByteArray
                    // Each pass shrinks both sides to three quarters and re-encodes as PNG until
                    // the bytes are at most 131,072; for example 2000x1000 becomes 1500x750, then
                    // 1125x562, and so on.
                    do {
                        // This ends the loop: at one pixel, three quarters rounds to 0 and is
                        // coerced back to 1, so the size would stop shrinking.
                        if (image.width <= 1 || image.height <= 1) return null
                        val width = (image.width * 3 / 4).coerceAtLeast(1)
                        val height = (image.height * 3 / 4).coerceAtLeast(1)
                        // Drawing into a new ARGB image of the target size performs the scaling;
                        // the graphics context is disposed even when drawing throws.
                        val smaller = java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB)
                        val graphics = smaller.createGraphics()
                        try {
                            graphics.drawImage(image, 0, 0, smaller.width, smaller.height, null)
                        } finally {
                            graphics.dispose()
                        }
                        image = smaller
                        encoded = java.io.ByteArrayOutputStream().use { stream ->
                            ImageIO.write(image, "png", stream)
                            stream.toByteArray()
                        }
                    } while (encoded.size > 131_072)
                    // The note records the final size so the log explains why the preview differs
                    // from the file that was rendered.
                    output.append("executor-note: preview ${file.name} reduced to ${image.width}x${image.height} for transport\n")
                    encoded
                } finally {
                    // The reader is disposed on every exit, including the early null returns
                    // inside the loop.
                    imageReader.dispose()
                }
            }
        } catch (e: IOException) {
            // Only IOException is caught here; the preview is then dropped and the error message
            // kept in the output.
            output.append("executor-note: cannot encode preview ${file.name}: ${e.message}\n")
            null
        }
    }

    // ── Blender targets ───────────────────────────────────────────────────────

    internal fun findBlenderScenes(projectDir: File): List<File> =
        projectDir.resolve("blender").listFiles()
            .orEmpty()
            .filter { it.isFile && ExecutorConfig.isPythonScriptFile(it.name) }
            .sortedBy { it.name }

    /**
     * Runs each Blender scene script against the project. A script prints a
     * JSON report line and renders preview PNGs to a scratch directory, which
     * become the job's artifacts.
     */
    internal suspend fun runBlenderScenes(
        job: VerifyJob,
        projectDir: File,
        scenes: List<File>,
        previous: VerifyJobResult?,
    ): VerifyJobResult {
        // A previous build's output is carried over with a separating newline; without a previous
        // result the log starts empty.
        val output = StringBuilder(previous?.output?.plus("\n") ?: "")
        // Without blender on PATH nothing runs: a previous build result is returned with a note
        // appended, otherwise the job ends as a no-target, unverified failure.
        val blender = findExecutable("blender") ?: run {
            val note = "${scenes.size} Blender scene script(s) in blender/ were not run: " +
                "'blender' is not on this machine's PATH"
            return previous?.copy(output = output.toString() + "executor-note: $note\n") ?: noTargetResult(job, note)
        }
        // One scratch directory holds both the previews and a private Blender user-resources
        // folder, and the finally block deletes it.
        val scratch = java.nio.file.Files.createTempDirectory("appcoder-blender-").toFile()
        try {
            val blenderHome = scratch.resolve(".blender-user").apply { mkdirs() }
            // BLENDER_USER_RESOURCES points Blender's user resources into the scratch folder
            // instead of the machine's own.
            val sceneEnvironment = mapOf("BLENDER_USER_RESOURCES" to blenderHome.absolutePath)
            // All scenes share one deadline, so the total time of the whole run is bounded, not
            // each scene separately.
            val deadline = deadlineMillis()
            var allPassed = true

            for (scene in scenes) {
                // The scene script and then the report script are passed through Blender's
                // --python and --python-expr options, after the fixed arguments from
                // ExecutorConfig.
                val command = listOf(blender) +
                    ExecutorConfig.blenderArguments +
                    listOf("--python", scene.absolutePath, "--python-expr", ExecutorConfig.blenderReportScript)
                // Each scene learns the preview directory and its own name through environment
                // variables; every scene writes into the same scratch directory.
                val result = runProcess(
                    command = command,
                    dir = projectDir,
                    env = sceneEnvironment + mapOf(
                        "APPCODER_BLENDER_PREVIEWS" to scratch.absolutePath,
                        "APPCODER_BLENDER_SCENE" to scene.nameWithoutExtension,
                    ),
                    deadline = deadline,
                )
                // On timeout the previews already rendered are still attached, and the timeout
                // result keeps the log gathered so far.
                if (result == null) {
                    val artifacts = collectPreviews(scratch, "blender", previous?.artifacts.orEmpty(), output)
                    return timeoutResult(job, output).copy(artifacts = artifacts)
                }

                val relativePath = scene.relativeTo(projectDir).path
                // Only the last line with the report prefix counts, so an earlier line with the
                // same prefix is overridden; text that is not a JSON object leaves report null.
                val report = result.output.lineSequence()
                    .lastOrNull { it.startsWith("APPCODER_SCENE_REPORT ") }
                    ?.removePrefix("APPCODER_SCENE_REPORT ")
                    ?.let { runCatching { Json.parseToJsonElement(it).jsonObject }.getOrNull() }
                // JSON null entries are dropped, other primitives are kept as their text, and
                // non-primitive entries are ignored; a missing or non-array field means no
                // problems.
                val reportedProblems = (report?.get("problems") as? JsonArray)
                    ?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
                    .orEmpty()
                // A script that ran but called a removed or deprecated Blender API
                // still passes; surface those lines so they are corrected before
                // they break in a later Blender release.
                val deprecations = result.output.lineSequence()
                    .filter { it.contains("DeprecationWarning") }
                    .map { it.trim() }
                    .distinct()
                    .toList()

                // A scene passes only with exit 0, a parsed report and no problems; after one
                // failure allPassed stays false but the remaining scenes still run.
                allPassed = allPassed && result.exitCode == 0 && report != null && reportedProblems.isEmpty()
                output.append("executor: step blender scene $relativePath (exit ${result.exitCode})\n")
                // The full output is shown only for a crash or a missing report.
                if (result.exitCode != 0 || report == null) output.append(result.output).append('\n')
                if (report != null) {
                    // Missing report fields print as null, and frames is printed as raw JSON, so a
                    // string value keeps its quotes.
                    output.append("scene: blender ${(report["blender"] as? JsonPrimitive)?.contentOrNull} ")
                        .append("engine ${(report["engine"] as? JsonPrimitive)?.contentOrNull} ")
                        .append("frames ${report["frames"]}\n")
                    (report["previews"] as? JsonArray)?.forEach {
                        output.append("preview: ${(it as? JsonPrimitive)?.contentOrNull}\n")
                    }
                }
                reportedProblems.forEach { output.append("scene problem: $it\n") }
                deprecations.forEach {
                    output.append("scene deprecation (still runs, removed in a later Blender): $it\n")
                }
            }

            output.append(
                if (allPassed) "executor: ${scenes.size} Blender scene(s) ran and rendered previews.\n"
                else "executor: a Blender scene failed; see the steps above.\n",
            )
            // Previews are collected once after all scenes, so every scene's PNGs compete for the
            // same artifact slots in name order.
            val artifacts = collectPreviews(scratch, "blender", previous?.artifacts.orEmpty(), output)

            // Success needs every scene to pass and the previous build, if any, to have succeeded;
            // the result is unverified only when scenes passed and the previous result was already
            // unverified, so without one it counts as verified.
            return buildResult(
                job,
                allPassed && (previous?.success ?: true),
                output.toString(),
                allPassed && (previous?.unverified ?: false),
            ).copy(artifacts = artifacts)
        } finally {
            if (!scratch.deleteRecursively()) {
                System.err.println("executor: could not remove Blender preview directory $scratch")
            }
        }
    }

    // ── Gradle targets ────────────────────────────────────────────────────────

    /** Allow-listed Gradle tasks via the project's own wrapper. */
    internal suspend fun runGradleVerification(
        job: VerifyJob,
        projectDir: File,
        scope: VerifyScope,
        check: ProjectKind?,
    ): VerifyJobResult {
        val wrapper = projectDir.resolve("gradlew")
        // The job's own tasks replace the scope defaults when given, and a check starting with
        // ./gradlew adds its remaining words; distinct drops repeats but keeps first-seen order,
        // so no tasks at COMPILE scope plus ./gradlew lint gives the scope tasks followed by lint.
        val tasks = (job.tasks.ifEmpty { ExecutorConfig.verifyTasksFor(scope) } +
            // An exact Gradle verify check: `./gradlew <task...>`.
            check?.command?.takeIf { it.first() == "./gradlew" }?.drop(1).orEmpty()).distinct()
        // Every word, whether from the job, the scope or the check, must pass
        // isRecognizedGradleArg; the first that fails refuses the job before any process starts.
        tasks.firstOrNull { !ExecutorConfig.isRecognizedGradleArg(it) }?.let {
            return failureResult(job, "task not allow-listed for client executor: '$it'")
        }

        // The wrapper is run by absolute path, and --console=plain keeps Gradle's rich progress
        // rendering out of the captured output.
        val command = buildList {
            add(wrapper.absolutePath)
            addAll(tasks)
            add("--console=plain")
            // Without daemon reuse, no Gradle daemon is left running after the build.
            if (!reuseGradleDaemon) add("--no-daemon")
        }
        // No extra environment is added; a null from runProcess becomes a timeout result with no
        // earlier output.
        val result = runProcess(command, projectDir, env = emptyMap(), deadline = deadlineMillis())
            ?: return timeoutResult(job)
        // Only the exit code decides success; buildResult then extracts compile errors from the
        // output.
        return buildResult(job, result.exitCode == 0, result.output)
    }

    // ── Node / web targets ────────────────────────────────────────────────────

    /**
     * A Node project is verified with its own toolchain: install its dependencies
     * with the package manager it declares or is locked with, then run its own
     * verification scripts. A project that declares none of them has nothing
     * this executor can run, and says so.
     */
    internal suspend fun runNodeVerification(
        job: VerifyJob,
        projectDir: File,
        scope: VerifyScope,
    ): VerifyJobResult {
        // A package.json that cannot be read, is not JSON or is not an object fails the job with
        // the underlying message.
        val manifest = runCatching {
            Json.parseToJsonElement(projectDir.resolve("package.json").readText()).jsonObject
        }.getOrElse { return failureResult(job, "package.json is not valid JSON: ${it.message}") }

        // Only the script names are read, never their contents.
        val scripts = (manifest["scripts"] as? JsonObject)?.keys.orEmpty()
        // verifyCommandsFor gives groups of alternative script names; from each group the first
        // one the manifest declares runs, and groups with none are skipped, so groups
        // [[build],[test, check]] against scripts {build, check} run build then check.
        val scriptsToRun = ExecutorConfig.verifyCommandsFor(scope).mapNotNull { running ->
            running.firstOrNull { it in scripts }
        }
        // With no runnable script the job is no-target and unverified, and the message lists every
        // accepted name.
        if (scriptsToRun.isEmpty()) {
            return noTargetResult(
                job,
                "package.json declares none of the scripts a verification runs " +
                    "(${ExecutorConfig.verifyCommandsFor(scope).flatten().joinToString(", ")}); no build ran",
            )
        }

        // The manager is chosen in order: one named by the packageManager field, then one whose
        // lockfile exists, then a refusal when a yarn lockfile exists, else npm.
        val packageManager = PackageManager.findByName(
            (manifest["packageManager"] as? JsonPrimitive)?.contentOrNull,
        ) ?: PackageManager.findByLockfileMatching { projectDir.resolve(it).exists() } ?: run {
            // Locked, but with a manager this executor does not drive — say so
            // rather than installing from the registry over the pinned set.
            ExecutorConfig.yarnLockfiles.firstOrNull { projectDir.resolve(it).exists() }?.let { lockfile ->
                return noTargetResult(
                    job,
                    "the project is locked with $lockfile, which this executor does not drive; no build ran",
                )
            }
            PackageManager.NPM
        }
        // A missing executable makes the job no-target and unverified rather than a build failure.
        val tool = findExecutable(packageManager.executable)
            ?: return noTargetResult(job, "'${packageManager.executable}' is not on this machine's PATH; no build ran")

        // Install and every script share one deadline; a timeout at any step returns the log
        // gathered so far.
        val deadline = deadlineMillis()
        val output = StringBuilder()

        // Install from the lockfile when there is one; a plain install covers a missing or stale lockfile.
        val hasLockfile = packageManager.lockfiles.any { projectDir.resolve(it).exists() }
        // needInstall stays true unless a frozen install succeeds.
        var needInstall = true
        if (hasLockfile) {
            val locked = runProcess(
                listOf(tool) + packageManager.frozenInstallArgs,
                projectDir,
                ExecutorConfig.telemetryEnvDefaults,
                deadline,
            ) ?: return timeoutResult(job, output)
            output.appendStep("install (frozen lockfile)", locked)
            // A stale lockfile fails the frozen install; dependencies are then
            // resolved freshly instead.
            if (locked.exitCode != 0) {
                output.append(
                    "executor-note: the lockfile does not match package.json; verified against " +
                        "freshly resolved dependencies. The lockfile is not updated by this run.\n",
                )
            } else {
                needInstall = false
            }
        }
        if (needInstall) {
            // Runs when no lockfile exists or the frozen install failed; its failure ends the job
            // before any script runs.
            val plain = runProcess(
                listOf(tool) + packageManager.relaxedInstallArgs,
                projectDir,
                ExecutorConfig.telemetryEnvDefaults,
                deadline,
            ) ?: return timeoutResult(job, output)
            output.appendStep("install", plain)
            if (plain.exitCode != 0) {
                output.append("executor: step install failed (exit ${plain.exitCode})\n")
                return buildResult(job, success = false, output = output.toString())
            }
        }

        // Scripts run in the chosen order and the first failure stops the rest.
        for (script in scriptsToRun) {
            // The first word of buildRunCommand's result is replaced by the absolute tool path
            // found above, so that path is the program that runs.
            val step = runProcess(
                listOf(tool) + packageManager.buildRunCommand(script).drop(1),
                projectDir,
                ExecutorConfig.telemetryEnvDefaults,
                deadline,
            ) ?: return timeoutResult(job, output)
            output.appendStep("run $script", step)
            if (step.exitCode != 0) {
                output.append("executor: step $script failed (exit ${step.exitCode})\n")
                return buildResult(job, success = false, output = output.toString())
            }
        }
        output.append("executor: ${packageManager.executable} ran ${scriptsToRun.joinToString(", ")}; all passed.\n")
        return buildResult(job, success = true, output = output.toString())
    }

    // ── Process execution ─────────────────────────────────────────────────────

    internal class ProcessResult(val exitCode: Int, val output: String)

    /**
     * The deadline is absolute wall-clock time, so callers running several steps create it once
     * and pass it to each.
     */
    internal fun deadlineMillis(): Long = System.currentTimeMillis() + BUILD_TIMEOUT_MS

    /** Runs one command, merging stderr into output; null when the deadline passes. */
    internal suspend fun runProcess(
        command: List<String>,
        dir: File,
        env: Map<String, String>,
        deadline: Long,
    ): ProcessResult? {
        // A deadline that has already passed means no process is started at all.
        val remainingMillis = deadline - System.currentTimeMillis()
        if (remainingMillis <= 0) return null
        // Merging stderr into stdout lets one reader drain everything in order; env is added on
        // top of the inherited environment, not in place of it.
        val process = ProcessBuilder(command)
            .directory(dir)
            .redirectErrorStream(true)
            .apply { environment().putAll(env) }
            .start()
        process.outputStream.close() // a build must never read a prompt from us

        // Descendants are recorded while the process lives, because children that outlive the
        // parent can no longer be reached through it.
        val descendants = linkedSetOf<ProcessHandle>()
        val completed = try {
            // withTimeoutOrNull yields null when the remaining time runs out, which callers treat
            // as a timeout.
            withTimeoutOrNull(remainingMillis) {
                coroutineScope {
                    // Reading runs concurrently with the wait below, so the child never stalls on
                    // a full pipe while the code waits for its exit.
                    val output = CoroutineScope(Dispatchers.IO).async {
                        process.inputStream.bufferedReader().use { it.readText() }
                    }
                    try {
                        // runInterruptible lets the timeout interrupt the blocking waitFor; each
                        // 100 ms poll also refreshes the descendant set.
                        runInterruptible(Dispatchers.IO) {
                            do {
                                process.descendants().use { it.forEach(descendants::add) }
                            } while (!process.waitFor(100, TimeUnit.MILLISECONDS))
                        }
                        // Children still holding the pipe after the build exited are ended so the read finishes.
                        killProcessTree(process, descendants)
                        output.await()
                    } catch (e: CancellationException) {
                        // Ending the tree closes the pipe so the reader above can finish.
                        killProcessTree(process, descendants)
                        throw e
                    }
                }
            }
        } finally {
            // The finally block kills the tree on every path, including exceptions other than
            // cancellation; after earlier kills it only reaches processes still alive.
            killProcessTree(process, descendants)
        }
        // Output exists only after waitFor returned true, so the process has exited and exitValue
        // does not throw.
        return completed?.let { ProcessResult(process.exitValue(), it) }
    }

    /** Kills the whole process tree: a stopped Gradle build must not leave compilers behind. */
    internal fun killProcessTree(process: Process, knownDescendants: MutableSet<ProcessHandle>) {
        // Descendants visible at this moment join the known set, so children that appeared since
        // the last poll are killed too.
        process.descendants().use { descendants -> descendants.forEach(knownDescendants::add) }
        // Daemons are spared only with daemon reuse and after the launcher exited; during a
        // timeout the launcher is still alive, so daemons are killed as well.
        val preserveDaemon = reuseGradleDaemon && !process.isAlive
        knownDescendants
            .filter { it.isAlive && (!preserveDaemon || !isGradleDaemon(it)) }
            .forEach(ProcessHandle::destroyForcibly)
        if (process.isAlive) process.destroyForcibly()
    }

    /** Whether [process] is a Gradle daemon, which is spared when daemons are reused and the build has exited. */
    private fun isGradleDaemon(process: ProcessHandle): Boolean =
        process.info().commandLine()
            .orElse("")
            .contains("org.gradle.launcher.daemon.bootstrap.GradleDaemon")

    // ── Result plumbing ───────────────────────────────────────────────────────

    internal fun buildResult(job: VerifyJob, success: Boolean, output: String, unverified: Boolean = false): VerifyJobResult {
        // Only compile errors tied to a file are kept, at most 100, and they are parsed from the
        // full output before it is truncated.
        val compileErrors = BuildFailureSummary.parse(output)
            .compileErrors
            .filter { it.file.isNotEmpty() }
            .take(MAX_COMPILE_ERRORS)
        // The output keeps only its last 60,000 characters, so the end of a long log is what is
        // sent; an empty error list is sent as null.
        return VerifyJobResult(
            job.jobId,
            success,
            output.takeLast(MAX_OUTPUT_CHARS),
            compileErrors.takeIf(List<CompileError>::isNotEmpty),
            unverified = unverified,
        )
    }

    /**
     * Timeout results keep earlier step output, add a line giving the budget in minutes, 10 for
     * 600,000 ms, and are trimmed and cut like other output; they carry no compile errors.
     */
    private fun timeoutResult(job: VerifyJob, output: CharSequence = ""): VerifyJobResult = VerifyJobResult(
        job.jobId,
        false,
        (output.toString() + "\nexecutor: build exceeded ${BUILD_TIMEOUT_MS / 60_000} minutes and was stopped")
            .trim().takeLast(MAX_OUTPUT_CHARS),
        null,
    )

    /**
     * No-target results are failures marked unverified, which separates nothing-could-be-checked
     * from a build that ran and failed.
     */
    internal fun noTargetResult(job: VerifyJob, message: String): VerifyJobResult = VerifyJobResult(
        job.jobId,
        false,
        "executor: no supported verification target: $message",
        null,
        unverified = true,
    )

    /**
     * Failure results are not marked unverified: the job was refused or could not start.
     */
    private fun failureResult(job: VerifyJob, message: String): VerifyJobResult = VerifyJobResult(
        job.jobId,
        false,
        "executor: $message",
        null,
    )

    /** First executable literally named [name] on PATH, or null. */
    private fun findExecutable(name: String): String? {
        // An unset PATH searches nothing and blank entries are skipped; the first regular,
        // executable file in PATH order wins.
        return (System.getenv("PATH") ?: "")
            .split(File.pathSeparatorChar)
            .filter(String::isNotBlank)
            .map { File(it, name) }
            .firstOrNull { it.isFile && it.canExecute() }
            ?.absolutePath
    }

    /**
     * Each step logs a header line with its exit code, followed by its full output.
     */
    private fun StringBuilder.appendStep(step: String, result: ProcessResult) {
        append("executor: step $step (exit ${result.exitCode})\n").append(result.output).append('\n')
    }

    /**
     * The embedded script fails on more than 10,000 walked entries, more than 1,000 .py files, any
     * file over 1,048,576 bytes or 10,485,760 bytes in total, and on any symlinked directory or
     * .py file; it only compiles each file, and prints its pass line after all compiled.
     */
    companion object {
        private const val MAX_OUTPUT_CHARS = 60_000
        private const val MAX_COMPILE_ERRORS = 100

        /** Wall-clock budget shared by all steps of one verification. */
        private const val BUILD_TIMEOUT_MS = 10 * 60_000L
        private const val NO_TARGET_MESSAGE = "no supported verification target"

        // Each file is read before it is compiled, so the size limit applies to exactly
        // what is compiled; os.walk(followlinks=False) does not descend into symlinked directories.
        internal val SYNTAX_CHECK_SCRIPT =
            """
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
    }
}
