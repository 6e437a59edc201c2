package com.bravitro.engine.client.verify

import com.bravitro.engine.blenderverify.LocalVerifier
import com.bravitro.engine.api.executor.VerifyJob
import com.bravitro.engine.api.executor.VerifyJobResult

/**
 * Forwards verify jobs to the engine's verifier, [LocalVerifier].
 *
 * [enabled] is hard-coded `true`.
 */
class VerifyCoordinator {

    /**
     * Each coordinator owns its own executor instance, created when the coordinator is
     * constructed.
     */
    private val executor: LocalVerifier = LocalVerifier()

    val enabled: Boolean = true

    suspend fun verify(job: VerifyJob, slotId: String): VerifyJobResult =
        executor.verifyProject(job, slotId)
}
