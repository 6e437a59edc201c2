package com.bravitro.engine.browser

import com.bravitro.engine.api.executor.CompileError
import com.bravitro.engine.api.executor.VerifyJob
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

class VerifyExecutorTest {
    @Test
    fun `a gradle build that fails to compile reports its compile errors`() = runBlocking {
        val project = Files.createTempDirectory("gradle-project").toFile()
        // The script prints a failed-task line and one Kotlin error line, then exits 1; only the
        // error line is expected among the structured errors.
        project.resolve("gradlew").apply {
            writeText(
                "#!/bin/sh\necho '> Task :compileKotlin FAILED'\n" +
                    "echo 'e: file:///p/src/Main.kt:3:5 Unresolved reference: foo'\nexit 1\n",
            )
            setExecutable(true)
        }

        val result = VerifyExecutor().verify(VerifyJob("job-1"), project.path)

        assertFalse(result.success)
        assertEquals(listOf(CompileError("/p/src/Main.kt", 3, 5, "Unresolved reference: foo")), result.structuredErrors)
    }

    @Test
    fun `a build that leaves a background child holding its output still finishes`() = runBlocking {
        val project = Files.createTempDirectory("gradle-project").toFile()
        project.resolve("gradlew").apply {
            // `sleep 30 &` leaves a child that inherits the script's output after the script
            // itself exits, about one second in.
            writeText(
                "#!/bin/sh\nsleep 30 &\nsleep 1\n" +
                    "echo 'e: file:///p/src/Main.kt:3:5 Unresolved reference: foo'\nexit 1\n",
            )
            setExecutable(true)
        }
        val started = System.currentTimeMillis()

        val result = VerifyExecutor().verify(VerifyJob("job-3"), project.path)

        // The 20 s bound sits below the 30 s sleep, so this fails if verify waits for the
        // background child to close the output.
        assertTrue(System.currentTimeMillis() - started < 20_000)
        assertEquals(listOf(CompileError("/p/src/Main.kt", 3, 5, "Unresolved reference: foo")), result.structuredErrors)
    }

    @Test
    fun `a task outside the allow-list is refused before anything runs`() = runBlocking {
        val project = Files.createTempDirectory("gradle-project").toFile()
        project.resolve("gradlew").apply { writeText("#!/bin/sh\ntouch ran\n"); setExecutable(true) }

        val result = VerifyExecutor().verify(VerifyJob("job-2", tasks = listOf("publish")), project.path)

        assertEquals("executor: task not allow-listed for client executor: 'publish'", result.output)
        // The script would create `ran` if it were started, so its absence shows the refusal came
        // before any process ran.
        assertFalse(project.resolve("ran").exists())
    }
}
