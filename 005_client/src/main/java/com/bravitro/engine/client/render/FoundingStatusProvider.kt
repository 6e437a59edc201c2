package com.bravitro.engine.client.render

import com.bravitro.engine.api.founding.FoundingProgrammeState
import com.bravitro.engine.api.founding.FoundingStatusResponse
import com.bravitro.engine.client.billing.founding.FoundingSource

/**
 * A [FoundingSource] that answers both of its requests from a [FoundingStatusResponse]
 * fixed at construction.
 */
internal class FoundingStatusProvider(
    private val status: FoundingStatusResponse,
) : FoundingSource {
    /**
     * Both calls answer from the same response, so places and status can never disagree.
     */
    override suspend fun fetchPlaces(): FoundingProgrammeState = status.programme

    override suspend fun fetchStatus(): FoundingStatusResponse = status
}
