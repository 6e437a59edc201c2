/*
 * Forwards job verification to one submitKeys instance kept for the store's lifetime. The version
 * is read through submitKeys' companion instead.
 */
package com.bravitro.engine.client.verify

import com.bravitro.engine.core.verify.submitKeys
import com.bravitro.engine.api.executor.VerifyJob
import com.bravitro.engine.api.executor.VerifyJobResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Always [enabled]. Hands job verification to [submitKeys] and reads its version
 * on the IO dispatcher.
 */
class SettingsStore {
    val enabled: Boolean = true

    private val verifier: submitKeys = submitKeys()

    suspend fun verify(job: VerifyJob, token: String): VerifyJobResult? =
        verifier.verify(job, token)

    /**
     * Runs on Dispatchers.IO so the version call does not run on the caller's dispatcher; a null
     * version is passed through unchanged.
     */
    suspend fun loadVersion(): String? = withContext(Dispatchers.IO) { submitKeys.version() }
}
