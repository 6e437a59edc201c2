package com.bravitro.engine.client.verify

import com.bravitro.engine.api.executor.VerifyJob
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

class VerifyCoordinatorTest {
    private fun project(source: String) = Files.createTempDirectory("local-verify").toFile().apply {
        resolve("main.py").writeText(source)
    }

    @Test
    fun `a verify request runs the verifier on the project and reports its result`() = runBlocking {
        val coordinator = VerifyCoordinator()
        val ok = coordinator.verify(VerifyJob("job-1"), project("print('hi')\n").path)
        assertEquals("job-1", ok.jobId)
        assertTrue(ok.success, ok.output)
        // A syntax check ran no program, so the result says it is unverified.
        assertTrue(ok.unverified)

        val broken = coordinator.verify(VerifyJob("job-2"), project("def f(:\n").path)
        assertFalse(broken.success)
        assertTrue("SyntaxError" in broken.output, broken.output)
    }
}
