package com.bravitro.engine.client.screens.state

/**
 * Returns true only for a [LoadState.Error] with `retryable == false`.
 *
 * Returns false for [LoadState.Loading], [LoadState.Content], [LoadState.Empty]
 * and retryable [LoadState.Error].
 */
fun LoadState<*>.isNonRetryableError(): Boolean = when (this) {
    is LoadState.Content -> false
    is LoadState.Empty -> false
    is LoadState.Error -> !retryable
    is LoadState.Loading -> false
}
