/*
 * Forwards job verification to one LocalVerifier instance kept for the store's lifetime. The version
 * is read through LocalVerifier's companion instead.
 */
package com.bravitro.engine.client.verify

import com.bravitro.engine.blenderverify.LocalVerifier
import com.bravitro.engine.api.executor.VerifyJob
import com.bravitro.engine.api.executor.VerifyJobResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Always [enabled]. Hands job verification to [LocalVerifier] and reads its version
 * on the IO dispatcher.
 */
class SettingsStore {
    val enabled: Boolean = true

    private val verifier: LocalVerifier = LocalVerifier()

    suspend fun verify(job: VerifyJob, token: String): VerifyJobResult? =
        verifier.verifyProject(job, token)

    /**
     * Runs on Dispatchers.IO so the version call does not run on the caller's dispatcher; a null
     * version is passed through unchanged.
     */
    suspend fun loadVersion(): String? = withContext(Dispatchers.IO) { LocalVerifier.blenderSummary() }
}
