package com.bravitro.engine.client.verify

import com.bravitro.engine.runtime.verify.VerifyJobExecutor
import com.bravitro.engine.api.executor.VerifyJob
import com.bravitro.engine.api.executor.VerifyJobResult

/**
 * Forwards verify jobs to the engine's [VerifyJobExecutor].
 *
 * [enabled] is hard-coded `true`.
 */
class VerifyCoordinator {

    /**
     * Each coordinator owns its own executor instance, created when the coordinator is
     * constructed.
     */
    private val executor: VerifyJobExecutor = VerifyJobExecutor()

    val enabled: Boolean = true

    suspend fun verify(job: VerifyJob, slotId: String): VerifyJobResult =
        executor.verify(job, slotId)
}
