package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.sse.WebSourcesProgress

/**
 * A view of one background operation shown in the chat feed as an operation-status row.
 * Every field beyond the three text ones defaults to absent, so an operation that only knows
 * "something is running" produces a minimal indeterminate row.
 *
 * @param id Stable identity of the operation.
 * @param kind Which kind of operation this is.
 * @param title Short, human-readable label.
 * @param detail Finer-grained sub-status, or `null` when there is none.
 * @param fraction Overall progress fraction `0f..1f`, or `null` for indeterminate.
 * @param paused True when the operation is currently paused.
 * @param canStop True when the row may offer a Stop control.
 * @param sources Per-source progress for a web-search run, or `null`.
 * @param placement Where this row renders relative to the completed feed — see [FeedPlacement].
 * @param steps Per-step progress, or `null` when there is no step-level data.
 */
@Suppress("ParameterCount")
@Immutable
@LeafApi
public data class OperationProgress(
    val id: String,
    val kind: OperationKind,
    val title: String,
    val detail: String? = null,
    val fraction: Float? = null,
    val paused: Boolean = false,
    val canStop: Boolean = false,
    val sources: WebSourcesProgress? = null,
    val placement: FeedPlacement = FeedPlacement.END_OF_FEED,
    val steps: RunStepsProgress? = null,
)
