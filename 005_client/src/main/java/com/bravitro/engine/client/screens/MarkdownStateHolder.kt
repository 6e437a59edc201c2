package com.bravitro.engine.client.screens

import com.mikepenz.markdown.model.State

/**
 * Keeps a markdown state stable across incoming updates. Folds each
 * incoming state against the retained one:
 *
 * - Success over Success with equal content → retained Success.
 * - Loading over Success → retained Success.
 * - Anything else → the incoming state.
 *
 * The folded output replaces the retained state, and every subsequent
 * fold runs against the replacement.
 */
internal class MarkdownStateHolder(initial: State.Success?) {
    private var current: State? = initial

    fun merge(state: State): State {
        val retained = current
        val result = when {
            // Equal content returns the retained instance, so consumers comparing by identity see
            // no change.
            retained is State.Success && state is State.Success &&
                retained.content == state.content -> retained
            // A Loading that arrives after a Success keeps the shown content instead of flashing a
            // loading state.
            retained is State.Success && state is State.Loading -> retained
            else -> state
        }
        // Stores even an Error or Loading result; a later Loading then passes through because
        // nothing Success is retained.
        current = result
        return result
    }
}
