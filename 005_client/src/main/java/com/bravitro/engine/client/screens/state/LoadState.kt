package com.bravitro.engine.client.screens.state

/**
 * Represents the standard async data loading lifecycle for screen state.
 *
 * Models:
 * - Loading (initial fetch)
 * - Content (data available)
 * - Error (fetch failed, with optional retry)
 * - Empty (fetch succeeded but no data)
 *
 * The [isNonRetryableError] extension returns true only for non-retryable [Error] states.
 */
sealed interface LoadState<out T> {

    /**
     * Initial loading state. Data has not been fetched yet.
     */
    data object Loading : LoadState<Nothing>

    /**
     * Successfully loaded data.
     */
    data class Content<T>(val data: T) : LoadState<T>

    /**
     * Data fetch failed.
     *
     * @param message Human-readable error description.
     * @param retryable Whether the operation can be retried.
     */
    data class Error(val message: String, val retryable: Boolean) : LoadState<Nothing>

    /**
     * Data fetch succeeded but returned no results.
     */
    data object Empty : LoadState<Nothing>
}
