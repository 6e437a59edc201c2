/*
 * Implements ProgrammeSource over one FoundingStatusResponse passed to the constructor, so both
 * fetches answer from the same object.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.api.founding.FoundingProgrammeState
import com.bravitro.engine.api.founding.FoundingStatusResponse
import com.bravitro.engine.client.billing.founding.ProgrammeSource

// Serves one fixed founding-status response instead of fetching it.
private class FoundingStatusSource(private val status: FoundingStatusResponse) : ProgrammeSource {
    /**
     * Returns the response's programme field, which may be null, instead of looking it up
     * separately.
     */
    override suspend fun fetchProgramme(): FoundingProgrammeState? = status.programme

    override suspend fun fetchStatus(): FoundingStatusResponse = status
}
