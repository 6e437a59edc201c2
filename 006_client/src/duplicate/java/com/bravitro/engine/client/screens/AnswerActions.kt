/*
 * Bundles an answer card's optional metadata and callbacks; every field defaults to absent.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable

/**
 * Actions attached to an answer card.
 *
 * @property deeper the "Go deeper" action, or `null`.
 * @property extra additional card actions ([CardAction]).
 * @property onRetry the retry callback, or `null`.
 */
@Immutable
data class AnswerActions(
    val meta: AnswerMeta? = null,
    val onRetry: (() -> Unit)? = null,
    val deeper: AnswerDeeper? = null,
    val extra: List<CardAction> = emptyList(),
) {
    companion object {
        /**
         * Shared instance returned by every empty() call, so no new object is created; all its
         * fields are read-only.
         */
        private val EMPTY = AnswerActions()
        fun empty(): AnswerActions = EMPTY
    }
}
