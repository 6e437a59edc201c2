package com.bravitro.engine.client.screens

import com.mikepenz.markdown.model.State

/**
 * Collapses consecutive, content-identical [State.Success] emissions into the
 * first instance, and keeps the last [State.Success] when a [State.Loading]
 * follows it. Any other state passes through.
 */
internal class MarkdownStateMerger(initial: State.Success?) {
    /**
     * With a null initial, the first merge returns its input unchanged.
     */
    private var current: State? = initial

    fun merge(state: State): State {
        val previous = current
        val merged = when {
            previous is State.Success &&
                state is State.Success &&
                previous.content == state.content -> previous
            // A Loading right after a Success keeps the Success.
            previous is State.Success && state is State.Loading -> previous
            else -> state
        }
        // Storing merged keeps a Success through absorbed Loadings for the next content
        // comparison.
        current = merged
        return merged
    }
}
