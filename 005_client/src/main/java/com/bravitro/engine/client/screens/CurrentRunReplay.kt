package com.bravitro.engine.client.screens

import kotlinx.serialization.Serializable

/**
 * Serializable replay state of the current run; every field is optional and defaults to empty.
 */
@Serializable
data class CurrentRunReplay(
    val requestText: String? = null,
    val afterEventId: String? = null,
    val manualEffort: ManualRunEffort? = null,
    val heldNotes: List<String> = emptyList(),
) {
    /**
     * Kept empty as a target for extension functions; the serialization plugin also adds
     * serializer() to this companion.
     */
    companion object
}
