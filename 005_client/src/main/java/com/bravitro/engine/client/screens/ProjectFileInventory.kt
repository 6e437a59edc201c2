package com.bravitro.engine.client.screens

/**
 * A list of files together with the notices that came with it.
 */
data class ProjectFileInventory(
    val files: List<ProjectFileAvailability>,
    val notices: List<String>,
    /** True when the fetch failed outright; [files] is then empty but not known to be. */
    val failed: Boolean = false,
) {
    val isFailed: Boolean get() = failed
}
