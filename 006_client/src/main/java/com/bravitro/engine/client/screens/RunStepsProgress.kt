package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable

/**
 * Snapshot of what a steps run is doing: the step [labels] and the current 0-based
 * [index], the optional determinate measures [fraction] and [word], an optional
 * [detail] caption, whether the current step is [readyToRead], and extra status
 * [lines].
 *
 * Immutable and value-compared.
 */
@Immutable
data class RunStepsProgress(
    val labels: List<String>,
    val index: Int,
    val fraction: Float? = null,
    val word: String? = null,
    val detail: String? = null,
    val readyToRead: Boolean = false,
    val lines: List<String> = emptyList(),
) {
    /** The current step's label; none once [index] is past the last step. */
    val activeLabel: String? get() = labels.getOrNull(index)
}
