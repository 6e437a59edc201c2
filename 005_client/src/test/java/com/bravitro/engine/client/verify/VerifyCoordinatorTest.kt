/*
 * Runs VerifyCoordinator on throwaway project directories and checks the job id, success flag,
 * output and unverified flag it reports for each VerifyJob. One test uses a single Python file.
 * The other uses a browser-target Gradle project whose gradlew always fails, while an older bundle
 * that animates a canvas sits in the build output.
 */
package com.bravitro.engine.client.verify

import com.bravitro.engine.api.executor.VerifyJob
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

class VerifyCoordinatorTest {
    /**
     * Each call creates a new temp directory holding only main.py with the given source.
     */
    private fun project(source: String) = Files.createTempDirectory("local-verify").toFile().apply {
        resolve("main.py").writeText(source)
    }

    @Test
    fun `a verify request runs the verifier on the project and reports its result`() = runBlocking {
        val coordinator = VerifyCoordinator()
        val ok = coordinator.verify(VerifyJob("job-1"), project("print('hi')\n").path)
        assertEquals("job-1", ok.jobId)
        // The output is passed as the assert message, so a failure shows what the verifier
        // printed.
        assertTrue(ok.success, ok.output)
        // A syntax check ran no program, so the result says it is unverified.
        assertTrue(ok.unverified)

        // "def f(:" is invalid Python, so the result must fail and its output must name
        // SyntaxError.
        val broken = coordinator.verify(VerifyJob("job-2"), project("def f(:\n").path)
        assertFalse(broken.success)
        assertTrue("SyntaxError" in broken.output, broken.output)
    }

    @Test
    fun `a web project whose build fails is not passed by the browser probe of an earlier bundle`() = runBlocking {
        // A KorGE project (browser target): its build fails, a moving canvas is left in the bundle from an earlier build.
        val root = Files.createTempDirectory("web-verify").toFile()
        root.resolve("build.gradle.kts").writeText("plugins { id(\"com.soywiz.korge\") }\nkorge { targetJs() }\n")
        // This gradlew prints one compiler error line and exits with status 1. It is marked
        // executable so that it can be run.
        root.resolve("gradlew").apply { writeText("#!/bin/sh\necho 'e: Main.kt:3:5 Unresolved reference: sprite'\nexit 1\n"); setExecutable(true) }
        // The old bundle draws a square moving across a canvas on every frame. The result must
        // still fail and carry the build error.
        root.resolve("build/dist/js/productionExecutable").apply { mkdirs() }.resolve("index.html").writeText(
            "<canvas width=64 height=64></canvas><script>const c = document.querySelector('canvas').getContext('2d');" +
                "(function f(t) { c.fillStyle = '#000'; c.fillRect(0, 0, 64, 64); c.fillStyle = '#fff'; c.fillRect(t / 40 % 48, 8, 16, 16); requestAnimationFrame(f) })(0)</script>",
        )

        val result = VerifyCoordinator().verify(VerifyJob("job-3"), root.path)
        assertFalse(result.success, result.output)
        assertTrue("Unresolved reference: sprite" in result.output, result.output)
    }
}
