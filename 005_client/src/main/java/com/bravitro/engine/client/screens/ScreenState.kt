package com.bravitro.engine.client.screens

/**
 * A screen's state: loading, failed, or ready with entries and optional notices.
 */
sealed interface ScreenState {
    data object Loading : ScreenState
    /**
     * Entries stay shown while a refresh runs; a failed refresh sets refreshError instead of
     * replacing the state with Failed.
     */
    data class Ready(
        val entries: List<AllFilesEntry>,
        val notices: List<String>,
        val isRefreshing: Boolean = false,
        val refreshError: String? = null
    ) : ScreenState
    data class Failed(val message: String) : ScreenState
}
