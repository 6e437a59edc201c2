package com.bravitro.engine.client.platform

/**
 * The count of saved items and the outcome of the last one.
 */
data class SavedAll(
    /** How many items were saved. */
    val saved: Int,
    /** The outcome of the last item processed. */
    val last: ExportResult,
)
