/*
 * Runs the blender-verify command end to end in a separate JVM against a temporary project, then
 * reads back the gate file, preview image and log it writes. The tests expect exit code 0 for
 * pass, 1 for fail and 2 when blender can't be found. A directory of executables is put first on
 * PATH for the runs that need blender, and an empty directory serves as PATH to hide it. The last
 * test calls LocalVerifier directly with a gradlew script that leaves a background process behind,
 * and checks that the verify returns well before that process ends.
 */
package com.bravitro.engine.blenderverify

import com.bravitro.engine.api.executor.VerifyJob
import java.io.File
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Runs a command's main in its own JVM (it ends the process) with [path] as PATH; returns the exit code. */
internal fun runMain(mainClass: String, path: String, home: File, vararg args: String): Int {
    // Uses the test JVM's own java binary and classpath, with user.home pointed at home.
    val builder = ProcessBuilder(
        File(System.getProperty("java.home"), "bin/java").path,
        "-Duser.home=${home.path}",
        "-cp", System.getProperty("java.class.path"),
        mainClass, *args,
    ).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD)
    // PATH is replaced rather than extended, so only the given directories are searched.
    builder.environment()["PATH"] = path
    return builder.start().waitFor()
}

class BlenderVerifyTest {
    private val work = Files.createTempDirectory("blender-verify-test").toFile()
    /**
     * Resolved against the working directory of the test run.
     */
    private val stubs = File("../stubs").canonicalPath
    private val withStandIn = stubs + File.pathSeparator + System.getenv("PATH")

    /**
     * Each call writes into the same project directory: one scene script, and an exports file that
     * asks for assets/hero.glb.
     */
    private fun project(scene: String): File = work.resolve("project").apply {
        resolve("blender").mkdirs()
        resolve("blender/hero.py").writeText(scene)
        resolve("blender/hero.exports.json").writeText("""{"exports":[{"kind":"glb","target":"assets/hero.glb"}]}""")
    }

    private fun gate(out: File): JsonObject = Json.parseToJsonElement(out.resolve("blender-gate.json").readText()).jsonObject

    @Test
    fun `a passing scene writes its preview, log, exports and a pass gate`() {
        val project = project("import bpy\nbpy.ops.mesh.primitive_cube_add()\n")
        val out = work.resolve("out")

        assertEquals(0, runMain("com.bravitro.engine.blenderverify.BlenderVerifyKt", withStandIn, work, project.path, out.path))

        // The gate reports the size of the glb written into the project, so the expected bytes
        // value is read from that file.
        assertEquals(
            """{"status":"pass","exit_code":0,"reason":"every scene ran and passed the scene check",""" +
                """"exports":[{"kind":"glb","path":"assets/hero.glb","bytes":${project.resolve("assets/hero.glb").length()}}]}""",
            out.resolve("blender-gate.json").readText().trim(),
        )
        assertTrue(out.resolve("blender-hero_0001.png").length() > 0)
        assertTrue(out.resolve("blender.log").readText().contains("executor: step blender scene blender/hero.py (exit 0)"))
    }

    @Test
    fun `a scene with a syntax error fails and skips its exports`() {
        val project = project("import bpy\ndef broken(:\n")
        val out = work.resolve("out")

        assertEquals(1, runMain("com.bravitro.engine.blenderverify.BlenderVerifyKt", withStandIn, work, project.path, out.path))

        val gate = gate(out)
        assertEquals("fail", gate.getValue("status").jsonPrimitive.content)
        assertTrue(gate.getValue("reason").jsonPrimitive.content.startsWith("scene problem: hero.py:2:"))
        // A failed scene writes no export.
        assertTrue(!project.resolve("assets/hero.glb").exists())
    }

    @Test
    fun `without blender on PATH the scenes are not verified`() {
        val project = project("import bpy\n")
        val out = work.resolve("out")
        val emptyPath = work.resolve("bin").apply { mkdirs() }.path

        assertEquals(2, runMain("com.bravitro.engine.blenderverify.BlenderVerifyKt", emptyPath, work, project.path, out.path))
        assertEquals("unverified", gate(out).getValue("status").jsonPrimitive.content)
    }

    @Test
    fun `a build that leaves a background child holding its output still finishes`() = runBlocking {
        val project = work.resolve("gradle-project").apply { mkdirs() }
        project.resolve("gradlew").apply {
            // The background sleep 30 inherits the script's output and keeps it open for 30 s
            // after the script exits with code 1.
            writeText("#!/bin/sh\nsleep 30 &\nsleep 1\necho 'e: file:///p/src/Main.kt:3:5 Unresolved reference: foo'\nexit 1\n")
            setExecutable(true)
        }
        val started = System.currentTimeMillis()

        val result = LocalVerifier().verifyProject(VerifyJob("job-1"), project.path)

        // Finishing in under 20 s shows that the verifier didn't wait for the background child.
        assertTrue(System.currentTimeMillis() - started < 20_000)
        assertTrue(result.output.contains("Unresolved reference: foo"))
    }
}
