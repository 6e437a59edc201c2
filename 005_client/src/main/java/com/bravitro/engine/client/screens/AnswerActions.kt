package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable

/** The actions an answer card offers: its meta info, a retry callback, a deeper action and extra actions. */
@Immutable
internal data class AnswerActions(
    val meta: AnswerMeta? = null,
    val onRetry: (() -> Unit)? = null,
    val deeper: AnswerDeeper? = null,
    val extra: List<CardAction> = emptyList(),
) {
    /**
     * Shared empty value so cards without actions can reuse one instance instead of allocating one
     * each time.
     */
    companion object {
        // Shared instance with no actions.
        internal val EMPTY = AnswerActions()
    }
}
