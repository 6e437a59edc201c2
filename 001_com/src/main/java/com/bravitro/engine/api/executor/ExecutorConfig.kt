package com.bravitro.engine.api.executor

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

object ExecutorConfig {

  const val maxAttempts: Int = 4

  const val maxInlineBytes: Int = 128 * 1024

  /**
   * Length of the Base64 text for maxInlineBytes bytes, with padding: every 3 bytes become 4
   * characters, rounded up. For example, 131072 bytes give 43692 groups, or 174768 characters.
   */
  const val maxBase64Length: Int = (maxInlineBytes + 2) / 3 * 4

  const val maxNameLength: Int = 128

  const val probeInputFileName: String = "web-probe-input.json"

  /** Substrings of a failed render backend's output. */
  val renderBackendFailureMarkers: List<String> =
    listOf(
      "RenderBackendWebGpu: No appropriate GPUAdapter found.",
      "Failed creating render backend WebGPU",
    )

  private val gradleOptionFlags: Set<String> =
    setOf(
      "--console=plain",
      "--no-daemon",
      "--stacktrace",
      "--full-stacktrace",
      "--info",
      "--warning-mode=none",
      "-q",
      "--quiet",
      "--offline",
      "--rerun-tasks",
    )

  private val buildTaskNames: List<String> =
    listOf("compile", "assemble", "build", "link", "check", "test", "classes", "kotlin", "metadata")

  /** Comma-separated tool names. */
  const val supportedToolNames: String = "gradle,node,python-syntax,blender"

  /** Task names accepted besides the build-task prefixes: jar, klib, help and the Gradle project kinds' own tasks. */
  private val gradleSkipTargets: Set<String> = (setOf("jar", "klib", "help") + ProjectKind.entries.filter { it.command.first() == "./gradlew" }.flatMap { it.command.drop(1) }).mapTo(mutableSetOf(), String::lowercase)

  /** Yarn's lockfile names. */
  val yarnLockfiles: List<String> = listOf("yarn.lock")

  // Environment variables that turn off telemetry and colored output.
  val telemetryEnvDefaults: Map<String, String> =
    mapOf(
      "CI" to "true",
      "NO_COLOR" to "1",
      "FORCE_COLOR" to "0",
      "ASTRO_TELEMETRY_DISABLED" to "1",
      "NEXT_TELEMETRY_DISABLED" to "1",
      "NUXT_TELEMETRY_DISABLED" to "1",
      "WRANGLER_SEND_METRICS" to "false",
    )

  /** The tool id that runs a headless Blender render. */
  const val blenderToolName: String = "blender"

  /** The tool id whose verification is the headless Blender scene render. */
  const val blenderSceneToolId: String = "blender"

  // Headless-render flags; --python-exit-code 1 makes a Python error exit with a non-zero code.
  val blenderArguments: List<String> =
    listOf("-b", "--factory-startup", "-Y", "--offline-mode", "-noaudio", "--python-exit-code", "1")

  /** Environment variable naming the directory the Blender script writes its previews to. */
  const val blenderPreviewsEnvVar: String = "APPCODER_BLENDER_PREVIEWS"

  /** Environment variable naming the scene, used to name each preview (`<scene>_<frame>.png`). */
  const val blenderSceneEnvVar: String = "APPCODER_BLENDER_SCENE"

  /** Marker the Blender script prints before its JSON render report. */
  const val sceneReportPrefix: String = "APPCODER_SCENE_REPORT "

  /** Marker of a Python deprecation notice. */
  const val deprecationWarningMarker: String = "DeprecationWarning"

  /**
   * Blender script that renders the scene's camera at up to three frames, checks with numpy that each PNG
   * is neither fully transparent nor a single colour, caps the render width and samples, and prints one
   * JSON report line after [sceneReportPrefix].
   */
  val blenderReportScript: String =
    """
    |import bpy, json, os
    |s = bpy.context.scene
    |out = os.environ.get("$blenderPreviewsEnvVar", ".")
    |name = os.environ.get("$blenderSceneEnvVar", "scene")
    |r = {"blender": bpy.app.version_string, "engine": s.render.engine, "frames": [s.frame_start, s.frame_end], "previews": [], "problems": []}
    |if s.camera is None:
    |    r["problems"].append("no camera: set scene.camera")
    |elif not any(o.type not in {"CAMERA", "LIGHT", "EMPTY", "SPEAKER", "LIGHT_PROBE"} and o.visible_get() for o in s.objects):
    |    r["problems"].append("nothing to render: no visible object besides cameras and lights")
    |else:
    |    rd = s.render
    |    rd.resolution_percentage = max(1, min(rd.resolution_percentage, 64000 // max(1, rd.resolution_x)))
    |    if rd.engine == "CYCLES":
    |        s.cycles.samples = min(s.cycles.samples, 16)
    |    elif rd.engine == "BLENDER_EEVEE":
    |        s.eevee.taa_render_samples = min(s.eevee.taa_render_samples, 16)
    |    imf = rd.image_settings
    |    if hasattr(imf, "media_type"):
    |        imf.media_type = "IMAGE"
    |    imf.file_format = "PNG"
    |    imf.color_mode = "RGBA"
    |    try:
    |        import numpy
    |    except ImportError:
    |        numpy = None
    |    for f in sorted({s.frame_start, (s.frame_start + s.frame_end) // 2, s.frame_end}):
    |        s.frame_set(f)
    |        path = os.path.join(out, "%s_%04d.png" % (name, f))
    |        rd.filepath = path
    |        bpy.ops.render.render(write_still=True)
    |        if not os.path.isfile(path):
    |            r["problems"].append("frame %d: no image was written" % f)
    |            continue
    |        r["previews"].append(path)
    |        if numpy is not None:
    |            img = bpy.data.images.load(path)
    |            px = numpy.empty(len(img.pixels), dtype=numpy.float32)
    |            img.pixels.foreach_get(px)
    |            bpy.data.images.remove(img)
    |            rgba = px.reshape(-1, 4)
    |            if rgba[:, 3].max() < 0.01:
    |                r["problems"].append("frame %d: the render is fully transparent" % f)
    |            elif rgba[:, :3].mean(axis=1).std() < 0.002:
    |                r["problems"].append("frame %d: the render is a single colour" % f)
    |print("$sceneReportPrefix" + json.dumps(r))
    """.trimMargin()

  /** Marker the Blender export script prints before its JSON export report. */
  const val exportReportPrefix: String = "APPCODER_EXPORT_REPORT "

  /**
   * Blender script that writes the exports the scene's exports file (`{"exports":[{"kind","target"}]}`)
   * declares, inside the project root only; a target that exists and no earlier export wrote (per the
   * project's export ledger) is not overwritten. Prints one JSON report line after [exportReportPrefix].
   */
  val blenderExportScript: String =
    """
    |import bpy, json, os
    |s = bpy.context.scene
    |root = os.path.realpath(os.environ["APPCODER_PROJECT_ROOT"])
    |ledger_path = os.environ["APPCODER_EXPORT_LEDGER"]
    |ledger = json.load(open(ledger_path)) if os.path.isfile(ledger_path) else {}
    |r = {"exports": [], "problems": []}
    |def still(path, e):
    |    s.frame_set(int(e.get("frame", s.frame_start)))
    |    s.render.image_settings.file_format = "PNG"
    |    s.render.filepath = path
    |    bpy.ops.render.render(write_still=True)
    |ops = {
    |    "glb": lambda path, e: bpy.ops.export_scene.gltf(filepath=path, export_format="GLB"),
    |    "gltf": lambda path, e: bpy.ops.export_scene.gltf(filepath=path, export_format="GLTF_SEPARATE"),
    |    "fbx": lambda path, e: bpy.ops.export_scene.fbx(filepath=path),
    |    "obj": lambda path, e: bpy.ops.wm.obj_export(filepath=path),
    |    "png": still,
    |}
    |for e in json.load(open(os.environ["APPCODER_BLENDER_EXPORTS"])).get("exports", []):
    |    kind, target = e.get("kind"), str(e.get("target", ""))
    |    path = os.path.realpath(os.path.join(root, target))
    |    if kind not in ops:
    |        r["problems"].append("%s: unknown export kind %r" % (target, kind))
    |    elif not path.startswith(root + os.sep):
    |        r["problems"].append("%s: the target is outside the project" % target)
    |    elif os.path.exists(path) and target not in ledger:
    |        r["problems"].append("%s: exists and was not written by an export; not overwritten" % target)
    |    else:
    |        os.makedirs(os.path.dirname(path), exist_ok=True)
    |        ops[kind](path, e)
    |        if not os.path.isfile(path):
    |            r["problems"].append("%s: no file was written" % target)
    |            continue
    |        ledger[target] = os.path.getsize(path)
    |        r["exports"].append({"kind": kind, "target": target, "bytes": ledger[target]})
    |json.dump(ledger, open(ledger_path, "w"))
    |print("$exportReportPrefix" + json.dumps(r))
    """.trimMargin()

  /** Blender's arguments after the executable that run [scene] headless and print its render report. */
  fun sceneCommand(scene: String): List<String> =
    blenderArguments + listOf("--python", scene, "--python-expr", blenderReportScript)

  /** Blender's arguments after the executable that run [scene] headless and write its declared exports. */
  fun exportCommand(scene: String): List<String> =
    blenderArguments + listOf("--python", scene, "--python-expr", blenderExportScript)

  /** The exports file beside a scene script: `hero.py` declares its exports in `hero.exports.json`. */
  fun exportsFileName(scene: String): String = scene.removeSuffix(".py") + ".exports.json"

  /** One line naming the Blender this machine runs scenes with, or that none was found. */
  fun describeBlender(version: String?): String =
    if (version == null) "$blenderToolName: not found on PATH; scenes are not run" else "$blenderToolName $version"

  /**
   * Detects the project kind the executor can build/verify, or null when it cannot. Reads project files
   * through [readFile], which returns null when the workspace has no such file.
   */
  fun detectKind(readFile: (String) -> String?): ProjectKind? {
    // A Gradle build file decides the result on its own. An unrecognized Gradle project returns
    // null even if it also has a package.json.
    val gradle = readFile("build.gradle.kts") ?: readFile("build.gradle")
    if (gradle != null) {
      val catalog = readFile("gradle/libs.versions.toml").orEmpty()
      // The version catalog is searched along with the build script, because the library may be
      // declared only there. The match ignores case, but the JS-target checks below look at the
      // build script alone and are case-sensitive.
      val deps = (gradle + catalog).lowercase()
      // Order matters: a project matching both "korge" and "kool" is classed as KORGE.
      return when {
        "korge" in deps && (gradle.contains("targetJs") || gradle.contains("jsBrowserDistribution")) -> ProjectKind.KORGE
        "kool" in deps && (Regex("""\bbrowser\s*(?:\(|\{)""").containsMatchIn(gradle) || gradle.contains("jsBrowserDistribution")) -> ProjectKind.KOOL
        else -> null
      }
    }

    // Any failure here returns null: a missing package.json, JSON that does not parse, or a top
    // level that is not an object.
    val root = readFile("package.json")?.let { runCatching { Json.parseToJsonElement(it) }.getOrNull() } as? JsonObject ?: return null
    // A Three.js project needs the library as a dependency and a build script.
    fun depends(section: String) = (root[section] as? JsonObject)?.containsKey("three") == true
    val hasScript = (root["scripts"] as? JsonObject)?.containsKey("build") == true
    return ProjectKind.THREEJS.takeIf { (depends("dependencies") || depends("devDependencies")) && hasScript }
  }

  /** The Gradle tasks run to verify a project at [scope]. */
  fun verifyTasksFor(scope: VerifyScope): List<String> = when (scope) {
    // COMPILE only assembles. BUILD_AND_CHECK adds Gradle's `check` lifecycle task, which usually
    // includes tests.
    VerifyScope.COMPILE -> listOf("assemble")
    VerifyScope.BUILD_AND_CHECK -> listOf("assemble", "check")
  }

  /** The groups of script names run to verify a project at [scope]. */
  fun verifyCommandsFor(scope: VerifyScope): List<List<String>> = when (scope) {
    // Each inner list holds alternative script names for one step, and the steps run in order. For
    // example, `check` or `typecheck` runs first, then `build`.
    VerifyScope.COMPILE -> listOf(listOf("check", "typecheck"), listOf("build"))
    VerifyScope.BUILD_AND_CHECK -> listOf(listOf("check", "typecheck"), listOf("build"), listOf("test"))
  }

  /**
   * Whether a Gradle argument is allowed: a recognized switch, or a task whose name starts with a build
   * task-name prefix or is otherwise accepted.
   */
  fun isRecognizedGradleArg(arg: String): Boolean = if (arg.startsWith("-")) {
    // Switches must match exactly. A flag carrying a value, such as "--warning-mode=all", is
    // rejected unless that exact string is listed.
    arg in gradleOptionFlags
  } else {
    // Only the last path segment is checked, so ":app:assembleDebug" is judged as "assembledebug",
    // and its prefix "assemble" accepts it.
    val name = arg.substringAfterLast(':').lowercase()
    // A prefix match also accepts any task that merely begins with a listed word. For example,
    // "testFoo" and "buildAnything" both pass.
    buildTaskNames.any { name.startsWith(it) } || name in gradleSkipTargets
  }

  /** Whether a workspace file is a Python script to syntax-check: a `.py` file not starting with an underscore. */
  fun isPythonScriptFile(name: String): Boolean = name.endsWith(".py") && !name.startsWith("_")

  /**
   * The build system a workspace uses: Gradle when it has `gradlew`, else Node when it has package.json,
   * else null.
   */
  fun detectBuildSystem(detect: (String) -> Boolean): BuildSystem? = when {
    // A project with both files counts as Gradle, because `gradlew` is checked first.
    detect("gradlew") -> BuildSystem.GRADLE
    detect("package.json") -> BuildSystem.NODE
    else -> null
  }

  /** The build systems the executor can drive. */
  enum class BuildSystem { GRADLE, NODE }

  /**
   * By default a kind is built with `./gradlew jsBrowserDistribution` and publishes from the
   * Gradle production executable folder. Only THREEJS overrides the command.
   */
  enum class ProjectKind(
    val label: String,
    val command: List<String> = listOf("./gradlew", "jsBrowserDistribution"),
    val distPath: String = "build/dist/js/productionExecutable/",
  ) {
    KORGE("KorGE"),

    KOOL("Kool", distPath = "dist/js/"),

    THREEJS("Three.js", listOf("npm", "run", "build"), "dist/"),
    ;

    /** The command as one space-separated line. */
    val commandLine: String get() = command.joinToString(" ")

    /** The engine's id, its name in lower case. */
    val id: String get() = name.lowercase()

    /** The browser probe's 640x480 viewport in 8x16-pixel terminal cells. */
    val widthCells: Int get() = 640 / 8
    val heightCells: Int get() = 480 / 16
  }

  /**
   * One Node package manager the executor drives: the lockfiles that pin it, and its frozen and relaxed
   * install arguments.
   */
  enum class PackageManager(
    val executable: String,
    /** The lockfiles that pin this manager. */
    val lockfiles: List<String>,
    val frozenInstallArgs: List<String>,
    val relaxedInstallArgs: List<String>,
  ) {
    /**
     * Every manager installs with lifecycle scripts turned off, in both frozen and relaxed modes.
     */
    PNPM("pnpm", listOf("pnpm-lock.yaml"), listOf("install", "--frozen-lockfile", "--ignore-scripts"), listOf("install", "--no-frozen-lockfile", "--ignore-scripts")),
    /**
     * npm has no frozen-lockfile flag. `ci` installs strictly from the lockfile, while `install`
     * may update it.
     */
    NPM("npm", listOf("package-lock.json", "npm-shrinkwrap.json"), listOf("ci", "--ignore-scripts", "--no-audit", "--no-fund"), listOf("install", "--ignore-scripts", "--no-audit", "--no-fund")),
    BUN("bun", listOf("bun.lock", "bun.lockb"), listOf("install", "--frozen-lockfile", "--ignore-scripts"), listOf("install", "--ignore-scripts")),
    ;

    fun buildRunCommand(script: String): List<String> = listOf(executable, "run", script)

    companion object {
      /** Finds the manager named in a packageManager field value: `npm@<version>` → npm. */
      fun findByName(name: String?): PackageManager? = name?.substringBefore('@')?.trim()?.lowercase()?.let { token -> entries.find { it.executable == token } }

      /** The first manager with a lockfile name matching [predicate]. */
      fun findByLockfileMatching(predicate: (String) -> Boolean): PackageManager? = entries.find { manager -> manager.lockfiles.any(predicate) }
    }
  }
}
